// Stand-in for Twitter Kit (com.twitter.sdk.android.core.Twitter): keeps the configuration and logs.
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        Log.i("Twitter", "initialized, debug " + config.debug);
    }
}

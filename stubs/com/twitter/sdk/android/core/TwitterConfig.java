// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterConfig: context, app key and debug flag.
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Holds only context, auth config and debug; Twitter Kit's builder also takes a logger and
 * executor.
 */
public class TwitterConfig {
    final Context context;
    final TwitterAuthConfig authConfig;
    final boolean debug;

    private TwitterConfig(Context context, TwitterAuthConfig authConfig, boolean debug) {
        this.context = context;
        this.authConfig = authConfig;
        this.debug = debug;
    }

    public static class Builder {
        private final Context context;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(context, authConfig, debug);
        }
    }
}

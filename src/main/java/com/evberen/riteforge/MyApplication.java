/*
 * Sets up process-wide services when the application starts, and exposes a static application
 * context and a plan-active flag that other classes read and write. getAppContext works only after
 * onCreate has stored the instance, and isPlanActive returns null until setPlanActive is first
 * called.
 */
package com.evberen.riteforge;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.core.CrashlyticsCore;
import com.evberen.riteforge.realm.RealmSingleton;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;
import io.realm.Realm;

public class MyApplication extends Application {

  private static MyApplication instance;
  /**
   * Boxed Boolean that is null until first set, so callers that unbox it must handle that.
   */
  private static Boolean planActive;

  public static Context getAppContext() {
    return instance.getApplicationContext();
  }

  public static void setPlanActive(Boolean planActive) {
    MyApplication.planActive = planActive;
  }

  public static Boolean isPlanActive() {
    return planActive;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Fabric.with(
        this,
        new Crashlytics.Builder()
            .core(new CrashlyticsCore.Builder().build())
            .answers(new Answers())
            .build());
    // Stored after Fabric setup; getAppContext depends on this assignment.
    instance = this;
    // Realm.init must run before RealmSingleton obtains any Realm instance.
    Realm.init(this);
    RealmSingleton.getInstance();

    TwitterConfig config = new TwitterConfig.Builder(this)
        .twitterAuthConfig(new TwitterAuthConfig(getString(R.string.twitter_key), getString(R.string.twitter_secret)))
        .debug(true)
        .build();
    Twitter.initialize(config);


    com.jakewharton.threetenabp.AndroidThreeTen.init(this);
    Intercom.initialize(
        this,
        "YOUR_INTERCOM_API_KEY",
        "YOUR_INTERCOM_APP_ID");
  }
}

// Stand-in for Intercom (io.intercom.android.sdk.Intercom): keeps the registered user and its attributes in memory and logs.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Map;

public class Intercom {
    private static final String TAG = "Intercom";
    private static Intercom client;

    private String userId;
    private final Map<String, Object> attributes = new HashMap<>();

    /**
     * apiKey and application are ignored; no connection to Intercom is made.
     */
    public static void initialize(Application application, String apiKey, String appId) {
        client = new Intercom();
        Log.i(TAG, "initialized for app " + appId);
    }

    public static Intercom client() {
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        userId = registration.getUserId();
        attributes.clear();
        Log.i(TAG, "registered user " + userId);
    }

    public void updateUser(UserAttributes userAttributes) {
        attributes.putAll(userAttributes.attributes);
        Log.i(TAG, "user " + userId + " attributes " + attributes);
    }

    public void logout() {
        Log.i(TAG, "logged out user " + userId);
        userId = null;
        attributes.clear();
    }

    /**
     * Only logs, where Intercom shows its messenger.
     */
    public void displayMessenger() {
        Log.i(TAG, "messenger shown for user " + userId);
    }
}

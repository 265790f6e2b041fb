// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterLoginButton: a plain sign-in.
// A click signs in the test user named by the system properties "twitter.token" and "twitter.secret"
// and completes the callback with that session; with none set it fails with a message.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        this(context, null);
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Twitter");
        setOnClickListener(v -> signIn());
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TwitterLoginButton", "activity result " + requestCode + " " + resultCode);
    }

    private void signIn() {
        String token = System.getProperty("twitter.token");
        String secret = System.getProperty("twitter.secret");
        if (token == null || token.isEmpty() || secret == null || secret.isEmpty()) {
            callback.failure(new TwitterException(
                    "No Twitter test user: set the system properties twitter.token and twitter.secret"));
            return;
        }
        callback.success(new Result<>(new TwitterSession(new TwitterAuthToken(token, secret))));
    }
}

package com.evberen.riteforge.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.evberen.riteforge.R;
import com.evberen.riteforge.adapter.ImagePagerAdapter;
import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.data.AppConstants;
import com.evberen.riteforge.ui.QueuedPostsActivity;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tutorial slides and Twitter sign-in. The Twitter session's token and secret are exchanged for a
 * client id and secret, which are stored in the "client_ids" preferences before the queue opens.
 */
public class LoginActivity extends AppCompatActivity {

    private TwitterLoginButton mLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ViewPager viewPager = findViewById(R.id.login_view_pager);
        viewPager.setAdapter(new ImagePagerAdapter(AppConstants.tutorialSlides));

        mLoginButton = findViewById(R.id.twitter_login_button);
        mLoginButton.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterAuthToken authToken = result.data.getAuthToken();
                signIn(authToken.token, authToken.secret);
            }

            @Override
            public void failure(TwitterException exception) {
                Log.w("LoginActivity", "Twitter sign-in failed", exception);
                showLoginFailed();
            }
        });

        // LogoutHelper passes a message when the session was lost.
        String message = getIntent().getStringExtra("show_message");
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLoginButton.onActivityResult(requestCode, resultCode, data);
    }

    private void signIn(String token, String secret) {
        EvbeRenClient.getClientID(token, secret).enqueue(new Callback<EvbeRenClient.API_GET_CLIENT_ID>() {
            @Override
            public void onResponse(Call<EvbeRenClient.API_GET_CLIENT_ID> call,
                                   Response<EvbeRenClient.API_GET_CLIENT_ID> response) {
                EvbeRenClient.API_GET_CLIENT_ID body = response.body();
                if (response.isSuccessful() && body != null && body.result) {
                    storeKey(body.key);
                    startActivity(new Intent(LoginActivity.this, QueuedPostsActivity.class));
                    finish();
                } else {
                    showLoginFailed();
                }
            }

            @Override
            public void onFailure(Call<EvbeRenClient.API_GET_CLIENT_ID> call, Throwable t) {
                showLoginFailed();
            }
        });
    }

    /**
     * The same keys LogoutHelper removes.
     */
    private void storeKey(EvbeRenClient.Key key) {
        getSharedPreferences("client_ids", Context.MODE_PRIVATE).edit()
                .putString("client_id", key.client_id)
                .putString("client_secret", key.client_secret)
                .apply();
        EvbeRenClient.CLIENT_ID = key.client_id;
    }

    private void showLoginFailed() {
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
    }
}

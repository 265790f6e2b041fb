/*
 * Shows the user's subscription status. onCreate binds the views, turns on the up arrow and calls
 * getUserInfo. getUserInfo asks UserDataManager for user info and trial data and shows the
 * progress bar around each call. A successful answer shows either an active status with a check
 * mark, or an expired status in red with an upgrade button. A failed call shows an indefinite
 * snackbar whose retry runs getUserInfo again through SubscriptionRetryListener.
 */
package com.evberen.riteforge.ui;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evberen.riteforge.MyApplication;
import com.evberen.riteforge.R;
import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.data.AppConstants;
import com.evberen.riteforge.data.UiUtils;
import com.evberen.riteforge.service.UserDataManager;

public class SubscriptionActivity extends AppCompatActivity implements AppConstants {

    @BindView(R.id.button_plans)
    Button mPlansButton;

    @BindView(R.id.tv_status)
    TextView mStatusTextView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.checkmark_image)
    ImageView checkImage;

    @BindView(R.id.relative_layout)
    RelativeLayout mRelativeLayout;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscription);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        // Not null here, because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getUserInfo();
    }

    /**
     * Package-private so SubscriptionRetryListener can call it. The trial callback only toggles
     * the progress bar; its failure offers the same retry.
     */
    final void getUserInfo() {
        new UserDataManager(this).fetchUserInfo(new UserDataManager.UserInfoCallback() {
            @Override
            public void onStartNetworkCall() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void success(EvbeRenClient.API_USER_INFO api_account_info) {
                mProgressBar.setVisibility(View.GONE);
                // The plan state is read from MyApplication.isPlanActive, not from
                // api_account_info. When result is false, only a message containing "verification"
                // shows a snackbar; any other false result leaves the status hidden.
                if (api_account_info.result) {
                    if (MyApplication.isPlanActive()) {
                        mStatusTextView.setText(R.string.plan_active);
                        checkImage.setVisibility(View.VISIBLE);
                    } else {
                        mStatusTextView.setText(R.string.expired);
                        mStatusTextView.setTextColor(ContextCompat.getColor(SubscriptionActivity.this, android.R.color.holo_red_dark));

                        // Only the expired branch shows the button, and always with false, so it
                        // reads upgrade.
                        configureButton(false);
                    }

                    mStatusTextView.setVisibility(View.VISIBLE);
                } else if(api_account_info.message.contains("verification")) {
                    Snackbar.make(mRelativeLayout, R.string.verification_failed, Snackbar.LENGTH_INDEFINITE).show();
                }
            }

            @Override
            public void failure(Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                Snackbar.make(mRelativeLayout, R.string.service_error, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.retry, new SubscriptionRetryListener(SubscriptionActivity.this)).show();
            }
        }, new UserDataManager.TrialCallback() {
            @Override
            public void onStartNetworkCall() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void success(EvbeRenClient.API_START_TRIAL api_start_trial) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void failure(Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                Snackbar.make(mRelativeLayout, R.string.service_error, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.retry, new SubscriptionRetryListener(SubscriptionActivity.this)).show();
            }
        });
    }

    /**
     * Shows the plans button. True gives a grey cancel button and false an upgrade button. Each
     * passes its own route string to UiUtils.openLoginPage.
     */
    final void configureButton(final boolean isPlanActive) {

        mPlansButton.setVisibility(View.VISIBLE);
        if (isPlanActive) {
            mPlansButton.setText(R.string.cancel);
            mPlansButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.darker_gray));

        } else {
            mPlansButton.setText(R.string.upgrade);
        }

        // The flag is captured by this listener, and each call replaces the button's previous
        // listener.
        mPlansButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlanActive) {
                    UiUtils.openLoginPage(SubscriptionActivity.this, ":Evberen:Payments:", 0);
                } else {
                    UiUtils.openLoginPage(SubscriptionActivity.this, ":Evberen:Pricing:", 0);
                }
            }
        });
    }
}

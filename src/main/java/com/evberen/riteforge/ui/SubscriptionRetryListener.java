/*
 * Snackbar retry action that runs getUserInfo again on the SubscriptionActivity it was built with.
 */
package com.evberen.riteforge.ui;

import android.view.View;

class SubscriptionRetryListener implements View.OnClickListener {

    final SubscriptionActivity activity;

    @Override
    public void onClick(View view) {
        activity.getUserInfo();
    }

    SubscriptionRetryListener(SubscriptionActivity activity) {
        this.activity = activity;
    }
}

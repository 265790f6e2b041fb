/*
 * Routes app start to one screen and closes itself: a non-empty EvbeRenClient.CLIENT_ID opens
 * QueuedPostsActivity, and otherwise LoginActivity opens.
 */
package com.evberen.riteforge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.ui.QueuedPostsActivity;
import com.evberen.riteforge.ui.login.LoginActivity;

public class LaunchActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent =
        !EvbeRenClient.CLIENT_ID.equals("")
            ? new Intent(this, QueuedPostsActivity.class)
            : new Intent(this, LoginActivity.class);
    startActivity(intent);
    // finish removes this activity, so Back from the chosen screen does not return to it.
    finish();
  }
}

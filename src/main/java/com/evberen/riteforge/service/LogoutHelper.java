/*
 * Ends the user session. logout asks the server to revoke the current client id, and on any server
 * reply clearSession erases the stored credentials, optionally the whole Realm database, resets
 * EvbeRenClient.CLIENT_ID and restarts at the login screen. A network failure only shows a toast
 * and keeps the session.
 */
package com.evberen.riteforge.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.evberen.riteforge.R;
import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.realm.RealmSingleton;
import com.evberen.riteforge.ui.login.LoginActivity;

import io.intercom.android.sdk.Intercom;
import io.realm.Realm;

public class LogoutHelper {
  private Context context;

  public LogoutHelper(Context context) {
    this.context = context;
  }

  public void logout() {
    Callback<EvbeRenClient.API_LOGOUT> cb =
        new Callback<EvbeRenClient.API_LOGOUT>() {
          @Override
          public void onFailure(
              Call<EvbeRenClient.API_LOGOUT> call, Throwable t) {
            Toast.makeText(
                context,
                "Logout Failed",
                Toast.LENGTH_LONG)
                .show();
          }

          @Override
          public void onResponse(
              Call<EvbeRenClient.API_LOGOUT> call, Response<EvbeRenClient.API_LOGOUT> response) {
            // Runs for any HTTP reply, including error statuses; only a transport failure skips
            // the cleanup.
            clearSession(true);
            Intercom.client().logout();
          }
        };
    EvbeRenClient.logout(EvbeRenClient.CLIENT_ID).enqueue(cb);
  }

  public void clearSession(boolean successfully) {

    SharedPreferences sp = context.getSharedPreferences("client_ids", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    editor.remove("client_id");
    editor.remove("client_secret");
    editor.apply();

    // Only a successful logout wipes local data; a false flag keeps the Realm contents.
    if (successfully) {
      Realm realm = RealmSingleton.getInstance().getRealm();
      realm.beginTransaction();
      realm.deleteAll();
      realm.commitTransaction();
    }

    // Emptied so LaunchActivity routes to login on the next start.
    EvbeRenClient.CLIENT_ID = "";
    Intent intent = new Intent(context, LoginActivity.class);
    // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK drops the existing
    // back stack so Back cannot return to logged-in screens.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    if (!successfully) {
      intent.putExtra("show_message",
          context.getString(R.string.verification_failed));
    }
    context.startActivity(intent);
  }

}

/*
 * Fetches user info, the account list and per-set settings from EvbeRenClient and mirrors them
 * into Realm and app state. fetchUserInfo registers the user with Intercom, decides the plan
 * state, stores it through MyApplication.setPlanActive and may show a trial, trial-expired or
 * plan-expired dialog. The dialog buttons start a trial, open the pricing page, log out or kill
 * the process. loadAccounts replaces all stored accounts and reports through an AccountsListener,
 * and refreshUserSettings upserts calls-to-action and quote images for the set id given at
 * construction. The expired-plan dialogs cast the context to Activity.
 */
package com.evberen.riteforge.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.evberen.riteforge.MyApplication;
import com.evberen.riteforge.R;
import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.data.ErrorHandlingUtils;
import com.evberen.riteforge.data.UiUtils;
import com.evberen.riteforge.realm.RealmAccount;
import com.evberen.riteforge.realm.RealmCTA;
import com.evberen.riteforge.realm.RealmQuote;
import com.evberen.riteforge.realm.RealmSingleton;
import com.evberen.riteforge.ui.QueuedPostsActivity;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;
import io.realm.Realm;

import java.util.List;
import java.util.Objects;

public class UserDataManager {

  private Context context;
  /**
   * Obtained once when the object is built and used by loadAccounts; refreshUserSettings fetches
   * its own Realm from RealmSingleton.
   */
  private Realm realm = RealmSingleton.getInstance().getRealm();
  /**
   * Zero when the public constructor is used; only the package-private constructor sets it, as
   * SetIdHelper does.
   */
  private int setId;
  /**
   * Set by loadAccounts and read from its network callbacks.
   */
  private AccountsListener listener;


  public UserDataManager(Context context) {
    this.context = context;
  }

  UserDataManager(Context context, int setId) {
    this.context = context;
    this.setId = setId;
  }

  private void onPlanExpiredLogout(DialogInterface dialog, int which) {
    LogoutHelper logoutHelper = new LogoutHelper(context);
    logoutHelper.logout();
  }

  /**
   * Calls onStartNetworkCall before sending, then passes the result on: failure with the
   * throwable, success with the body.
   */
  private void requestTrial(final TrialCallback trialCallback) {
    trialCallback.onStartNetworkCall();
    Callback<EvbeRenClient.API_START_TRIAL> cb =
        new Callback<EvbeRenClient.API_START_TRIAL>() {
          @Override
          public void onFailure(
              Call<EvbeRenClient.API_START_TRIAL> call, Throwable t) {
            trialCallback.failure(t);
          }

          @Override
          public void onResponse(
              Call<EvbeRenClient.API_START_TRIAL> call, Response<EvbeRenClient.API_START_TRIAL> response) {
            // success receives the body before the status check, so on an error status it gets
            // null and no toast appears.
            trialCallback.success(response.body());
            if (response.isSuccessful()) {
              // A result of true marks the plan active locally and tags the Intercom user; false
              // only shows an error toast.
              if (response.body().result) {
                Toast.makeText(context, R.string.trial_successful_message, Toast.LENGTH_LONG).show();
                MyApplication.setPlanActive(true);
                UserAttributes userAttributes = new UserAttributes.Builder()
                    .withCustomAttribute("FORGETRIALSTARTED", true).build();
                Intercom.client().updateUser(userAttributes);
              } else {
                Toast.makeText(context, R.string.trial_error, Toast.LENGTH_LONG).show();

              }
            }
          }

        };
    EvbeRenClient.startTrial().enqueue(cb);
  }

  private void onStartTrialClicked(final TrialCallback trialCallback, DialogInterface dialog,
                                   int which) {
    requestTrial(trialCallback);
  }

  /**
   * Identifies the user to Intercom by server user id, then sets name and email.
   */
  private void registerIntercomUser(EvbeRenClient.API_USER_INFO userInfo) {
    Registration registration = Registration.create().withUserId(userInfo.user.id);
    Intercom.client().registerIdentifiedUser(registration);
    UserAttributes userAttributes = new UserAttributes.Builder()
        .withName(userInfo.user.name)
        .withEmail(userInfo.user.email)
        .build();
    Intercom.client().updateUser(userAttributes);
  }

  /**
   * Marks the plan inactive before showing the dialog, so the flag is false even when the dialog
   * is skipped.
   */
  private void showTrialExpiredDialog() {
    MyApplication.setPlanActive(false);
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
    alertDialog.setCancelable(false);
    alertDialog.setTitle(R.string.trial_expired);
    alertDialog.setMessage(R.string.trial_expired_message);
    alertDialog.setPositiveButton(R.string.upgrade, (dialog, which) -> onTrialUpgradeClicked(dialog, which));
    alertDialog.setNegativeButton(R.string.menu_logout, (dialog, which) -> onTrialExpiredLogout(dialog, which));
    // The cast throws ClassCastException for a non-Activity context; the isFinishing check avoids
    // showing a dialog on a closing activity.
    if (!((Activity) context).isFinishing()) {
      alertDialog.show();
    }
  }

  private void onPlanUpgradeClicked(DialogInterface dialog, int which) {
    UiUtils.openLoginPage(context, ":Evberen:Pricing:", 0);
  }

  /**
   * Not cancelable, so the user must either start a trial or quit.
   */
  private void showTrialDialog(final TrialCallback trialCallback) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
    alertDialog.setTitle(R.string.trial_dialog_title);
    alertDialog.setMessage(R.string.trial_dialog_message);
    alertDialog.setNegativeButton(R.string.quit, (dialog, which) -> exitApp(dialog, which));
    alertDialog.setPositiveButton(R.string.start_trial, (dialog, which) -> onStartTrialClicked(trialCallback, dialog, which));
    alertDialog.setCancelable(false);
    alertDialog.show();
  }

  private void showPlanExpiredDialog() {
    MyApplication.setPlanActive(false);
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
    alertDialog.setCancelable(false);
    alertDialog.setTitle(R.string.plan_expired);
    alertDialog.setMessage(R.string.plan_expired_message);
    alertDialog.setPositiveButton(R.string.upgrade, (dialog, which) -> onPlanUpgradeClicked(dialog, which));
    alertDialog.setNegativeButton(R.string.menu_logout, (dialog, which) -> onPlanExpiredLogout(dialog, which));
    if (!((Activity) context).isFinishing()) {
      alertDialog.show();
    }
  }

  private void onTrialExpiredLogout(DialogInterface dialog, int which) {
    LogoutHelper logoutHelper = new LogoutHelper(context);
    logoutHelper.logout();
  }

  private void onTrialUpgradeClicked(DialogInterface dialog, int which) {
    UiUtils.openLoginPage(context, ":Evberen:Pricing:", 0);
  }

  /**
   * Kills the whole process without finishing activities.
   */
  private static void exitApp(DialogInterface dialog, int which) {
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * Upserts CTAs and quote images for setId into Realm; it is skipped when offline, and request
   * failures or bodies without settings change nothing.
   */
  void refreshUserSettings() {

    if (!ErrorHandlingUtils.isNetworkConnected(context)) return;
    Callback<EvbeRenClient.API_USER_SETTINGS> cb = new Callback<EvbeRenClient.API_USER_SETTINGS>() {
      @Override
      public void onFailure(Call<EvbeRenClient.API_USER_SETTINGS> call, Throwable t) {
        Log.d("UserSettingsHelper", "Failure: Failed to retrieve enhance settings");
      }

      @Override
      public void onResponse(Call<EvbeRenClient.API_USER_SETTINGS> call, Response<EvbeRenClient.API_USER_SETTINGS> response) {
        if (response.isSuccessful()) {
          EvbeRenClient.API_USER_SETTINGS apiUserSettings = response.body();

          if (apiUserSettings.settings != null) {
            // executeTransaction runs syncSettings synchronously inside one write transaction on
            // the calling thread.
            RealmSingleton.getInstance().getRealm().executeTransaction(realm -> syncSettings(apiUserSettings, realm));
          }
        }
      }

      // Matches records by id: an existing record only has its name overwritten, and a missing one
      // is created with that id. Records absent from the reply are kept. Both lists must be
      // non-null, since size() is called on them.
      private static void syncSettings(EvbeRenClient.API_USER_SETTINGS apiUserSettings, Realm realm) {


        EvbeRenClient.EnhanceSettings enhanceSettings =  apiUserSettings.settings;
        for (int i = 0; i < enhanceSettings.ctaList.size(); i++) {
          EvbeRenClient.Cta cta = enhanceSettings.ctaList.get(i);
          RealmCTA ctaRealm = realm.where(RealmCTA.class).equalTo("id", cta.id).findFirst();
          if (ctaRealm == null) {
            ctaRealm = realm.createObject(RealmCTA.class);
            ctaRealm.realmSet$id(cta.id);
          }
          ctaRealm.realmSet$name(cta.name);
        }

        for (int i = 0; i < enhanceSettings.quoteImageList.size(); i++) {
          EvbeRenClient.QuoteImage iquote = enhanceSettings.quoteImageList.get(i);

          RealmQuote quote = realm.where(RealmQuote.class).equalTo("id", iquote.id).findFirst();
          if (quote == null) {
            quote = realm.createObject(RealmQuote.class);
            quote.realmSet$id(iquote.id);
          }
          quote.realmSet$name(iquote.name);
        }
      }
    };

    EvbeRenClient.enhanceSettings(setId).enqueue(cb);
  }

  /**
   * Calls onStartNetworkCall, then reports success only when the reply is successful with result
   * true. Any other reply becomes failure with a generic throwable, and transport errors pass the
   * original throwable.
   */
  public void fetchUserInfo(final UserInfoCallback userInfoCallback, final TrialCallback trialCallback) {
    userInfoCallback.onStartNetworkCall();
    Callback<EvbeRenClient.API_USER_INFO> cb = new Callback<EvbeRenClient.API_USER_INFO>() {
      @Override
      public void onResponse(Call<EvbeRenClient.API_USER_INFO> call, Response<EvbeRenClient.API_USER_INFO> response) {

        EvbeRenClient.API_USER_INFO userInfo = response.body();
        // requireNonNull throws if a successful reply has no body.
        if (response.isSuccessful() && Objects.requireNonNull(userInfo).result) {

          registerIntercomUser(userInfo);

          // No riteforge plan is inactive and offers a trial, and no expiration counts as active.
          // An expired plan whose name contains "trial" shows the trial dialog, and any other
          // expired plan shows the plan dialog. success runs after any dialog, whatever the plan
          // state.
          if (userInfo.plans.riteforge == null) {
            MyApplication.setPlanActive(false);
            showTrialDialog(trialCallback);
          } else {
            if (userInfo.plans.riteforge.expiration != null) {

              // contains is case-sensitive: a plan named "pro trial" past its expiration shows the
              // trial-expired dialog, while "Pro Trial" falls through to the plan-expired one.
              if (userInfo.plans.riteforge.name.contains("trial") && ErrorHandlingUtils.isPlanExpired(userInfo.plans.riteforge.expiration)) {
                showTrialExpiredDialog();
              } else if (ErrorHandlingUtils.isPlanExpired(userInfo.plans.riteforge.expiration)) {
                showPlanExpiredDialog();
              } else {
                MyApplication.setPlanActive(true);
              }

            } else {
              MyApplication.setPlanActive(true);
            }
          }

          // Dialogs do not block, so callers get success while a dialog may still be open.
          userInfoCallback.success(response.body());
        } else {
          userInfoCallback.failure(new Throwable("Failed to get user info"));
        }
      }

      @Override
      public void onFailure(Call<EvbeRenClient.API_USER_INFO> call, Throwable t) {
        userInfoCallback.failure(t);
      }
    };

    EvbeRenClient.userInfo().enqueue(cb);
  }

  /**
   * The activity is stored as the listener, so it must implement AccountsListener. It hears
   * onRetrieveAccounts after the accounts are saved, or onAccountRetrievalFailure on a transport
   * or HTTP error.
   */
  public void loadAccounts(final QueuedPostsActivity activity) {
    listener = activity;
    final Callback<EvbeRenClient.API_USER_ACCOUNTS> cb = new Callback<EvbeRenClient.API_USER_ACCOUNTS>() {
      @Override
      public void onFailure(Call<EvbeRenClient.API_USER_ACCOUNTS> call, Throwable t) {
        Log.d("UserSettingsHelper", "Failed to retrieve user accounts" + call.request().url());
        listener.onAccountRetrievalFailure();
      }

      @Override
      public void onResponse(Call<EvbeRenClient.API_USER_ACCOUNTS> call, Response<EvbeRenClient.API_USER_ACCOUNTS> response) {
        if (response.isSuccessful()) {
          EvbeRenClient.API_USER_ACCOUNTS apiUserAccounts = response.body();

          // A successful reply without an accounts list leaves storage unchanged and calls neither
          // listener method.
          if (apiUserAccounts.accounts != null) {
            List<EvbeRenClient.API_ACCOUNT> accounts = apiUserAccounts.accounts;
            // The write runs on a background thread; onAccountsSaved runs only after the
            // transaction commits.
            realm.executeTransactionAsync(realm -> saveAccounts(accounts, realm), () -> this.onAccountsSaved());
          }
        } else {
          listener.onAccountRetrievalFailure();
        }
      }

      private void onAccountsSaved() {
        listener.onRetrieveAccounts();
      }

      // Deletes every stored account before inserting the new ones, so the reply replaces the
      // table; an empty list leaves it empty.
      private static void saveAccounts(List<EvbeRenClient.API_ACCOUNT> accounts, Realm realm) {
        for (RealmAccount accountRealm : realm.where(RealmAccount.class).findAll()) {
          accountRealm.deleteFromRealm();
        }
        for (EvbeRenClient.API_ACCOUNT account : accounts) {
          RealmAccount accountRealm = realm.createObject(RealmAccount.class);
          accountRealm.realmSet$id(account.id);
          accountRealm.realmSet$service(account.service);
          accountRealm.realmSet$name(account.name);
          // Null avatar, network and icon are stored as empty strings, which also keeps the
          // network equals check below from throwing.
          accountRealm.realmSet$avatar(account.avatar != null ? account.avatar : "");
          accountRealm.realmSet$network(account.network != null ? account.network : "");
          accountRealm.realmSet$icon(account.icon != null ? account.icon : "");
          accountRealm.realmSet$selected(account.selected);

          String accountsMapString = "";
          if (accountRealm.realmGet$network().equals("group")) {
            // Join the group's member accounts.
            if (account.accounts != null) {
              StringBuilder builder = new StringBuilder();
              for (int i = 0; i < account.accounts.size(); i++) {
                // Each member gets a trailing slash, e.g. members [3, 8] give "3/8/"; non-group
                // accounts and groups without members store an empty string.
                builder.append(account.accounts.get(i)).append("/");
              }
              accountsMapString = builder.toString();
            }
          }
          accountRealm.realmSet$accounts(accountsMapString);
        }

      }
    };

    Log.d("UserSettingsHelper", "Calling accounts");
    EvbeRenClient.getUserAccounts().enqueue(cb);

  }

  /**
   * Reports the start-trial request; success may get a null body on an HTTP error.
   */
  public interface TrialCallback {
    void onStartNetworkCall();

    void success(EvbeRenClient.API_START_TRIAL apiStartTrial);

    void failure(Throwable t);
  }

  /**
   * Reports fetchUserInfo: success only for a successful reply with result true.
   */
  public interface UserInfoCallback {
    void onStartNetworkCall();

    void success(EvbeRenClient.API_USER_INFO apiUserInfo);

    void failure(Throwable t);
  }

  public interface AccountsListener {
    void onRetrieveAccounts();

    void onAccountRetrievalFailure();
  }
}

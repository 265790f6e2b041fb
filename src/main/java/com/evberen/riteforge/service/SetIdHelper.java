/*
 * Takes the first set from the server's set list and hands its id to UserDataManager to sync user
 * settings. Does nothing when offline, and request failures are only logged.
 */
package com.evberen.riteforge.service;

import android.content.Context;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.data.ErrorHandlingUtils;

import java.util.Objects;

public class SetIdHelper {
  private Context context;

  public SetIdHelper(Context context) {
    this.context = context;
  }
  public void setDefaultSetId() {
    if (!ErrorHandlingUtils.isNetworkConnected(context)) return;

    Callback<EvbeRenClient.API_SET_ID_LIST> cb = new Callback<EvbeRenClient.API_SET_ID_LIST>() {
      @Override
      public void onFailure(Call<EvbeRenClient.API_SET_ID_LIST> call, Throwable t) {
        Log.d("SetIdHelper", "Failure: Failed to retrieve set ID List");
      }

      @Override
      public void onResponse(Call<EvbeRenClient.API_SET_ID_LIST> call, Response<EvbeRenClient.API_SET_ID_LIST> response) {
        if (response.isSuccessful()) {
          EvbeRenClient.API_SET_ID_LIST apiSetIdList = response.body();
          // requireNonNull throws if a successful reply has no body; an empty or missing set list
          // ends the chain without syncing.
          if (Objects.requireNonNull(apiSetIdList).sets != null && apiSetIdList.sets.size() > 0) {

            // Only the first set is used, e.g. sets with ids [7, 12] sync settings for set 7.
            int setId = apiSetIdList.sets.get(0).id;
            new UserDataManager(context, setId).refreshUserSettings();
          }
        }
      }
    };

    EvbeRenClient.getEnhanceSetList().enqueue(cb);
  }

}

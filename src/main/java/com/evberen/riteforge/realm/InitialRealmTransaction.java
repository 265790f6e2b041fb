/*
 * Fills Realm with the default enhance and undo keywords on first run, using values from two
 * SharedPreferences stores, then clears both stores. addRealmData loads the stores into the fields
 * before the transaction, and both builder methods read those fields, so the builders must only
 * run after that setup. If any keyword already exists, nothing is read, written or cleared.
 */
package com.evberen.riteforge.realm;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.evberen.riteforge.MyApplication;
import com.evberen.riteforge.data.AppConstants;

import io.realm.Realm;

public class InitialRealmTransaction  implements AppConstants {

    private static final String SETTINGS_NAME = "default_settings";

    private SharedPreferences preferences;
    private SharedPreferences defaultPreferences;

    /**
     * Builds the default enhance keyword. Its name and switch flags come from the preferences; the
     * other options get fixed starting values, for example up to 3 hashtags at "auto", with
     * auto-emojify and the Twitter handler turned on.
     */
    private RealmKeyword getEnhancePreferences() {
        RealmKeyword keyword = new RealmKeyword();
        keyword.realmSet$name(preferences.getString("enhance_keyword", "/enhance"));
        keyword.realmSet$keyType(KeywordType.ENHANCE.getValue());
        keyword.realmSet$isDefault(true);

        String ctaId = "";
        // When links are on, ctaID is the saved link option, or empty if none was saved. When
        // links are off, ctaID stays empty and CTA is turned off.
        if (defaultPreferences.getBoolean("switch_links", false)) {
            keyword.realmSet$isCTAEnabled(1);
            ctaId = defaultPreferences.getString("switch_link_option", "").equals("bit.ly") ?
                    "bit.ly" : defaultPreferences.getString("switch_link_option", "");
        } else {
            keyword.realmSet$isCTAEnabled(0);
        }
        keyword.realmSet$ctaID(ctaId);

        // The hashtag switch counts as on when it was never set, while the links and images
        // switches count as off.
        if (defaultPreferences.getBoolean("switch_hashtag", true))
            keyword.realmSet$autoHashtag(1);
        else
            keyword.realmSet$autoHashtag(0);

        if (defaultPreferences.getBoolean("switch_images", false))
            keyword.realmSet$addImages(1);
        else
            keyword.realmSet$addImages(0);

        keyword.realmSet$isAppendTextEnabled(0);
        keyword.realmSet$appendText("");
        keyword.realmSet$isQuoteImageEnabled(0);
        keyword.realmSet$quoteImage(0);

        keyword.realmSet$twitterHandler(1);
        keyword.realmSet$isReplaceTextEnabled(0);
        keyword.realmSet$hashtagPosition(hashtagPositions[0]);
        keyword.realmSet$maxHashtags(3);
        keyword.realmSet$isAutoEmojify(1);
        return keyword;
    }

    /**
     * Sets only the name, the type and the default flag. Other options keep the constructor
     * defaults (3 hashtags, "auto") and Java zero values.
     */
    private RealmKeyword getUndoPreferences() {
        RealmKeyword keyword = new RealmKeyword();
        keyword.realmSet$name(preferences.getString("undo_keyword", "/undo"));
        keyword.realmSet$keyType(KeywordType.UNDO.getValue());
        keyword.realmSet$isDefault(true);
        return keyword;
    }


    public void addRealmData() {
        Realm realm = RealmSingleton.getInstance().getRealm();
        // Any existing keyword means seeding has already happened, so a repeat call returns here.
        if (realm.where(RealmKeyword.class).findAll().size() != 0)
            return;

        Log.d("InitialRealm", "Called!");
        Context context = MyApplication.getAppContext();
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        // Both keywords are written in one transaction, so afterwards either both exist or neither
        // does.
        realm.executeTransaction(transactionRealm -> {
            // Save realm preferences
            transactionRealm.copyToRealm(getEnhancePreferences());
            transactionRealm.copyToRealm(getUndoPreferences());
        });
        // The stores are cleared only after the transaction returns. If the transaction throws,
        // these lines are not reached and the old preferences stay in place.
        context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE)
                .edit().clear().apply();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }

}

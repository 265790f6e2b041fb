package com.evberen.riteforge.realm;

import android.util.Log;

import com.evberen.riteforge.data.AppConstants;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Each step raises oldVersion so that an older database runs every later step in order. The last
 * step does not raise it, so a new step must add that increment to it.
 */
class MyRealmMigration implements RealmMigration {
    private static final String TAG = "MyRealmMigration";

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.k();
        Log.d(TAG, "Old Schema version: " + oldVersion);
        Log.d(TAG, "New Schema version: " + newVersion);

        if (oldVersion == 0) {
            Log.d(TAG, "Old Schema version: " + oldVersion);
            // Failures are logged and swallowed and oldVersion still advances, so later steps run
            // even after one fails.
            try {
                // The names and types listed here must match the fields of RealmQuote and
                // RealmAccount.
                RealmObjectSchema replaceSchema = schema.b("RealmReplacement")
                        .a("pattern", String.class)
                        .a("replacement", String.class);
                schema.b("RealmQuote")
                        .a("id", int.class)
                        .a("name", String.class);
                schema.b("RealmAccount")
                        .a("id", String.class)
                        .a("service", String.class)
                        .a("name", String.class)
                        .a("avatar", String.class)
                        .a("network", String.class)
                        .a("icon", String.class)
                        .a("selected", boolean.class)
                        .a("accounts", String.class);
                // These values match what InitialRealmTransaction writes for new keywords, except
                // twitterHandler, which is 0 here and 1 there.
                schema.a("RealmKeyword")
                        .a("quoteImage", int.class)
                        .a("isQuoteImageEnabled", int.class)
                        .a("twitterHandler", int.class)
                        .a("isAppendTextEnabled", int.class)
                        .a("appendText", String.class)
                        .a("isReplaceTextEnabled", int.class)
                        .a("replaceText", replaceSchema)
                        .a(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject m) {
                                m.a("quoteImage", Integer.valueOf(0));
                                m.a("isQuoteImageEnabled", Integer.valueOf(0));
                                m.a("twitterHandler", Integer.valueOf(0));
                                m.a("isAppendTextEnabled", Integer.valueOf(0));
                                m.a("appendText", (Object) "");
                                m.a("isReplaceTextEnabled", Integer.valueOf(0));
                            }
                        });
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e));
            }
            oldVersion++;
        }
        if (oldVersion == 1) {
            Log.d(TAG, "Old Schema version: " + oldVersion);
            try {
                // Existing keywords get isAutoEmojify 0, while seeded ones get 1.
                schema.a("RealmKeyword")
                        .a("isAutoEmojify", int.class)
                        .a(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject m) {
                                m.a("isAutoEmojify", Integer.valueOf(0));
                            }
                        });

            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e));
            }
            oldVersion++;
        }
        if (oldVersion == 2) {
            Log.d(TAG, "Old Schema version: " + oldVersion);
            try {
                // The field name must match RealmAccount.accounts.
                schema.a("RealmAccount")
                        .a("accounts", String.class);
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e));
            }
            oldVersion++;
        }
        if (oldVersion == 3) {
            Log.d(TAG, "Old Schema version: " + oldVersion);
            try {
                // The values 3 and hashtagPositions[0] match the RealmKeyword constructor
                // defaults, so migrated and new rows agree.
                schema.a("RealmKeyword")
                        .a("maxHashtags", int.class)
                        .a("hashtagPosition", String.class)
                        .a(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject m) {
                                m.a("maxHashtags", Integer.valueOf(3));
                                m.a("hashtagPosition", (Object) AppConstants.hashtagPositions[0]);
                            }
                        });
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e));
            }
        }

    }
}

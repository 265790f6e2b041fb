/*
 * Upgrades the Realm schema one version at a time, starting from the stored version. Each block
 * handles one version and increases oldVersion, so the next block runs as well; a version 0
 * database goes through all four steps. The steps add classes or fields, and transform fills
 * existing rows with starting values. Each step catches and logs its own errors, and migration
 * then goes on with the next step.
 */
package com.evberen.riteforge.realm;

import android.util.Log;

import com.evberen.riteforge.data.AppConstants;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

class MyRealmMigration implements RealmMigration {
    private static final String TAG = "MyRealmMigration";

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        Log.d(TAG, "Old Schema version: " + oldVersion);
        Log.d(TAG, "New Schema version: " + newVersion);

        if (oldVersion == 0) {
            Log.d(TAG, "Old Schema version: " + oldVersion);
            try {
                // RealmReplacement is created first because the replaceText list added to
                // RealmKeyword below refers to its schema.
                RealmObjectSchema replaceSchema = schema.create("RealmReplacement")
                        .addField("pattern", String.class)
                        .addField("replacement", String.class);
                schema.create("RealmQuote")
                        .addField("id", int.class)
                        .addField("name", String.class);
                // This already adds accounts, so a database that starts at version 0 has the field
                // before it reaches the version 2 step.
                schema.create("RealmAccount")
                        .addField("id", String.class)
                        .addField("service", String.class)
                        .addField("name", String.class)
                        .addField("avatar", String.class)
                        .addField("network", String.class)
                        .addField("icon", String.class)
                        .addField("selected", boolean.class)
                        .addField("accounts", String.class);
                schema.get("RealmKeyword")
                        .addField("quoteImage", int.class)
                        .addField("isQuoteImageEnabled", int.class)
                        .addField("twitterHandler", int.class)
                        .addField("isAppendTextEnabled", int.class)
                        .addField("appendText", String.class)
                        .addField("isReplaceTextEnabled", int.class)
                        .addRealmListField("replaceText", replaceSchema)
                        .transform(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject m) {
                                m.set("quoteImage", 0);
                                m.set("isQuoteImageEnabled", 0);
                                // Migrated keywords start with twitterHandler at 0, while a newly
                                // seeded enhance keyword gets 1.
                                m.set("twitterHandler", 0);
                                m.set("isAppendTextEnabled", 0);
                                m.set("appendText", "");
                                m.set("isReplaceTextEnabled", 0);
                            }
                        });
            } catch (Exception e) {
                // The error is only logged; oldVersion still goes up, so the later steps still
                // run.
                Log.e(TAG, String.valueOf(e));
            }
            oldVersion++;
        }
        if (oldVersion == 1) {
            Log.d(TAG, "Old Schema version: " + oldVersion);
            try {
                schema.get("RealmKeyword")
                        .addField("isAutoEmojify", int.class)
                        .transform(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject m) {
                                // Existing keywords get auto-emojify turned off; a newly seeded
                                // enhance keyword turns it on.
                                m.set("isAutoEmojify", 0);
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
                // For a database that started at version 0 the field already exists, so this call
                // throws and is only logged.
                schema.get("RealmAccount")
                        .addField("accounts", String.class);
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e));
            }
            oldVersion++;
        }
        // The last step does not increase oldVersion because no later block reads it.
        if (oldVersion == 3) {
            Log.d(TAG, "Old Schema version: " + oldVersion);
            try {
                schema.get("RealmKeyword")
                        .addField("maxHashtags", int.class)
                        .addField("hashtagPosition", String.class)
                        .transform(new RealmObjectSchema.Function() {
                            @Override
                            public void apply(DynamicRealmObject m) {
                                // These match the RealmKeyword constructor defaults: 3 hashtags at
                                // the "auto" position.
                                m.set("maxHashtags", 3);
                                m.set("hashtagPosition", AppConstants.hashtagPositions[0]);
                            }
                        });
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e));
            }
        }

    }
}

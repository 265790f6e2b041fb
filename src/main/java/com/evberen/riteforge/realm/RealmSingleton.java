package com.evberen.riteforge.realm;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Holds the one Realm the app uses, opened at schema version 4 with MyRealmMigration. Realm.init
 * must have run before the first getInstance.
 */
public class RealmSingleton {

    private static RealmSingleton instance;

    private final Realm realm;

    private RealmSingleton() {
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(4)
                .migration(new MyRealmMigration())
                .build();
        realm = Realm.getInstance(config);
    }

    public static synchronized RealmSingleton getInstance() {
        if (instance == null) {
            instance = new RealmSingleton();
        }
        return instance;
    }

    public Realm getRealm() {
        return realm;
    }
}

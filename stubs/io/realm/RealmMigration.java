/* Stand-in for io.realm.RealmMigration: run over the stored rows when their version is older. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

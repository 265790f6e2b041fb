/*
 * Stand-in for io.realm.RealmObject: base of the stored classes; a managed object is the instance
 * kept in the store.
 */
package io.realm;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}

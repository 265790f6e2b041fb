/*
 * Stand-in for io.realm.RealmList: a list of Realm objects held in a field of its owner and stored
 * with it.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmQuery<E> where() {
        return new RealmQuery<>(() -> this);
    }

    public boolean deleteAllFromRealm() {
        boolean had = !isEmpty();
        clear();
        return had;
    }
}

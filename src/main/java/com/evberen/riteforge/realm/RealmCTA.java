/*
 * Realm model that pairs a call-to-action id with its display name; both are accessed through the
 * generated proxy accessor interface.
 */
package com.evberen.riteforge.realm;

import io.realm.RealmCTARealmProxyInterface;
import io.realm.RealmObject;

public class RealmCTA extends RealmObject implements RealmCTARealmProxyInterface {

    public String id;
    public String name;

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

}

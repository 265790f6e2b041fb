/*
 * Realm model for a quote with a numeric id and a name, accessed through the generated proxy
 * interface; its schema is created in the version 0 migration step.
 */
package com.evberen.riteforge.realm;

import io.realm.RealmObject;
import io.realm.RealmQuoteRealmProxyInterface;

public class RealmQuote extends RealmObject implements RealmQuoteRealmProxyInterface {

    public int id;
    public String name;

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

}

/*
 * Realm model for a social account, or for a group whose accounts string lists member ids. Fields
 * are read and written through the realmGet$ and realmSet$ accessors from the generated proxy
 * interface. The copy constructor builds a new instance field by field, and two accounts are equal
 * when their ids match.
 */
package com.evberen.riteforge.realm;

import android.util.Log;

import io.realm.RealmAccountRealmProxyInterface;
import io.realm.RealmObject;

public class RealmAccount extends RealmObject implements RealmAccountRealmProxyInterface {

    public String id;
    public String service;
    public String name;
    public String avatar;
    public String network;
    public String icon;
    public boolean selected;
    /**
     * Used when network is "group": member ids separated by '/', for example "a1/b2".
     */
    public String accounts;

    public RealmAccount() { }

    /**
     * Copies all eight fields through the accessors, so copying from a managed object reads the
     * values stored in the database.
     */
    public RealmAccount(RealmAccount account) {
        realmSet$id(account.realmGet$id());
        realmSet$service(account.realmGet$service());
        realmSet$name(account.realmGet$name());
        realmSet$avatar(account.realmGet$avatar());
        realmSet$network(account.realmGet$network());
        realmSet$icon(account.realmGet$icon());
        realmSet$selected(account.realmGet$selected());
        realmSet$accounts(account.realmGet$accounts());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RealmAccount) {
            RealmAccount account = (RealmAccount) obj;
            Log.d("RealmAccount", "ID: " + account.realmGet$id() + " " + this.realmGet$id());
            return account.realmGet$id().equals(this.realmGet$id());
        }
        return false;
    }

    @Override
    public String realmGet$accounts() {
        return accounts;
    }

    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$network() {
        return network;
    }

    @Override
    public boolean realmGet$selected() {
        return selected;
    }

    @Override
    public String realmGet$service() {
        return service;
    }

    @Override
    public void realmSet$accounts(String accounts) {
        this.accounts = accounts;
    }

    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$network(String network) {
        this.network = network;
    }

    @Override
    public void realmSet$selected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void realmSet$service(String service) {
        this.service = service;
    }
}

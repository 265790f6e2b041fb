/* Stand-in for Realm's generated proxy interface of RealmCTA (field accessors). */
package io.realm;

public interface RealmCTARealmProxyInterface {
    String realmGet$id();
    String realmGet$name();
    void realmSet$id(String id);
    void realmSet$name(String name);
}

/* Stand-in for Realm's generated proxy interface of RealmQuote (field accessors). */
package io.realm;

public interface RealmQuoteRealmProxyInterface {
    int realmGet$id();
    String realmGet$name();
    void realmSet$id(int id);
    void realmSet$name(String name);
}

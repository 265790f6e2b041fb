/* Stand-in for Realm's generated proxy interface of RealmAccount (field accessors). */
package io.realm;

public interface RealmAccountRealmProxyInterface {
    String realmGet$accounts();
    String realmGet$avatar();
    String realmGet$icon();
    String realmGet$id();
    String realmGet$name();
    String realmGet$network();
    boolean realmGet$selected();
    String realmGet$service();
    void realmSet$accounts(String accounts);
    void realmSet$avatar(String avatar);
    void realmSet$icon(String icon);
    void realmSet$id(String id);
    void realmSet$name(String name);
    void realmSet$network(String network);
    void realmSet$selected(boolean selected);
    void realmSet$service(String service);
}

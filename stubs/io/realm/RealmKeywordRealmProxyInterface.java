/* Stand-in for Realm's generated proxy interface of RealmKeyword (field accessors). */
package io.realm;

import com.evberen.riteforge.realm.RealmReplacement;

public interface RealmKeywordRealmProxyInterface {
    int realmGet$addImages();
    String realmGet$appendText();
    int realmGet$autoHashtag();
    String realmGet$ctaID();
    String realmGet$hashtagPosition();
    int realmGet$isAppendTextEnabled();
    int realmGet$isAutoEmojify();
    int realmGet$isCTAEnabled();
    boolean realmGet$isDefault();
    int realmGet$isQuoteImageEnabled();
    int realmGet$isReplaceTextEnabled();
    int realmGet$keyType();
    int realmGet$maxHashtags();
    String realmGet$name();
    int realmGet$quoteImage();
    /**
     * No realmSet$replaceText is declared, unlike Realm's generated interfaces, which also have
     * setters for list fields.
     */
    RealmList<RealmReplacement> realmGet$replaceText();
    int realmGet$twitterHandler();
    void realmSet$addImages(int addImages);
    void realmSet$appendText(String appendText);
    void realmSet$autoHashtag(int autoHashtag);
    void realmSet$ctaID(String ctaID);
    void realmSet$hashtagPosition(String hashtagPosition);
    void realmSet$isAppendTextEnabled(int isAppendTextEnabled);
    void realmSet$isAutoEmojify(int isAutoEmojify);
    void realmSet$isCTAEnabled(int isCTAEnabled);
    void realmSet$isDefault(boolean isDefault);
    void realmSet$isQuoteImageEnabled(int isQuoteImageEnabled);
    void realmSet$isReplaceTextEnabled(int isReplaceTextEnabled);
    void realmSet$keyType(int keyType);
    void realmSet$maxHashtags(int maxHashtags);
    void realmSet$name(String name);
    void realmSet$quoteImage(int quoteImage);
    void realmSet$twitterHandler(int twitterHandler);
}

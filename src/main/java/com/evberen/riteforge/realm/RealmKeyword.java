/*
 * Realm model for a command keyword, enhance or undo as keyType says, together with the post
 * options it applies. Most options are int flags, with 1 for on and 0 for off, instead of
 * booleans. The constructor sets default hashtag limits on every new object, and the migration
 * gives existing rows the same values. Values go through the realmGet$ and realmSet$ accessors
 * from the generated proxy interface.
 */
package com.evberen.riteforge.realm;

import com.evberen.riteforge.data.AppConstants;

import io.realm.RealmKeywordRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;

public class RealmKeyword extends RealmObject implements RealmKeywordRealmProxyInterface {

    public String name;
    /**
     * Holds KeywordType.getValue(): 0 for enhance, 1 for undo.
     */
    public int keyType;
    /**
     * True for the two keywords created at first run.
     */
    public boolean isDefault;

    public int isAutoEmojify;
    public int isCTAEnabled;
    /**
     * The link option copied from preferences when isCTAEnabled was set to 1 at seeding; empty
     * otherwise.
     */
    public String ctaID;
    public int autoHashtag;
    public int addImages;


    /**
     * 1 on a newly seeded enhance keyword, 0 on rows set by the version 0 migration step.
     */
    public int twitterHandler;
    public int isAppendTextEnabled;
    public String appendText;

    /**
     * Starts at 0, like its isQuoteImageEnabled flag, both at seeding and in migration.
     */
    public int quoteImage;
    public int isQuoteImageEnabled;

    public int isReplaceTextEnabled;
    /**
     * List of RealmReplacement rows; it was added together with isReplaceTextEnabled in the
     * version 0 migration step.
     */
    public RealmList<RealmReplacement> replaceText;

    /**
     * Defaults to hashtagPositions[0], which is "auto".
     */
    public String hashtagPosition;
    public int maxHashtags;

    /**
     * Runs for every new instance, including both seeded keywords, so the undo keyword also
     * carries 3 and "auto".
     */
    public RealmKeyword() {
        realmSet$maxHashtags(3);
        realmSet$hashtagPosition(AppConstants.hashtagPositions[0]);
    }

    @Override
    public int realmGet$addImages() {
        return addImages;
    }

    @Override
    public String realmGet$appendText() {
        return appendText;
    }

    @Override
    public int realmGet$autoHashtag() {
        return autoHashtag;
    }

    @Override
    public String realmGet$ctaID() {
        return ctaID;
    }

    @Override
    public String realmGet$hashtagPosition() {
        return hashtagPosition;
    }

    @Override
    public int realmGet$isAppendTextEnabled() {
        return isAppendTextEnabled;
    }

    @Override
    public int realmGet$isAutoEmojify() {
        return isAutoEmojify;
    }

    @Override
    public int realmGet$isCTAEnabled() {
        return isCTAEnabled;
    }

    @Override
    public boolean realmGet$isDefault() {
        return isDefault;
    }

    @Override
    public int realmGet$isQuoteImageEnabled() {
        return isQuoteImageEnabled;
    }

    @Override
    public int realmGet$isReplaceTextEnabled() {
        return isReplaceTextEnabled;
    }

    @Override
    public int realmGet$keyType() {
        return keyType;
    }

    @Override
    public int realmGet$maxHashtags() {
        return maxHashtags;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$quoteImage() {
        return quoteImage;
    }

    @Override
    public RealmList<RealmReplacement> realmGet$replaceText() {
        return replaceText;
    }

    @Override
    public int realmGet$twitterHandler() {
        return twitterHandler;
    }

    @Override
    public void realmSet$addImages(int addImages) {
        this.addImages = addImages;
    }

    @Override
    public void realmSet$appendText(String appendText) {
        this.appendText = appendText;
    }

    @Override
    public void realmSet$autoHashtag(int autoHashtag) {
        this.autoHashtag = autoHashtag;
    }

    @Override
    public void realmSet$ctaID(String ctaID) {
        this.ctaID = ctaID;
    }

    @Override
    public void realmSet$hashtagPosition(String hashtagPosition) {
        this.hashtagPosition = hashtagPosition;
    }

    @Override
    public void realmSet$isAppendTextEnabled(int isAppendTextEnabled) {
        this.isAppendTextEnabled = isAppendTextEnabled;
    }

    @Override
    public void realmSet$isAutoEmojify(int isAutoEmojify) {
        this.isAutoEmojify = isAutoEmojify;
    }

    @Override
    public void realmSet$isCTAEnabled(int isCTAEnabled) {
        this.isCTAEnabled = isCTAEnabled;
    }

    @Override
    public void realmSet$isDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public void realmSet$isQuoteImageEnabled(int isQuoteImageEnabled) {
        this.isQuoteImageEnabled = isQuoteImageEnabled;
    }

    @Override
    public void realmSet$isReplaceTextEnabled(int isReplaceTextEnabled) {
        this.isReplaceTextEnabled = isReplaceTextEnabled;
    }

    @Override
    public void realmSet$keyType(int keyType) {
        this.keyType = keyType;
    }

    @Override
    public void realmSet$maxHashtags(int maxHashtags) {
        this.maxHashtags = maxHashtags;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$quoteImage(int quoteImage) {
        this.quoteImage = quoteImage;
    }

    public void realmSet$replaceText(RealmList replaceText) {
        this.replaceText = replaceText;
    }

    @Override
    public void realmSet$twitterHandler(int twitterHandler) {
        this.twitterHandler = twitterHandler;
    }
}

package com.evberen.riteforge.realm;

import io.realm.RealmObject;

/**
 * One replace-text rule of a RealmKeyword. The field names are the stored names that
 * MyRealmMigration and the "pattern" query use.
 */
public class RealmReplacement extends RealmObject {

    public String pattern;
    public String replacement;

    public String getPattern() {
        return pattern;
    }

    public String getReplacement() {
        return replacement;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public void setReplacement(String replacement) {
        this.replacement = replacement;
    }
}

/*
 * Checks the store kept as JSON in default.realm under the files dir. Stores written at older
 * versions are upgraded to version 4 when opened, and first-run seeding moves old preference
 * settings into keywords once. storeAndRead closes the shared realm, overwrites the file with a
 * hand-written store, reopens it and checks that the file was rewritten at version 4. The second
 * test seeds, renames a keyword, adds accounts and narrows the selection through compose. It then
 * closes the realm and seeds again to show the existing data is kept.
 */
package com.evberen.riteforge.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

import com.evberen.riteforge.AppTestBase;
import com.evberen.riteforge.data.UiUtils;
import com.evberen.riteforge.ui.compose.ComposeActivity;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Migration of old stores; seeding and persistence on the same files dir. */
public class RealmStoreTest extends AppTestBase {

    private static Realm realm() {
        return RealmSingleton.getInstance().getRealm();
    }

    private static File file() {
        return new File(app().getFilesDir(), "default.realm");
    }

    private static RealmKeyword storeAndRead(String json) throws Exception {
        // Closing first makes the following realm() call reopen the store from the file written
        // next, which is what runs the migration.
        realm().close();
        // Single quotes keep the JSON literals in the tests readable; they become double quotes
        // before writing.
        Files.write(file().toPath(), json.replace('\'', '"').getBytes("UTF-8"));
        RealmKeyword k = realm().where(RealmKeyword.class).findFirst();
        // The file's prefix shows the migration also saved the store back at version 4.
        assertTrue(new String(Files.readAllBytes(file().toPath()), "UTF-8").startsWith("{\"version\":4,"));
        return k;
    }

    @Test
    public void oldStoresMigrateToVersion4() throws Exception {
        // A version 0 keyword keeps its stored fields and gains defaults for later ones: empty
        // appendText, zero flags, no replacements, maxHashtags 3 and position auto; no quotes are
        // added.
        RealmKeyword k = storeAndRead("{'version':0,'tables':{'RealmKeyword':[{'name':'/go','keyType':0,"
                + "'isDefault':true,'isCTAEnabled':1,'ctaID':'c','autoHashtag':1,'addImages':1}]}}");
        assertEquals("/go", k.realmGet$name());
        assertEquals("c", k.realmGet$ctaID());
        assertEquals(1, k.realmGet$addImages());
        assertEquals("", k.realmGet$appendText());
        assertEquals(0, k.realmGet$twitterHandler() + k.realmGet$isAutoEmojify() + k.realmGet$quoteImage());
        assertEquals(0, k.realmGet$replaceText().size());
        assertEquals(3, k.realmGet$maxHashtags());
        assertEquals("auto", k.realmGet$hashtagPosition());
        assertEquals(0, realm().where(RealmQuote.class).findAll().size());

        // from version 2 the earlier steps are skipped, so their fields keep the stored values
        k = storeAndRead("{'version':2,'tables':{'RealmKeyword':[{'name':'/go','twitterHandler':1,"
                + "'isAutoEmojify':1,'appendText':'hi'}],'RealmAccount':[{'id':'a','network':'t','selected':true}]}}");
        // The bitwise and is 1 only if both flags kept their stored value of 1.
        assertEquals(1, k.realmGet$twitterHandler() & k.realmGet$isAutoEmojify());
        assertEquals("hi", k.realmGet$appendText());
        assertEquals("auto", k.realmGet$hashtagPosition());
        // The account stored as selected is what getSelectedAccountIds reports after migration.
        assertEquals(Collections.singletonList("a"), UiUtils.getSelectedAccountIds());
    }

    @Test
    public void seedsOldSettingsOnceAndKeepsDataOnReopen() {
        // Old settings in the default preferences and in default_settings shape the enhance
        // keyword: its name, the link option as ctaID, and the three switches as flags; an undo
        // keyword is also seeded, and both stores are emptied.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("switch_links", true)
                .putString("switch_link_option", "bit.ly").putBoolean("switch_images", true).commit();
        app().getSharedPreferences("default_settings", Context.MODE_PRIVATE).edit()
                .putString("enhance_keyword", "/boost").commit();
        new InitialRealmTransaction().addRealmData();
        RealmKeyword enhance = realm().where(RealmKeyword.class).equalTo("keyType", 0).findFirst();
        assertEquals("/boost", enhance.realmGet$name());
        assertEquals("bit.ly", enhance.realmGet$ctaID());
        assertEquals(1, enhance.realmGet$isCTAEnabled() & enhance.realmGet$addImages() & enhance.realmGet$autoHashtag());
        assertEquals("/undo", realm().where(RealmKeyword.class).equalTo("keyType", 1).findFirst().realmGet$name());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getAll().isEmpty());
        assertTrue(app().getSharedPreferences("default_settings", Context.MODE_PRIVATE).getAll().isEmpty());

        // The rename and two selected accounts are written before reopening; compose's
        // onAccountsSaved then narrows the selection to account 2.
        realm().executeTransaction(r -> {
            r.where(RealmKeyword.class).equalTo("name", "/boost").findFirst().realmSet$name("/b");
            for (String id : new String[]{"1", "2"}) {
                RealmAccount a = r.createObject(RealmAccount.class);
                a.realmSet$id(id);
                a.realmSet$name(id);
                a.realmSet$network("twitter");
                a.realmSet$avatar("");
                a.realmSet$selected(true);
            }
        });
        ComposeActivity compose = Robolectric.buildActivity(ComposeActivity.class).setup().get();
        ArrayList<RealmAccount> chosen = new ArrayList<>();
        chosen.add(realm().where(RealmAccount.class).equalTo("id", "2").findFirst());
        compose.onAccountsSaved(chosen);

        // Reopening and seeding again must add no keywords and keep both the rename and the
        // narrowed selection.
        realm().close();
        new InitialRealmTransaction().addRealmData();
        assertEquals(2, realm().where(RealmKeyword.class).findAll().size());
        assertEquals("/b", realm().where(RealmKeyword.class).findFirst().realmGet$name());
        assertEquals(Collections.singletonList("2"), UiUtils.getSelectedAccountIds());
    }
}

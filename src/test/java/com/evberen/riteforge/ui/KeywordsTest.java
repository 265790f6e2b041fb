/*
 * Robolectric tests for the keyword list screen and the keyword edit screen, run over a realm that
 * seed() fills before each test. The edit screen is built through open(), which runs its lifecycle
 * and then drains the main looper so posted work has finished before any assertion; menu() and
 * tap() drain it the same way after acting. Stored results are read back through keyword(), a
 * query on the realm from RealmSingleton, so the assertions check saved data and not only view
 * state. The tests cover opening and adding keywords from the list, saving every field, deleting,
 * field validation, and the back-press save prompt that appears only after a real change.
 */
package com.evberen.riteforge.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberen.riteforge.AppTestBase;
import com.evberen.riteforge.R;
import com.evberen.riteforge.realm.InitialRealmTransaction;
import com.evberen.riteforge.realm.RealmCTA;
import com.evberen.riteforge.realm.RealmKeyword;
import com.evberen.riteforge.realm.RealmQuote;
import com.evberen.riteforge.realm.RealmReplacement;
import com.evberen.riteforge.realm.RealmSingleton;

import io.realm.Realm;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Keywords list, modify keyword, its validation and change detection. */
public class KeywordsTest extends AppTestBase {

    /**
     * The realm is fetched from the singleton on each call instead of being kept in a field, so
     * each helper uses whatever realm the singleton holds at that moment.
     */
    private static Realm realm() {
        return RealmSingleton.getInstance().getRealm();
    }

    /**
     * Matches the name field exactly and returns the first hit, or null when none exists; the
     * delete check relies on that null.
     */
    private static RealmKeyword keyword(String name) {
        return realm().where(RealmKeyword.class).equalTo("name", name).findFirst();
    }

    /**
     * Runs the tasks queued on the main looper; without it, posted work such as result delivery or
     * dialog button handling would not have run when the next assertion reads state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Defaults /enhance and /undo, two CTAs and quotes, and "/k": quote 2, CTA c2, append and one replacement on. */
    @Before
    public void seed() {
        // Grants both storage permissions up front, so storage permission checks in the app find
        // them already granted.
        shadowOf((Application) app()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // The default data must exist first: the list test expects three keywords, the two
        // defaults plus /k, with /enhance at position 0.
        new InitialRealmTransaction().addRealmData();
        realm().executeTransaction(r -> {
            // Creates CTAs c1 and c2 and quotes 1 and 2, so each spinner has two entries; /k's
            // quote 2 and CTA c2 then sit at position 1, as the modify test asserts.
            for (int i = 1; i <= 2; i++) {
                r.createObject(RealmCTA.class).realmSet$id("c" + i);
                r.createObject(RealmQuote.class).realmSet$id(i);
            }
            RealmKeyword k = r.createObject(RealmKeyword.class);
            k.realmSet$name("/k");
            // Flags are ints with 1 meaning on, and the tests read them back the same way, e.g.
            // the bitwise AND of four flags must equal 1.
            k.realmSet$isQuoteImageEnabled(1);
            k.realmSet$quoteImage(2);
            k.realmSet$isCTAEnabled(1);
            k.realmSet$ctaID("c2");
            k.realmSet$isAppendTextEnabled(1);
            k.realmSet$appendText("hi");
            k.realmSet$isReplaceTextEnabled(1);
            // This single pattern p to replacement r row is what the edit screen shows as
            // replacement row 0.
            RealmReplacement rep = new RealmReplacement();
            rep.setPattern("p");
            rep.setReplacement("r");
            k.realmGet$replaceText().add(rep);
        });
    }

    private static ModifyKeywordActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume; idling afterwards lets work
        // it posted during startup finish before the test inspects it.
        ModifyKeywordActivity a = Robolectric.buildActivity(ModifyKeywordActivity.class, intent).setup().get();
        idle();
        return a;
    }

    private static ModifyKeywordActivity open(String name) {
        // The edit screen is told which keyword to load through the keywordName extra, the same
        // extra the list screen puts on the intent it starts.
        return open(new Intent(app(), ModifyKeywordActivity.class).putExtra("keywordName", name));
    }

    /**
     * Fires the item through the toolbar's menu directly, so the overflow never has to be shown;
     * flag 0 asks for no extra behaviour.
     */
    private static void menu(Activity a, int toolbar, int item) {
        ((Toolbar) a.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static TextInputLayout row(ModifyKeywordActivity a, int row, int field) {
        // Each replacement row is a LinearLayout whose children are, by index, the pattern layout
        // (0), the replacement layout (1) and the remove button (2) that the removal clicks use.
        return (TextInputLayout) ((LinearLayout) a.replacementsContainer.getChildAt(row)).getChildAt(field);
    }

    private static void setRow(ModifyKeywordActivity a, int row, String pattern, String replacement) {
        row(a, row, 0).getEditText().setText(pattern);
        row(a, row, 1).getEditText().setText(replacement);
    }

    private static void tap(RecyclerView rv, int position) {
        // Sends a down, then an up 50 ms later, at the centre of the child at that visible index,
        // so the RecyclerView's own touch handling decides the click; e.g. a child from left 0 to
        // right 480 and top 0 to bottom 100 is tapped at x = 240, y = 50.
        View child = rv.getChildAt(position);
        float x = (child.getLeft() + child.getRight()) / 2f, y = (child.getTop() + child.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void listOpensKeywordRefreshesOnResultAndAddsNew() {
        KeywordsActivity list = Robolectric.buildActivity(KeywordsActivity.class).setup().get();
        idle();
        RecyclerView rv = list.findViewById(R.id.rv_keywords);
        // Three rows: the two defaults plus /k.
        assertEquals(3, rv.getAdapter().getItemCount());
        tap(rv, 0);
        // The list starts the edit screen for a result; the test takes that intent and later hands
        // the edit screen's result back to the list by hand.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ModifyKeywordActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("/enhance", started.intent.getStringExtra("keywordName"));

        ModifyKeywordActivity edit = open(started.intent);
        edit.keywordEditText.setText("/boost");
        menu(edit, R.id.toolbar, R.id.item_save_keyword);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The result is passed to the list explicitly; after idling, row 0's title must end with
        // the new name, and only the ending is checked.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        idle();
        TextView title = rv.getChildAt(0).findViewById(R.id.title);
        assertTrue(title.getText().toString().endsWith("/boost"));

        // Adding stores a keyword named /keyword at once, non-default and of type 0, and opens it
        // for editing.
        menu(list, R.id.keywords_toolbar, R.id.action_add_keyword);
        assertEquals("/keyword", shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("keywordName"));
        RealmKeyword added = keyword("/keyword");
        assertFalse(added.realmGet$isDefault());
        assertEquals(0, added.realmGet$keyType());
        // A second add avoids the taken name by appending a counter, giving /keyword1, and the
        // list then holds 3 + 2 = 5 rows.
        menu(list, R.id.keywords_toolbar, R.id.action_add_keyword);
        assertEquals("/keyword1", shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("keywordName"));
        assertEquals(5, rv.getAdapter().getItemCount());
    }

    @Test
    public void modifySavesEveryFieldRemovesRowsAndDeletes() {
        ModifyKeywordActivity a = open("/k");
        // A keyword that is not a default shows the delete item; the /enhance check at the end
        // shows it hidden.
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_delete_keyword).isVisible());
        assertEquals(View.VISIBLE, a.quoteSpinner.getVisibility());
        assertEquals(1, a.quoteSpinner.getSelectedItemPosition());
        assertEquals(1, a.ctaSpinner.getSelectedItemPosition());
        // The surrounding spaces test trimming: the later lookup finds the keyword under /k2.
        a.keywordEditText.setText(" /k2 ");
        // One click each turns these four switches on, as the stored AND of their four flags
        // equalling 1 later shows.
        for (View v : new View[]{a.hashtagSwitch, a.switchEmojify, a.switchAppendAuthor, a.imageSwitch}) {
            v.performClick();
        }
        a.quoteSpinner.setSelection(0);
        a.ctaSpinner.setSelection(0);
        // Switching append off hides its field and text typed while hidden is discarded: switching
        // it back on restores the stored "hi".
        a.switchAppend.performClick();
        assertEquals(View.GONE, a.appendTextInputLayout.getVisibility());
        a.appendEditText.setText("dropped");
        a.switchAppend.performClick();
        assertEquals("hi", a.appendEditText.getText().toString());
        a.appendEditText.setText(" tail ");
        // Row 0 becomes a/b; two adds create rows 1 and 2, row 1 is filled with c/d and the still
        // empty row 2 is removed by its third child, leaving 2 stored replacements.
        setRow(a, 0, "a", "b");
        a.addNewReplacementButton.performClick();
        a.addNewReplacementButton.performClick();
        setRow(a, 1, "c", "d");
        ((LinearLayout) a.replacementsContainer.getChildAt(2)).getChildAt(2).performClick();
        a.maxTagsEditText.setText("7");
        // Tag position spinner entry 1 is stored as "end".
        a.tagPositionSpinner.setSelection(1);
        menu(a, R.id.toolbar, R.id.item_save_keyword);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        realm().close(); // saved to the file, not only in memory
        RealmKeyword k = keyword("/k2");
        assertEquals(1, k.realmGet$autoHashtag() & k.realmGet$isAutoEmojify() & k.realmGet$twitterHandler() & k.realmGet$addImages());
        // Spinner position 0 maps to quote 1 and CTA c1.
        assertEquals(1, k.realmGet$quoteImage());
        assertEquals("c1", k.realmGet$ctaID());
        // Append text is trimmed as well: " tail " is stored as "tail".
        assertEquals("tail", k.realmGet$appendText());
        assertEquals(2, k.realmGet$replaceText().size());
        assertEquals("c", k.realmGet$replaceText().get(1).getPattern());
        assertEquals("d", k.realmGet$replaceText().get(1).getReplacement());
        assertEquals(7, k.realmGet$maxHashtags());
        assertEquals("end", k.realmGet$hashtagPosition());

        // removing the last row turns replace off and empties the stored list; link off stores "0"
        a = open("/k2");
        a.linkSwitch.performClick();
        assertEquals(View.GONE, a.ctaSpinner.getVisibility());
        // Each click removes the current first row, so two clicks remove both saved rows.
        for (int i = 0; i < 2; i++) {
            ((LinearLayout) a.replacementsContainer.getChildAt(0)).getChildAt(2).performClick();
        }
        assertFalse(a.switchReplace.isChecked());
        // With no rows left, the add button is hidden too.
        assertEquals(View.GONE, a.addNewReplacementButton.getVisibility());
        menu(a, R.id.toolbar, R.id.item_save_keyword);
        assertEquals(0, keyword("/k2").realmGet$replaceText().size());
        assertEquals(0, keyword("/k2").realmGet$isReplaceTextEnabled());
        assertEquals("0", keyword("/k2").realmGet$ctaID());

        a = open("/k2");
        // Deleting returns RESULT_OK and removes the stored keyword, so the lookup gets null.
        menu(a, R.id.toolbar, R.id.item_delete_keyword);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNull(keyword("/k2"));
        a = open("/enhance");
        // Default keywords such as /enhance hide the delete item.
        assertFalse(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_delete_keyword).isVisible());
    }

    @Test
    public void backAsksToSaveOnlyWhenChanged() {
        ModifyKeywordActivity a = open("/k");
        // With nothing changed, back finishes at once without a dialog.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        a = open("/k");
        // A single switch click counts as a change and brings up the dialog on back.
        a.hashtagSwitch.performClick();
        a.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button leaves without saving: autoHashtag stays 0 in the realm.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(0, keyword("/k").realmGet$autoHashtag());

        a = open("/k");
        a.hashtagSwitch.performClick();
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(1, keyword("/k").realmGet$autoHashtag());
    }

    private static String error(TextInputLayout layout) {
        // Turns the layout's error into a String, or null when none is set, so it can be compared
        // with getString results.
        return layout.getError() == null ? null : layout.getError().toString();
    }

    @Test
    public void saveRejectsInvalidFields() {
        ModifyKeywordActivity a = open("/k");
        // Three faults at once: a name /undo already holds, append text of a single space, and a
        // tag limit of 21; all three errors appear together and the screen stays open, so every
        // field is checked before the save is refused.
        a.keywordEditText.setText("/undo");
        a.appendEditText.setText(" ");
        a.maxTagsEditText.setText("21");
        menu(a, R.id.toolbar, R.id.item_save_keyword);
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.keyword_already_exists), error(a.keywordNameTextInputLayout));
        assertEquals(a.getString(R.string.edit_text_error), error(a.appendTextInputLayout));
        assertEquals(a.getString(R.string.edit_max_tags_error), error(a.maxTagsInputLayout));

        // Second round: an empty name, an empty pattern in row 0 and a limit of 0 fail, while
        // append text "x" now passes and its earlier error is cleared.
        a.keywordEditText.setText("");
        a.appendEditText.setText("x");
        setRow(a, 0, "", "r");
        a.maxTagsEditText.setText("0");
        menu(a, R.id.toolbar, R.id.item_save_keyword);
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.edit_text_error), error(a.keywordNameTextInputLayout));
        assertNull(error(a.appendTextInputLayout));
        assertEquals(a.getString(R.string.edit_text_error), error(row(a, 0, 0)));
        assertEquals(a.getString(R.string.edit_max_tags_error), error(a.maxTagsInputLayout));

        // With every field valid the save goes through and 20 is stored, so with 0 and 21 refused
        // the limit's accepted ends include 20.
        a.keywordEditText.setText("/new");
        setRow(a, 0, "p", "r");
        a.maxTagsEditText.setText("20");
        menu(a, R.id.toolbar, R.id.item_save_keyword);
        assertTrue(a.isFinishing());
        assertEquals(20, keyword("/new").realmGet$maxHashtags());
    }

    /** Whether pressing back after the change asks to save instead of finishing. */
    private static boolean asks(String name, Consumer<ModifyKeywordActivity> change) {
        // The answer comes from isFinishing alone: back without a change finishes, back after a
        // change leaves the activity open behind the save dialog.
        ModifyKeywordActivity a = open(name);
        change.accept(a);
        a.onBackPressed();
        return !a.isFinishing();
    }

    @Test
    public void changeDetection() {
        // Surrounding spaces are ignored, so " /enhance " counts as the same name.
        assertFalse(asks("/enhance", a -> a.keywordEditText.setText(" /enhance ")));
        // For /enhance, moving either spinner or typing append text is no change, while the same
        // edits on /k, which has those features on, are.
        assertFalse(asks("/enhance", a -> a.quoteSpinner.setSelection(1)));
        assertFalse(asks("/enhance", a -> a.ctaSpinner.setSelection(1)));
        assertFalse(asks("/enhance", a -> a.appendEditText.setText("x")));
        // A new name, every switch, the tag limit and the tag position each count as a change.
        assertTrue(asks("/enhance", a -> a.keywordEditText.setText("/e")));
        assertTrue(asks("/enhance", a -> a.hashtagSwitch.performClick()));
        assertTrue(asks("/enhance", a -> a.switchEmojify.performClick()));
        assertTrue(asks("/enhance", a -> a.imageSwitch.performClick()));
        assertTrue(asks("/enhance", a -> a.switchQuoteImage.performClick()));
        assertTrue(asks("/enhance", a -> a.linkSwitch.performClick()));
        assertTrue(asks("/enhance", a -> a.switchAppendAuthor.performClick()));
        assertTrue(asks("/enhance", a -> a.switchAppend.performClick()));
        assertTrue(asks("/enhance", a -> a.switchReplace.performClick()));
        assertTrue(asks("/enhance", a -> a.maxTagsEditText.setText("4")));
        assertTrue(asks("/enhance", a -> a.tagPositionSpinner.setSelection(1)));
        // Opening /k and doing nothing must not ask, so loading the stored values does not itself
        // register as a change.
        assertFalse(asks("/k", a -> { }));
        assertTrue(asks("/k", a -> a.quoteSpinner.setSelection(0)));
        assertTrue(asks("/k", a -> a.ctaSpinner.setSelection(0)));
        assertTrue(asks("/k", a -> a.appendEditText.setText("bye")));
        // Adding an empty row or editing one replacement also counts.
        assertTrue(asks("/k", a -> a.addNewReplacementButton.performClick()));
        assertTrue(asks("/k", a -> setRow(a, 0, "p", "r2")));
    }
}

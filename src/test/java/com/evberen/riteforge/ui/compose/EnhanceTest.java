/*
 * Tests of the enhance and undo controls on the compose screen, run with an active plan, an
 * expired one, and plan states forced through MyApplication.setPlanActive. Enhancing rewrites the
 * text with hashtags and an attribution and can add an image; undo restores the earlier text and
 * removes the image, and typing a keyword name such as /enhance or /undo into the text does the
 * same. When the plan is not active, the outcome depends on whether the stored state is false,
 * null or true, the last two settled by the server.
 */
package com.evberen.riteforge.ui.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evberen.riteforge.MyApplication;
import com.evberen.riteforge.R;
import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.realm.RealmKeyword;
import com.evberen.riteforge.realm.RealmSingleton;

import org.junit.Test;

/** Enhance by button, by sheet or by a typed keyword; undo; the plan and refusal messages. */
public class EnhanceTest extends ComposeTestBase {

    @Test
    public void enhanceAppliesTheKeywordAndUndoRestores() throws Exception {
        // the default enhance keyword is seeded with images on
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("switch_images", true).commit();
        openQueue("active-token");
        // Waits until the plan is known active, so enhance does not go down the unknown-plan path.
        waitFor(() -> Boolean.TRUE.equals(MyApplication.isPlanActive()));
        ComposeActivity c = compose("Great coffee while I travel");
        click(c, R.id.enhance_button);
        waitFor(() -> c.mUploadedUImagesContainer.getChildCount() == 1);
        assertEquals("Great #coffee while I #travel via @activeowner", c.mEditText.getText().toString());
        click(c, R.id.undo_button);
        assertEquals("Great coffee while I travel", c.mEditText.getText().toString());
        assertEquals(View.GONE, c.mUploadedUImagesContainer.getVisibility());

        // Typing the keyword into the text applies it; only the start of the result is checked.
        c.mEditText.setText("Coffee news /enhance");
        waitFor(() -> c.mUploadedUImagesContainer.getChildCount() == 1);
        assertTrue(c.mEditText.getText().toString().startsWith("#Coffee #news"));
        // Appending /undo restores the text as it was before enhancing, without the keyword,
        // trailing space kept, and clears the image.
        c.mEditText.append("/undo");
        assertEquals("Coffee news ", c.mEditText.getText().toString());
        assertEquals(0, c.mUploadedUImagesContainer.getChildCount());

        // with two enhance keywords the sheet asks which one
        RealmSingleton.getInstance().getRealm().executeTransaction(r -> {
            RealmKeyword promo = new RealmKeyword();
            promo.realmSet$name("/promo");
            promo.realmSet$appendText("Shop now");
            r.copyToRealm(promo);
        });
        click(c, R.id.enhance_button);
        RadioGroup choices = (RadioGroup) ((LinearLayout) dialog().findViewById(R.id.keywords_container)).getChildAt(0);
        assertEquals(2, choices.getChildCount());
        // The radio with id 1 is checked, and /promo's append text then ends the post.
        choices.check(1);
        waitFor(() -> c.mEditText.getText().toString().endsWith("Shop now"));

        // a keyword is found as written, not read as a pattern
        RealmSingleton.getInstance().getRealm().executeTransaction(r -> {
            RealmKeyword sale = new RealmKeyword();
            sale.realmSet$name("/sale+");
            r.copyToRealm(sale);
        });
        // "/saleee" would match /sale+ read as a regular expression, yet the text stays as typed.
        c.mEditText.setText("/saleee");
        assertEquals("/saleee", c.mEditText.getText().toString());
    }

    /** Empty text, a known inactive plan, an unknown one (asks the server first), the server's refusal. */
    @Test
    public void enhanceWithoutAnActivePlan() throws Exception {
        openQueue("expired-token");
        ComposeActivity c = compose("");
        click(c, R.id.enhance_button);
        assertEquals(c.getString(R.string.empty_post_message), toast());
        c.mEditText.setText("Coffee");
        // With the plan known inactive, enhance refuses locally with plan_check_error.
        MyApplication.setPlanActive(false);
        click(c, R.id.enhance_button);
        assertEquals(c.getString(R.string.plan_check_error), toast());

        // The current dialog is kept so the wait can tell when a new one replaces it.
        Dialog queueDialog = dialog();
        // With the state unknown, enhance asks the server first, which records false and shows the
        // plan-expired dialog.
        MyApplication.setPlanActive(null);
        click(c, R.id.enhance_button);
        waitFor(() -> Boolean.FALSE.equals(MyApplication.isPlanActive()) && dialog() != queueDialog);
        assertEquals(c.getString(R.string.plan_expired), ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());

        // Forcing true locally while the account's plan is expired leaves the refusal to the
        // server: a plan_required toast, a page containing Pricing, and the text unchanged.
        MyApplication.setPlanActive(true);
        click(c, R.id.enhance_button);
        waitFor(() -> c.getString(R.string.plan_required).equals(toast()));
        assertTrue(nextStarted().getDataString().contains("Pricing"));
        assertEquals("Coffee", c.mEditText.getText().toString());

        // an error status brings no answer to read
        EvbeRenClient.CLIENT_ID = "unknown";
        // An unknown client id makes the request fail with enhance_failed and leaves the text
        // untouched.
        click(c, R.id.enhance_button);
        waitFor(() -> c.getString(R.string.enhance_failed).equals(toast()));
        assertEquals("Coffee", c.mEditText.getText().toString());
    }
}

/*
 * Robolectric tests of the compose screen against a test server reached through EvbeRenClient.
 * Each test first calls openQueue with a token, which signs in, starts the trial and waits until
 * accounts are stored, then builds ComposeActivity and drives it with click, chooseAccounts and
 * waitFor. Outcomes are checked on the screen's counters and visibility, in the latest toast or
 * dialog, and in the server's queue for an account id read through queue(). The token sets how the
 * server answers; expired-token brings a refusal that needs an active plan.
 */
package com.evberen.riteforge.ui.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberen.riteforge.R;
import com.evberen.riteforge.realm.RealmAccount;
import com.evberen.riteforge.realm.RealmSingleton;

import org.junit.Test;

/** The account sheet, the Twitter counter, send now and add to queue, the post checks. */
public class ComposeTest extends ComposeTestBase {

    @Test
    public void accountSheetThenQueueAndSendNowReachTheServer() throws Exception {
        openQueue("test-token");
        // The group account is written to the realm after the queue has stored the server's
        // accounts, so the sheet lists it beside them.
        RealmSingleton.getInstance().getRealm().executeTransaction(r -> {
            RealmAccount group = r.createObject(RealmAccount.class);
            group.realmSet$id("16");
            group.realmSet$name("Another group");
            group.realmSet$network("group");
            group.realmSet$service("evberen");
        });
        ComposeActivity c = compose("Hello there");
        assertEquals("1", text(c, R.id.account_counter));
        // groups first, in name order
        click(c, R.id.add_account_button);
        LinearLayout boxes = dialog().findViewById(R.id.checkbox_container);
        assertEquals("All networks", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        assertEquals("Another group", ((CheckBox) boxes.getChildAt(1)).getText().toString());
        dialog().dismiss();
        // "Hello there" is 11 characters, so the counter shows 280 - 11 = 269.
        assertEquals("269", text(c, R.id.twitter_counter));
        waitFor(() -> c.mAvatarImageView.getDrawable() instanceof RoundedBitmapDrawable);

        chooseAccounts(c, "Test Page");
        // With only Test Page chosen the Twitter counter is hidden; it shows again once testuser
        // is added.
        assertEquals(View.GONE, c.mTwitterCounter.getVisibility());
        // Clearing the avatar makes the next wait prove that an image loaded after the selection
        // changed.
        c.mAvatarImageView.setImageDrawable(null);
        chooseAccounts(c, "Test Page", "testuser");
        assertEquals("2", text(c, R.id.account_counter));
        waitFor(() -> c.mAvatarImageView.getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals(View.VISIBLE, c.mTwitterCounter.getVisibility());
        click(c, R.id.fab_post_menu);
        // Queueing posts to the chosen accounts: afterwards account 11's queue holds the text and
        // account 12's holds one post.
        click(c, R.id.fab_queue);
        waitFor(c::isFinishing);
        assertEquals(c.getString(R.string.post_scheduled_message), toast());
        assertEquals("Hello there", queue("11").get(0).text);
        assertEquals(1, queue("12").size());

        ComposeActivity now = compose("Right now");
        click(now, R.id.fab_post_menu);
        click(now, R.id.fab_send_now);
        waitFor(now::isFinishing);
        assertEquals(c.getString(R.string.post_sent_message), toast());
        // Send now leaves nothing extra queued: account 11 still holds only the queued post.
        assertEquals(1, queue("11").size());
    }

    /** Each check stops the post with its toast in order; the server's refusal goes to showMessage. */
    @Test
    public void postChecksAndRefusals() throws Exception {
        openQueue("test-token");
        // Each check is passed by fixing the one before it: empty text, no accounts, a Pinterest
        // account without an image, text over the limit, then the server's refusal of blank text.
        ComposeActivity c = compose("");
        click(c, R.id.fab_post_menu);
        click(c, R.id.fab_send_now);
        assertEquals(c.getString(R.string.empty_post_message), toast());
        c.mEditText.setText("Hi");
        chooseAccounts(c);
        assertEquals(View.VISIBLE, c.mAddAccountButton.getVisibility());
        click(c, R.id.fab_queue);
        assertEquals(c.getString(R.string.no_accounts_text), toast());
        chooseAccounts(c, "Test Pins");
        click(c, R.id.fab_send_now);
        assertEquals(c.getString(R.string.image_required_for_pinterest_message), toast());
        // CJK characters weigh 2: 141 of them are 282, over the limit, and the counter shows -2
        chooseAccounts(c, "testuser");
        c.mEditText.setText(new String(new char[141]).replace('\0', '\u65e5'));
        assertEquals("-2", text(c, R.id.twitter_counter));
        click(c, R.id.fab_send_now);
        assertEquals(c.getString(R.string.long_post_message), toast());
        // Three spaces pass the local empty check but the server refuses them; its message appears
        // as a toast and nothing is queued for 11 or 13.
        c.mEditText.setText("   ");
        click(c, R.id.fab_send_now);
        waitFor(() -> "The post has no text".equals(toast()));
        assertFalse(c.isFinishing());
        assertTrue(queue("11").isEmpty() && queue("13").isEmpty());
        // 140 CJK characters weigh exactly 280, the limit, and are queued.
        c.mEditText.setText(new String(new char[140]).replace('\0', '\u65e5'));
        click(c, R.id.fab_queue);
        waitFor(c::isFinishing);
        assertEquals(1, queue("11").size());
    }

    /** The server refuses a post without an active plan; its message opens the upgrade dialog. */
    @Test
    public void expiredPlanPostOffersUpgrade() throws Exception {
        openQueue("expired-token");
        ComposeActivity c = compose("Hello");
        click(c, R.id.fab_post_menu);
        click(c, R.id.fab_queue);
        // The refusal's message is shown in an AlertDialog; its positive button opens a page whose
        // address contains Pricing, and account 31's queue stays empty.
        waitFor(() -> dialog() instanceof AlertDialog
                && ((TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("requires an active plan"));
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(nextStarted().getDataString().contains("Pricing"));
        assertFalse(c.isFinishing());
        assertTrue(queue("31").isEmpty());
    }
}

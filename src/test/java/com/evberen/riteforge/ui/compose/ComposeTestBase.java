package com.evberen.riteforge.ui.compose;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberen.riteforge.AppTestBase;
import com.evberen.riteforge.R;
import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.realm.RealmAccount;
import com.evberen.riteforge.realm.RealmSingleton;
import com.evberen.riteforge.ui.QueuedPostsActivity;

import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Compose screens over a signed-in user whose accounts and keywords the queue screen stored. */
abstract class ComposeTestBase extends AppTestBase {

    /**
     * Signs in, starts the trial (a new user posts only after that; users with a plan keep theirs),
     * opens the queue (which stores accounts and keywords) and waits for the accounts.
     */
    QueuedPostsActivity openQueue(String token) throws Exception {
        signIn(token);
        EvbeRenClient.startTrial().execute();
        QueuedPostsActivity q = Robolectric.buildActivity(QueuedPostsActivity.class).setup().get();
        waitFor(() -> RealmSingleton.getInstance().getRealm().where(RealmAccount.class).findAll().size() > 0);
        return q;
    }

    static ComposeActivity compose(Intent intent) {
        return Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
    }

    static ComposeActivity compose(String text) {
        ComposeActivity c = compose(new Intent(app(), ComposeActivity.class));
        c.mEditText.setText(text);
        return c;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Ticks exactly the named accounts in the open account sheet and presses Continue. */
    static void chooseAccounts(ComposeActivity c, String... names) {
        click(c, R.id.add_account_button);
        LinearLayout boxes = dialog().findViewById(R.id.checkbox_container);
        List<String> wanted = Arrays.asList(names);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            box.setChecked(wanted.contains(box.getText().toString()));
        }
        dialog().findViewById(R.id.continue_button).performClick();
        idle();
    }

    static List<EvbeRenClient.Post> queue(String account) throws Exception {
        return EvbeRenClient.getQueuedPosts(account).execute().body().posts;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The schedule fab, then the date picker and the time picker (month 1-12). */
    static void pickDateTime(ComposeActivity c, int y, int m, int d, int h, int min) {
        click(c, R.id.fab_post_menu);
        click(c, R.id.fab_schedule);
        DatePickerDialog dp = (DatePickerDialog) dialog();
        dp.updateDate(y, m - 1, d);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog tp = (TimePickerDialog) dialog();
        tp.updateTime(h, min);
        tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps an entry of the latest list dialog. */
    static void choose(int item) {
        ((AlertDialog) dialog()).getListView().performItemClick(null, item, item);
        idle();
    }
}

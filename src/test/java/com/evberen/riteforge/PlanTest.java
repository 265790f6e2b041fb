/*
 * Covers the plan check that the queue, subscription and compose screens run against the test
 * server, and the message helpers in ErrorHandlingUtils. The helpers read the newest dialog and
 * fetch the text of a view in a dialog or an activity. They also click a dialog button and let the
 * posted click run, and check that the pricing page opened with the current client id. Most tests
 * reset MyApplication's cached plan flag to null and sign in with a token whose plan state the
 * server decides. They then wait on dialogs, toasts, snackbars or the flag. Stopping and
 * restarting the server brings out the failure and retry paths.
 */
package com.evberen.riteforge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.data.ErrorHandlingUtils;
import com.evberen.riteforge.ui.QueuedPostsActivity;
import com.evberen.riteforge.ui.SubscriptionActivity;
import com.evberen.riteforge.ui.compose.ComposeActivity;
import com.evberen.riteforge.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Plan check, subscription screen, plan states and server messages. */
public class PlanTest extends AppTestBase {

    /**
     * ShadowDialog tracks only the latest dialog, so callers keep an earlier one and wait until
     * this returns a different instance to detect a new dialog; null means none has been shown.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * AlertDialog and Activity share no findViewById supertype, so the argument is tested and
     * cast; any other object fails the Activity cast, and an id that is not a TextView fails the
     * TextView cast.
     */
    static String text(Object dialogOrActivity, int id) {
        View v = dialogOrActivity instanceof AlertDialog ? ((AlertDialog) dialogOrActivity).findViewById(id)
                : ((android.app.Activity) dialogOrActivity).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        waitFor(() -> true); // AlertDialog posts the click to its handler
    }

    static void assertPricingOpened() {
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Only the URL's end is checked, using CLIENT_ID as it is at call time, so it must still
        // hold the id the page was opened with.
        assertTrue(view.getDataString().endsWith("client_id=" + EvbeRenClient.CLIENT_ID + "&redirect=:Evberen:Pricing:"));
    }

    @Test
    public void noPlanStartsTrialOnce() throws Exception {
        // Two queue screens are opened before either dialog is answered, so both offer the trial;
        // accepting the first starts it, and accepting the second then yields trial_error while
        // the plan stays active.
        QueuedPostsActivity a = QueueTest.open("test-token");
        waitFor(() -> dialog() != null);
        AlertDialog first = dialog();
        assertEquals(Boolean.FALSE, MyApplication.isPlanActive());
        assertEquals(a.getString(R.string.trial_dialog_title), text(first, R.id.alertTitle));
        assertEquals(a.getString(R.string.quit), first.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        Robolectric.buildActivity(QueuedPostsActivity.class).setup();
        // Waits for the second queue's dialog to become the latest, so the two can be answered in
        // order.
        waitFor(() -> dialog() != first);
        AlertDialog second = dialog();
        click(first, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.trial_successful_message), ShadowToast.getTextOfLatestToast());
        assertTrue(MyApplication.isPlanActive());
        assertTrue(EvbeRenClient.userInfo().execute().body().plans.riteforge.name.contains("trial"));
        click(second, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> a.getString(R.string.trial_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MyApplication.isPlanActive());
    }

    /** The trial dialog of the subscription screen, and of compose's enhance while the plan is unknown. */
    @Test
    public void subscriptionAndComposeStartTheTrial() throws Exception {
        // Starting from an unknown plan makes the subscription screen run its own check and offer
        // the trial.
        MyApplication.setPlanActive(null);
        signIn("test-token");
        SubscriptionActivity s = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        waitFor(() -> dialog() != null);
        AlertDialog subscriptionDialog = dialog();
        click(subscriptionDialog, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> s.getString(R.string.trial_successful_message).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MyApplication.isPlanActive());

        // After the restart the queue shows a dialog again, which is told apart from the
        // subscription one by identity.
        server.stop();
        restartServer();
        QueueTest.open("test-token");
        waitFor(() -> dialog() != subscriptionDialog);
        AlertDialog queueDialog = dialog();
        // Clearing the flag and the toasts after the queue check makes compose's enhance meet an
        // unknown plan, and ensures the success toast waited for below is compose's own.
        MyApplication.setPlanActive(null);
        ShadowToast.reset();
        ComposeActivity c = Robolectric.buildActivity(ComposeActivity.class).setup().get();
        ((TextView) c.findViewById(R.id.composer_edit_text)).setText("Coffee");
        c.findViewById(R.id.enhance_button).performClick();
        waitFor(() -> dialog() != queueDialog);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> c.getString(R.string.trial_successful_message).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MyApplication.isPlanActive());
    }

    @Test
    public void expiredTrialAndPlanOfferUpgradeAndLogout() throws Exception {
        // trial-expired-token gives the trial_expired dialog, whose positive button opens pricing;
        // expired-token gives plan_expired, whose negative button logs out, emptying CLIENT_ID and
        // queuing login.
        QueuedPostsActivity a = QueueTest.open("trial-expired-token");
        waitFor(() -> dialog() != null);
        AlertDialog trial = dialog();
        assertEquals(a.getString(R.string.trial_expired), text(trial, R.id.alertTitle));
        assertFalse(MyApplication.isPlanActive());
        click(trial, DialogInterface.BUTTON_POSITIVE);
        assertPricingOpened();

        QueueTest.open("expired-token");
        waitFor(() -> dialog() != trial);
        assertEquals(a.getString(R.string.plan_expired), text(dialog(), R.id.alertTitle));
        assertFalse(MyApplication.isPlanActive());
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> EvbeRenClient.CLIENT_ID.isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void activePlanShowsNothingAndFailureOffersRetry() throws Exception {
        // With the server stopped the check fails, showing the retry snackbar; the second signIn
        // after the restart comes before tapping retry, and the active plan then sets the flag to
        // true without any dialog.
        MyApplication.setPlanActive(null);
        signIn("active-token");
        server.stop();
        QueuedPostsActivity a = Robolectric.buildActivity(QueuedPostsActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.snackbar_action) != null);
        assertEquals(a.getString(R.string.check_subscription_failed_message), text(a, R.id.snackbar_text));
        restartServer();
        signIn("active-token");
        a.findViewById(R.id.snackbar_action).performClick();
        waitFor(() -> MyApplication.isPlanActive() != null);
        assertTrue(MyApplication.isPlanActive());
        assertNull(dialog());
    }

    @Test
    public void subscriptionScreenShowsPlanStateAndRetries() throws Exception {
        // A failed fetch shows service_error in the snackbar; after retry the active plan shows
        // the status text and checkmark and hides the plans button.
        MyApplication.setPlanActive(null);
        signIn("active-token");
        server.stop();
        SubscriptionActivity s = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        waitFor(() -> s.findViewById(R.id.snackbar_action) != null);
        assertEquals(s.getString(R.string.service_error), text(s, R.id.snackbar_text));
        restartServer();
        signIn("active-token");
        s.findViewById(R.id.snackbar_action).performClick();
        waitFor(() -> s.findViewById(R.id.tv_status).getVisibility() == View.VISIBLE);
        assertEquals(s.getString(R.string.plan_active), text(s, R.id.tv_status));
        assertEquals(View.VISIBLE, s.findViewById(R.id.checkmark_image).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.button_plans).getVisibility());

        // An expired plan turns the status red, hides the checkmark and labels the plans button
        // upgrade, which opens pricing.
        signIn("expired-token");
        SubscriptionActivity e = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        waitFor(() -> e.findViewById(R.id.tv_status).getVisibility() == View.VISIBLE);
        TextView status = e.findViewById(R.id.tv_status);
        assertEquals(e.getString(R.string.expired), status.getText().toString());
        assertEquals(ContextCompat.getColor(e, android.R.color.holo_red_dark), status.getCurrentTextColor());
        assertEquals(View.GONE, e.findViewById(R.id.checkmark_image).getVisibility());
        assertEquals(e.getString(R.string.upgrade), text(e, R.id.button_plans));
        e.findViewById(R.id.button_plans).performClick();
        assertPricingOpened();
    }

    @Test
    public void planExpiryAndServerMessages() throws Exception {
        // A future instant with a numeric offset is not expired and a past one is; a bare date
        // with no time also reports expired.
        assertFalse(ErrorHandlingUtils.isPlanExpired("2099-12-31T23:59:59+0000"));
        assertTrue(ErrorHandlingUtils.isPlanExpired("2020-01-15T10:00:00+0000"));
        assertTrue(ErrorHandlingUtils.isPlanExpired("2099-12-31"));

        LoginActivity c = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The null message shows nothing, which is why the toast count is 1; the text with bold
        // markup is toasted verbatim, and no dialog is shown for it.
        ErrorHandlingUtils.showMessage(c, null);
        ErrorHandlingUtils.showMessage(c, "Saved<b>limit exceeded</b>");
        assertEquals("Saved<b>limit exceeded</b>", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(dialog());
        // This message opens a dialog instead of a toast, with the text unchanged.
        ErrorHandlingUtils.showMessage(c, "Enhance requires a plan");
        assertEquals("Enhance requires a plan", text(dialog(), android.R.id.message));
        // Only the text before the break reaches the dialog, and its positive button opens
        // pricing.
        ErrorHandlingUtils.showMessage(c, "Post limit exceeded<br>upgrade now");
        assertEquals("Post limit exceeded", text(dialog(), android.R.id.message));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertPricingOpened();
    }
}

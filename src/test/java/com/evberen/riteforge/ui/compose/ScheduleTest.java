/*
 * Schedules posts through the compose screen's date and time pickers and the Once or Repeat
 * choice. It then compares the dates queued for account 11, cut to minute precision. Each repeat()
 * composes a fresh post for the same account, so the tests use a separate year per case and
 * dates() filters by year to tell them apart. Every repeated post starts at 09:30, which all
 * expected lists rely on.
 */
package com.evberen.riteforge.ui.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evberen.riteforge.R;
import com.evberen.riteforge.client.EvbeRenClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Date and time pickers, then Schedule Once or Repeat; one request carries all the dates. */
public class ScheduleTest extends ComposeTestBase {
    /**
     * Index arguments for choose(). ONCE and DAILY are both 0 because they pick in different
     * dialogs.
     */
    private static final int ONCE = 0, REPEAT = 1, DAILY = 0, WEEKLY = 1, MONTHLY = 2;

    /** Repeat at the given start: frequency, every N, then a count or (count null) an until date, weekday boxes. */
    private void repeat(int y, int m, int d, int frequency, String every, String count, int[] until, int... weekdays) {
        ComposeActivity c = compose("Repeated post");
        pickDateTime(c, y, m, d, 9, 30);
        choose(REPEAT);
        choose(frequency);
        Dialog details = dialog();
        ((EditText) details.findViewById(R.id.every_count)).setText(every);
        // Weekday boxes are ticked before the end condition is set.
        for (int box : weekdays) ((CheckBox) details.findViewById(box)).setChecked(true);
        if (count != null) {
            ((EditText) details.findViewById(R.id.until_count_et)).setText(count);
        } else {
            // Until-a-date path: select the radio, open its date picker, then confirm a date.
            details.findViewById(R.id.until_date_rb).performClick();
            details.findViewById(R.id.until_date_et).performClick();
            idle();
            DatePickerDialog untilPicker = (DatePickerDialog) dialog();
            // DatePicker months start at zero, so {2041, 1, 20} becomes updateDate(2041, 0, 20).
            untilPicker.updateDate(until[0], until[1] - 1, until[2]);
            untilPicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        details.findViewById(R.id.inner_repeat_dialog_schedule_btn).performClick();
        // Waits for the activity to finish, so a dialog that stays open makes this wait fail.
        waitFor(c::isFinishing);
    }

    private static List<String> dates(String year) throws Exception {
        List<String> out = new ArrayList<>();
        // Keeps the posts whose scheduledAt starts with the year and cuts each to
        // yyyy-MM-ddTHH:mm, dropping seconds and any offset.
        for (EvbeRenClient.Post p : queue("11")) if (p.scheduledAt.startsWith(year)) out.add(p.scheduledAt.substring(0, 16));
        return out;
    }

    @Test
    public void scheduleOnceAndRepeatDailyQueueEveryDate() throws Exception {
        openQueue("test-token");
        ComposeActivity c = compose("Once");
        pickDateTime(c, 2040, 3, 1, 8, 15);
        choose(ONCE);
        waitFor(c::isFinishing);
        assertEquals(c.getString(R.string.post_scheduled_message), toast());
        // Every 3 days with a count of 4 gives March 5, 8, 11 and 14; the count includes the
        // start. The once post of March 1 falls in the same year, so it leads the list.
        repeat(2040, 3, 5, DAILY, "3", "4", null);
        assertEquals(Arrays.asList("2040-03-01T08:15", "2040-03-05T09:30", "2040-03-08T09:30",
                "2040-03-11T09:30", "2040-03-14T09:30"), dates("2040"));
    }

    /** An empty field is marked and keeps the dialog open; the next press sends each weekday once. */
    @Test
    public void emptyFieldKeepsTheRepeatDialogOpen() throws Exception {
        openQueue("test-token");
        ComposeActivity c = compose("Repeated post");
        pickDateTime(c, 2046, 1, 1, 9, 30); // a Monday
        choose(REPEAT);
        choose(WEEKLY);
        Dialog weekly = dialog();
        ((CheckBox) weekly.findViewById(R.id.friday_cb)).setChecked(true);
        EditText count = weekly.findViewById(R.id.until_count_et);
        count.setText("");
        weekly.findViewById(R.id.inner_repeat_dialog_schedule_btn).performClick();
        // An empty count only sets an error on the field and leaves the dialog showing.
        assertEquals(c.getString(R.string.edit_text_error), count.getError().toString());
        assertTrue(weekly.isShowing());
        count.setText("2");
        weekly.findViewById(R.id.inner_repeat_dialog_schedule_btn).performClick();
        waitFor(c::isFinishing);
        // The start Monday itself is not queued, because Monday is not ticked. A count of 2 gives
        // two Fridays, one week apart.
        assertEquals(Arrays.asList("2046-01-05T09:30", "2046-01-12T09:30"), dates("2046"));

        ComposeActivity daily = compose("Daily post");
        pickDateTime(daily, 2047, 1, 1, 9, 30);
        choose(REPEAT);
        choose(DAILY);
        EditText every = dialog().findViewById(R.id.every_count);
        // A single space counts as empty as well.
        every.setText(" ");
        dialog().findViewById(R.id.inner_repeat_dialog_schedule_btn).performClick();
        assertEquals(c.getString(R.string.edit_text_error), every.getError().toString());
        assertTrue(dialog().isShowing());
    }

    /** Until a date takes the start and each whole period after it that falls before that date; weekly rounds start at the first chosen day on or after the start. */
    @Test
    public void repeatDateLists() throws Exception {
        openQueue("test-token");
        // Every 3 days from the 10th: 10, 13, 16 and 19. The 22nd lies past the 20th and is
        // dropped.
        repeat(2041, 1, 10, DAILY, "3", null, new int[]{2041, 1, 20});
        assertEquals(Arrays.asList("2041-01-10T09:30", "2041-01-13T09:30", "2041-01-16T09:30", "2041-01-19T09:30"), dates("2041"));
        // from a Wednesday, Mondays and Fridays every 2 weeks, 3 rounds
        repeat(2042, 1, 1, WEEKLY, "2", "3", null, R.id.monday_cb, R.id.friday_cb);
        // From Monday June 2, Mondays and Wednesdays give 2, 4, 9, 11, 16 and 18. Monday June 23
        // equals the until date and is left out.
        repeat(2042, 6, 2, WEEKLY, "1", null, new int[]{2042, 6, 23}, R.id.monday_cb, R.id.wednesday_cb);
        assertEquals(Arrays.asList("2042-01-03T09:30", "2042-01-13T09:30", "2042-01-17T09:30", "2042-01-27T09:30",
                "2042-01-31T09:30", "2042-06-02T09:30", "2042-06-04T09:30", "2042-06-09T09:30", "2042-06-11T09:30",
                "2042-06-16T09:30", "2042-06-18T09:30"),
                dates("2042"));
        // a single weekday, every 2 weeks, from that weekday
        repeat(2045, 1, 2, WEEKLY, "2", "3", null, R.id.monday_cb);
        // Starting on the chosen weekday, the start counts as the first of the 3 dates.
        assertEquals(Arrays.asList("2045-01-02T09:30", "2045-01-16T09:30", "2045-01-30T09:30"), dates("2045"));
        repeat(2043, 1, 15, MONTHLY, "2", "3", null);
        repeat(2044, 1, 10, MONTHLY, "1", null, new int[]{2044, 4, 10});
        assertEquals(Arrays.asList("2043-01-15T09:30", "2043-03-15T09:30", "2043-05-15T09:30"), dates("2043"));
        // April 10 equals the until date and is left out, so monthly gives only January to March.
        assertEquals(Arrays.asList("2044-01-10T09:30", "2044-02-10T09:30", "2044-03-10T09:30"), dates("2044"));
    }
}

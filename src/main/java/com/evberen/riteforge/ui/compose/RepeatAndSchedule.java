/*
 * Turns a composed post into one or more send times and submits them in one request.
 * openScheduleOrRepeatDialog is the entry point. The send-once choice sends a single time built
 * from the constructor's schedule fields. The repeat choice leads through
 * openRepeatFrequencyDialog to openRepeatDetailsDialog, whose Schedule button reads the interval,
 * limit and weekdays and calls calculateSchedule. calculateSchedule fills the shared repeatDates
 * list through addRepeatDatesToArray or addRepeatWeeksToArray, shows the activity's progress bar
 * and enqueues EvbeRenClient.compose with mComposeCallback. The frequency, limit type, until date
 * and weekdays live in fields that the dialogs write and the Schedule handlers read, so the until
 * date must be picked before Schedule is pressed.
 */
package com.evberen.riteforge.ui.compose;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import retrofit2.Callback;

import com.evberen.riteforge.R;
import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.data.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.Period;

class RepeatAndSchedule {

    /**
     * Post text, accounts, images and callback are kept as given and passed to every
     * EvbeRenClient.compose call this class makes.
     */
    private String mPost = "";
    private List<String> mAccountsList;
    private ArrayList<String> mImagesList;
    private Callback<EvbeRenClient.API_COMPOSE> mComposeCallback;
    /**
     * Shared list of ISO date-time texts that is handed to compose; every send path clears it
     * before filling it, so only the latest schedule is sent.
     */
    private ArrayList<String> repeatDates = new ArrayList<>();
    /**
     * These labels are both the rows shown in the frequency list and the switch keys in
     * openRepeatDetailsDialog and calculateSchedule, so changing a text changes both.
     */
    private static final String REPEAT_OPTION_DAILY = "Daily";
    private static final String REPEAT_OPTION_WEEKLY = "Weekly";
    private static final String REPEAT_OPTION_MONTHLY = "Monthly";
    /**
     * Internal tags for the limit type, compared with equals and never shown to the user.
     */
    private static final String UNTIL_DATE = "until_date";
    private static final String UNTIL_REPEATS = "until_repeats";
    /**
     * Compared with the item text taken from R.string.schedule_once, so the send-once branch runs
     * only when that resource reads exactly this.
     */
    private static final String SCHEDULE_ONCE = "Schedule Once";
    /**
     * Until date used by the date limit; until a date is picked it holds the moment this object
     * was built.
     */
    private LocalDateTime selectedUntilDate = LocalDateTime.now();
    private String selectedRepeatFrequency;
    private String selectedRepeatLimitType;
    private EditText untilDateEditText;
    private ComposeActivity mContext;
    private Calendar calendar;
    /**
     * scheduleMonth goes straight into LocalDateTime.of, so it must be 1 to 12, and the five start
     * values must form a valid date and time or that call throws DateTimeException.
     */
    private int scheduleYear;
    private int scheduleMonth;
    private int scheduleDay;
    private int scheduleHour;
    private int scheduleMinute;
    private int untilYear;
    private int untilMonth;
    private int untilDay;
    /**
     * Weekdays ticked in the weekly dialog, in Monday-to-Sunday order because the checkboxes are
     * scanned in that order.
     */
    private ArrayList<DayOfWeek> selectedRepeatWeekDays = new ArrayList<>();

    /**
     * Stores references only; nothing is shown until openScheduleOrRepeatDialog is called.
     */
    RepeatAndSchedule(ComposeActivity activity, Calendar calendar, String postContentString, List<String> selectedAccounts,
                      ArrayList<String> selectedImages, Callback<EvbeRenClient.API_COMPOSE> composeCallback,
                      int scheduleYear, int scheduleMonth, int scheduleDay, int scheduleHour, int scheduleMinute) {
        this.mContext = activity;
        this.mPost = postContentString;
        this.mAccountsList = selectedAccounts;
        this.mImagesList = selectedImages;
        this.mComposeCallback = composeCallback;
        this.calendar = calendar;
        this.scheduleYear = scheduleYear;
        this.scheduleMonth = scheduleMonth;
        this.scheduleDay = scheduleDay;
        this.scheduleHour = scheduleHour;
        this.scheduleMinute = scheduleMinute;
    }

    /**
     * Entry k is the start plus k times p, so a 3-day period with count 3 gives the start, start
     * plus 3 days and start plus 6 days; a count of 0 or less leaves the list empty, and
     * calculateSchedule still sends it.
     */
    private void addRepeatDatesToArray(int numberOfTimes, LocalDateTime scheduleDateTime, ArrayList<String> passedArrayList,
                                       Period p) {
        passedArrayList.clear();
        for (int i = 0 ; i < numberOfTimes ; i++) {
            // LocalDateTime.toString drops the seconds when seconds and nanos are zero, as they
            // are for every start built here, so entries end in hours and minutes.
            passedArrayList.add(scheduleDateTime.toString());
            // Each step adds p to the previous result, so with month periods a day clamped at a
            // short month's end stays smaller: day 31 plus one month lands on day 30 of a 30-day
            // month, and later entries keep day 30 where it fits. Parsing the ISO text gives back
            // a value equal to the sum.
            scheduleDateTime = LocalDateTime.parse(scheduleDateTime.plus(p).toString(), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        }
    }
    /**
     * Adds one entry per selected weekday for each of numberOfTimes rounds, so the list can hold
     * up to numberOfTimes * selectedRepeatWeekDays.size() entries. Each entry is found by stepping
     * forward one at a time until getDayOfWeek() matches the weekday, so the weekdays must be in forward
     * order.
     */
    private void addRepeatWeeksToArray(int numberOfTimes, int weekInterval, ArrayList<DayOfWeek> selectedRepeatWeekDays,
                                       LocalDateTime scheduleDateTime, ArrayList<String> passedArrayList) {
        // Index in the weekday list of the first day used in the first round; stays 0 when no
        // selected day falls on or after the start day.
        int startWeekDayInt = 0;
        boolean startFromNextWeek;
        DayOfWeek currentDayOfWeek = scheduleDateTime.getDayOfWeek();
        // A Monday start can use the whole week from index 0; any other start uses only the
        // selected days from startWeekDayInt on in its first round.
        startFromNextWeek = currentDayOfWeek != DayOfWeek.MONDAY;

        // A gap of 6 is only possible from a Monday start, where startWeekDayInt is not used, so
        // starting the minimum at 6 loses no case.
        int daysToNextWeek, dayDifferenceCount = 6;
        // Calculate the Days Difference or Interval between the To days.
        if (weekInterval == 0) {
            // An interval of 0 steps the same single day as an interval of 1.
            daysToNextWeek = 1;
        } else {
            // Worked numbers: weekInterval 1 gives 1 and weekInterval 2 gives 8. The stepping
            // loops below add the rest of the gap while searching for the weekday.
            daysToNextWeek = (weekInterval - 1) * 7 + 1;
        }

        // Clean up previously created list to start again
        passedArrayList.clear();

        // check where the start date falls in the days array. Calculate days required to reach
        // to there and add that many weeks starting from that week.
        for (int k=0; k<selectedRepeatWeekDays.size(); k++) {
            // Keeps the nearest selected day at or after the start day. Example: a start getValue() of 3
            // with selected getValue() values 1 and 5 gives differences -2 and 2, so index 1 wins.
            int currentDayInt = selectedRepeatWeekDays.get(k).getValue();
            int tmpCount = currentDayInt - currentDayOfWeek.getValue();
            if (tmpCount >= 0 && tmpCount < dayDifferenceCount) {
                dayDifferenceCount = tmpCount;
                startWeekDayInt = k;
            }
        }

        // Each pass is one weekly round, not one entry; with no weekday selected no round adds
        // anything and the list stays empty.
        for (int i=0; i<numberOfTimes; i++) {

            // Every round after the first starts with the jump, so the search below lands in
            // the week weekInterval weeks on, even when a single weekday is chosen.
            if (i != 0) {
                scheduleDateTime = LocalDateTime.parse(scheduleDateTime.plusDays(daysToNextWeek).toString(), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
            }

            // For the first week we need to check in case it needs to start from the next week even though, it's the first one.
            // The purpose here is to ensure we jump a week to it, still keeping the interval intact.
            if (startFromNextWeek) {
                // move to the relevant index of this week
                for (int k=startWeekDayInt; k<selectedRepeatWeekDays.size(); k++) {

                    // first, reach the specified day of week of this calculated week
                    while (! (scheduleDateTime.getDayOfWeek() == selectedRepeatWeekDays.get(k)) ) {
                        // When startWeekDayInt stayed 0 because every selected day comes before
                        // the start day, this walk crosses into the next week. Worked: a Thursday
                        // start with Monday and Tuesday selected walks to the following Monday,
                        // then Tuesday. Each walk takes at most six one-day steps.
                        scheduleDateTime = LocalDateTime.parse(scheduleDateTime.plusDays(1).toString(), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                    }
                    // Only whole days are added, so every entry keeps the start's time of day.
                    passedArrayList.add(scheduleDateTime.toString());
                }
                // Cleared after the first round so every later round walks through all selected
                // days.
                startFromNextWeek = false;

            // Else, if starting from this current week
            } else {

                // For a Monday start the walk begins on Monday itself, so a selected Monday is
                // taken on the start date without a step.
                for (int j=0; j<selectedRepeatWeekDays.size(); j++) {
                    // first, reach the specified day of week of this calculated week
                    while (! (scheduleDateTime.getDayOfWeek() == selectedRepeatWeekDays.get(j)) ) {
                        scheduleDateTime = LocalDateTime.parse(scheduleDateTime.plusDays(1).toString(), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                    }
                    passedArrayList.add(scheduleDateTime.toString());
                }
            }

        }

    }
    /**
     * repeatInterval is in days, weeks or months depending on the frequency. occurrences is read
     * only for the count limit, repeatUntilDate only for the date limit and daysOfWeek only in the
     * weekly case. An unknown frequency returns before any request. A limit type matching neither
     * tag leaves repeatDates as it was and still sends it.
     */
    private void calculateSchedule(String repeatFrequency, String limitTo,
                                  int repeatInterval, int occurrences, LocalDateTime repeatUntilDate,
                                  ArrayList<DayOfWeek> daysOfWeek) {
        int count = occurrences;
        LocalDateTime scheduleDateTime = LocalDateTime.of(scheduleYear, scheduleMonth, scheduleDay, scheduleHour, scheduleMinute, 0);
        long daysDifference;

        // With a repeatInterval of 0, the count path produces count copies of the start time.
        Period dayPeriod = Period.ofDays(repeatInterval);
        Period monthPeriod = Period.ofMonths(repeatInterval);
        switch (repeatFrequency) {

            case REPEAT_OPTION_DAILY:
                // Daily
                if (limitTo.equals(UNTIL_REPEATS)) {
                    addRepeatDatesToArray(count, scheduleDateTime, repeatDates, dayPeriod);
                } else if (limitTo.equals(UNTIL_DATE)) {
                    // The start plus each whole interval before the until date. Worked: a
                    // daysDifference of 10 with repeatInterval 3 gives count 4.
                    daysDifference = org.threeten.bp.temporal.ChronoUnit.DAYS.between(scheduleDateTime, repeatUntilDate);
                    // A picked until date is at midnight, so a 10:00 start with an until date ten
                    // calendar days later gives 9 whole days. Integer division truncates toward
                    // zero: an until date 10 days before the start with interval 3 gives count -2
                    // and an empty list. An interval of 0 throws ArithmeticException here.
                    count = (int) (daysDifference / repeatInterval) + 1;
                    addRepeatDatesToArray(count, scheduleDateTime, repeatDates, dayPeriod);
                }
                break;
            case REPEAT_OPTION_WEEKLY:
                // Weekly
                if (limitTo.equals(UNTIL_REPEATS)) {
                    addRepeatWeeksToArray(count, repeatInterval, daysOfWeek, scheduleDateTime, repeatDates);
                } else if (limitTo.equals(UNTIL_DATE)) {
                    // The result counts rounds, and each round can add several weekdays; no entry
                    // is compared with repeatUntilDate, so the count alone bounds the list.
                    // Worked: 20 days to the until date gives 2 weeks, and interval 1 gives 3
                    // rounds.
                    daysDifference = org.threeten.bp.temporal.ChronoUnit.WEEKS.between(scheduleDateTime, repeatUntilDate);
                    count = (int) (daysDifference / repeatInterval) + 1;
                    addRepeatWeeksToArray(count, repeatInterval, daysOfWeek, scheduleDateTime, repeatDates);
                }
                break;
            case REPEAT_OPTION_MONTHLY:
                //Monthly
                if (limitTo.equals(UNTIL_REPEATS)) {
                    addRepeatDatesToArray(count, scheduleDateTime, repeatDates, monthPeriod);
                } else if (limitTo.equals(UNTIL_DATE)) {
                    // MONTHS.between counts only complete months: a start on day 15 at 10:00 and
                    // an until date on day 15 two months later at midnight give 1, so interval 1
                    // gives count 2.
                    daysDifference = org.threeten.bp.temporal.ChronoUnit.MONTHS.between(scheduleDateTime, repeatUntilDate);
                    count = (int) (daysDifference / repeatInterval) + 1;
                    addRepeatDatesToArray(count, scheduleDateTime, repeatDates, monthPeriod);
                }
                break;
            default:
                // Leaves without showing progress or sending anything.
                return;
        }

        mContext.showProgressBar(true);
        // All the times go out in one request, and the response is delivered to mComposeCallback.
        EvbeRenClient.compose(mPost, mAccountsList, repeatDates, mImagesList).enqueue(mComposeCallback);
    }

    /**
     * Reads a whole number from the field. Empty or too long text marks the field with an error
     * and gives -1, so Schedule sends nothing and the dialog stays open.
     */
    private int readNumber(EditText field) {
        try {
            // parseInt rejects empty or non-numeric text and values beyond the int range. A typed
            // negative number such as -5 parses, and since callers stop on any value below 0, it
            // ends the press with no error shown.
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            field.setError(mContext.getString(R.string.edit_text_error));
            return -1;
        }
    }

    /**
     * Enables the chosen limit input and dims the other one to 0.3 alpha. openUntilDateDialog
     * writes the picked date into the untilDateEditText field.
     */
    private void enableUntilOption(String type, Dialog d) {
        LinearLayout untilCountContainer = d.findViewById(R.id.until_count_container);
        EditText untilCount = d.findViewById(R.id.until_count_et);
        LinearLayout untilDateContainer = d.findViewById(R.id.until_date_container);
        // Refreshes the field that openUntilDateDialog writes to; it is the same view
        // openRepeatDetailsDialog already stored there.
        untilDateEditText = d.findViewById(R.id.until_date_et);
        if (type.equals(UNTIL_REPEATS)) {
            untilCount.setEnabled(true);
            untilCountContainer.setAlpha(1f);
            untilDateEditText.setEnabled(false);
            untilDateContainer.setAlpha(0.3f);
        } else if (type.equals(UNTIL_DATE)) {
            untilDateEditText.setEnabled(true);
            untilDateContainer.setAlpha(1f);
            untilCount.setEnabled(false);
            untilCountContainer.setAlpha(0.3f);
        }
    }

    /**
     * Schedule handler for the daily and monthly dialogs. It reads the interval, then the limit,
     * and sends through calculateSchedule with no weekdays. The dialog is dismissed only after a
     * send, so any unreadable number leaves it open.
     */
    private void handleRepeatDetails(EditText occurrencesCount, RadioGroup repeatSettingsRadioGroup,
                                    EditText untilCountEditText, EditText untilDateEditText,
                                    Dialog d) {
        int repeatsEveryCount = readNumber(occurrencesCount);
        if (repeatsEveryCount < 0) {
            return;
        }
        // The date path replaces this with a count derived from the until date. The value 10 is
        // sent as is only when neither radio position matches and an earlier press left
        // UNTIL_REPEATS.
        int repeatUntilCount = 10; // default

        // The limit is chosen by the checked button's position among the group's children (0 for
        // count, 1 for date), so reordering the layout's buttons swaps the limits. With no match,
        // selectedRepeatLimitType keeps its earlier value.
        View checkedRadioButton = repeatSettingsRadioGroup.findViewById(repeatSettingsRadioGroup.getCheckedRadioButtonId() );
        int checkedPosition = repeatSettingsRadioGroup.indexOfChild(checkedRadioButton);
        if (checkedPosition == 0) {
            selectedRepeatLimitType = UNTIL_REPEATS;
            repeatUntilCount = readNumber(untilCountEditText);
            if (repeatUntilCount < 0) {
                return;
            }
        } else if (checkedPosition == 1) {
            selectedRepeatLimitType = UNTIL_DATE;
            // calculateSchedule below reads the selectedUntilDate already stored, so the date has
            // to be picked before Schedule is pressed; without a pick it is the construction time.
            untilDateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUntilDateDialog();
                }
            });
        }

        calculateSchedule(selectedRepeatFrequency, selectedRepeatLimitType, repeatsEveryCount,
                repeatUntilCount, selectedUntilDate, null);

        d.dismiss();
    }

    /**
     * Builds a fresh detail dialog for one frequency, wires its Schedule button to that
     * frequency's handler and the radio group to enableUntilOption, then shows it.
     */
    private void openRepeatDetailsDialog(String frequency) {
        final Dialog d = new Dialog(mContext);
        d.setContentView(R.layout.layout_inner_repeat_dialog);

        TextView headerText = d.findViewById(R.id.inner_repeat_dialog_header);
        int[] screenSize = UiUtils.getScreenSize(mContext);
        // Width is 90 percent of the first value from UiUtils.getScreenSize, and the height wraps
        // the content.
        d.getWindow().setLayout((int) (screenSize[0] * 0.9 ), ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText repeatIntervalEditText = d.findViewById(R.id.every_count);
        TextView repeatEveryUnitText = d.findViewById(R.id.repeat_every_unit);
        final RadioGroup repeatUntilRadioGroup = d.findViewById(R.id.until_settings_rb_container);

        Button cancelBtn = d.findViewById(R.id.inner_repeat_dialog_cancel_btn);
        final Button scheduleBtn = d.findViewById(R.id.inner_repeat_dialog_schedule_btn);

        // Index i maps to DayOfWeek.of(i + 1), so the array must stay in Monday-to-Sunday order:
        // index 0 gives value 1, index 6 gives 7.
        final CheckBox[] weekDaysCheckboxes = new CheckBox[7];
        weekDaysCheckboxes[0] = d.findViewById(R.id.monday_cb);
        weekDaysCheckboxes[1] = d.findViewById(R.id.tuesday_cb);
        weekDaysCheckboxes[2] = d.findViewById(R.id.wednesday_cb);
        weekDaysCheckboxes[3] = d.findViewById(R.id.thursday_cb);
        weekDaysCheckboxes[4] = d.findViewById(R.id.friday_cb);
        weekDaysCheckboxes[5] = d.findViewById(R.id.saturday_cb);
        weekDaysCheckboxes[6] = d.findViewById(R.id.sunday_cb);

        final EditText untilCountEditText = d.findViewById(R.id.until_count_et);
        // This local shadows the field of the same name; the field is set to the same view, which
        // openUntilDateDialog writes into.
        final EditText untilDateEditText = d.findViewById(R.id.until_date_et);
        this.untilDateEditText = untilDateEditText;
        // The date field opens the picker from the start, before any radio change.
        untilDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUntilDateDialog();
            }
        });

        switch (frequency) {
            case REPEAT_OPTION_DAILY:
                headerText.setText(R.string.schedule_repeat_daily);
                repeatEveryUnitText.setText(R.string.schedule_days);
                selectedRepeatFrequency = REPEAT_OPTION_DAILY;
                // Only the daily dialog prefills the interval field.
                repeatIntervalEditText.setText("3");
                scheduleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleRepeatDetails(repeatIntervalEditText, repeatUntilRadioGroup, untilCountEditText, untilDateEditText, d);
                    }
                });
                break;
            case REPEAT_OPTION_WEEKLY:
                headerText.setText(R.string.schedule_repeat_weekly);
                LinearLayout weekDaysContainer = d.findViewById(R.id.weekdays_settings_container);
                // The weekday row is made visible only for the weekly frequency, and only the
                // weekly handler reads it.
                weekDaysContainer.setVisibility(View.VISIBLE);
                repeatEveryUnitText.setText(R.string.schedule_weeks);
                selectedRepeatFrequency = REPEAT_OPTION_WEEKLY;

                // Weekly has its own handler because it also gathers the weekdays; its count
                // default is 1, not 10, and it does not set the date field's listener again.
                scheduleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int repeatsEveryCount = readNumber(repeatIntervalEditText);
                        if (repeatsEveryCount < 0) {
                            return;
                        }
                        int repeatUntilCount = 1; // default
                        // Days from an earlier press are dropped before this press adds its own.
                        selectedRepeatWeekDays.clear();
                        for (int i = 0; i < weekDaysCheckboxes.length; i++) {
                            CheckBox todayCheckbox = weekDaysCheckboxes[i];
                            if (todayCheckbox.isChecked()) {
                                selectedRepeatWeekDays.add(DayOfWeek.of(i + 1));
                            }
                        }

                        int checkedButtonPosition = repeatUntilRadioGroup.getCheckedRadioButtonId();
                        View checkedRadioButton = repeatUntilRadioGroup.findViewById(checkedButtonPosition);
                        // Same position rule as in handleRepeatDetails: child 0 is the count limit
                        // and child 1 the date limit.
                        int checkedPosition = repeatUntilRadioGroup.indexOfChild(checkedRadioButton);
                        if (checkedPosition == 0) {
                            selectedRepeatLimitType = UNTIL_REPEATS;
                            repeatUntilCount = readNumber(untilCountEditText);
                            if (repeatUntilCount < 0) {
                                return;
                            }
                        } else if (checkedPosition == 1) {
                            selectedRepeatLimitType = UNTIL_DATE;
                        }

                        // With no weekday ticked, addRepeatWeeksToArray adds nothing and an empty
                        // list is still sent.
                        calculateSchedule(selectedRepeatFrequency, selectedRepeatLimitType, repeatsEveryCount,
                                repeatUntilCount, selectedUntilDate, selectedRepeatWeekDays);

                        d.dismiss();
                    }
                });
                break;
            case REPEAT_OPTION_MONTHLY:
                headerText.setText(R.string.schedule_repeat_monthly);
                repeatEveryUnitText.setText(R.string.schedule_months);
                selectedRepeatFrequency = REPEAT_OPTION_MONTHLY;
                scheduleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleRepeatDetails(repeatIntervalEditText, repeatUntilRadioGroup, untilCountEditText, untilDateEditText, d);
                    }
                });
                break;
            default:
                break;
        }

        // Unlike the Schedule handlers, this listener tells the limits apart by button id, so
        // button order does not matter here; an id matching neither case changes nothing.
        repeatUntilRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String repeatLimitType;
                switch (checkedId)
                {
                    case R.id.until_repeats_rb:
                        repeatLimitType = UNTIL_REPEATS;
                        break;
                    case R.id.until_date_rb:
                        repeatLimitType = UNTIL_DATE;
                        break;
                    default:
                        return;
                }
                enableUntilOption(repeatLimitType, d);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.show();

    }

    /**
     * The title view is inflated with no parent, which is what the lint suppression covers; a
     * picked label opens the detail dialog for that frequency.
     */
    @SuppressLint("InflateParams")
    private void openRepeatFrequencyDialog() {
        AlertDialog.Builder repeatDialogBuilder = new AlertDialog.Builder(mContext);
        final View dialogTitleView = mContext.getLayoutInflater().inflate(R.layout.repeat_dialog_title, null);
        TextView dialogTitleTextView = dialogTitleView.findViewById(R.id.repeat_dialog_header_tv);
        dialogTitleTextView.setText(R.string.dialog_title_repeat);
        repeatDialogBuilder.setCustomTitle(dialogTitleView);

        final ArrayAdapter<String> repeatOptionsAdapter = new ArrayAdapter<>(mContext, android.R.layout.select_dialog_singlechoice);
        repeatOptionsAdapter.add(REPEAT_OPTION_DAILY);
        repeatOptionsAdapter.add(REPEAT_OPTION_WEEKLY);
        repeatOptionsAdapter.add(REPEAT_OPTION_MONTHLY);

        repeatDialogBuilder.setNegativeButton(
                mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        repeatDialogBuilder.setAdapter(
                repeatOptionsAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = repeatOptionsAdapter.getItem(which);
                        if (strName != null) {
                            openRepeatDetailsDialog(strName);
                        }
                    }
                });
        repeatDialogBuilder.show();
    }

    /**
     * Starts the picker at the date held in calendar; Calendar.MONTH is 0-based like the picker's
     * month, so it passes through unchanged. untilDateEditText is set by openRepeatDetailsDialog
     * before any click can reach here.
     */
    private void openUntilDateDialog() {
        DatePickerDialog.OnDateSetListener untilDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                untilYear = year;
                // DatePicker months are 0-based, so 1 is added before passing the month to LocalDateTime.of.
                untilMonth = monthOfYear + 1;
                untilDay = dayOfMonth;
                // The ISO text round trip yields the same midnight value that LocalDateTime.of
                // built.
                selectedUntilDate = LocalDateTime.parse(LocalDateTime.of(untilYear, untilMonth, untilDay, 0, 0, 0).toString(), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                // For four-digit years, the first ten characters of the ISO text are the
                // year-month-day part.
                untilDateEditText.setText(selectedUntilDate.toString().substring(0, 10));
            }
        };

        DatePickerDialog untilDateDialog = new DatePickerDialog(mContext,
                untilDateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

        // Days before today are disabled, yet today at midnight can still fall before the schedule
        // start, which gives the empty or negative counts traced in calculateSchedule.
        untilDateDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        untilDateDialog.setTitle(null);
        untilDateDialog.show();
    }

    /**
     * Public entry point that offers the two choices, send once or repeat, as a single-choice
     * list.
     */
    void openScheduleOrRepeatDialog() {
        AlertDialog.Builder repeatSchedulingBuilder = new AlertDialog.Builder(mContext);
        final View dialogTitleView = mContext.getLayoutInflater().inflate(R.layout.repeat_dialog_title, null);
        TextView dialogTitleTextView = dialogTitleView.findViewById(R.id.repeat_dialog_header_tv);
        dialogTitleTextView.setText(R.string.dialog_title_scheduling);
        repeatSchedulingBuilder.setCustomTitle(dialogTitleView);

        final ArrayAdapter<String> scheduleOrRepeatAdapter = new ArrayAdapter<>(mContext,
                android.R.layout.select_dialog_singlechoice);
        scheduleOrRepeatAdapter.add(mContext.getString(R.string.schedule_once));
        scheduleOrRepeatAdapter.add(mContext.getString(R.string.repeat));

        repeatSchedulingBuilder.setNegativeButton(
                mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        repeatSchedulingBuilder.setAdapter(
                scheduleOrRepeatAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = scheduleOrRepeatAdapter.getItem(which);
                        if (strName != null) {
                            switch (strName) {
                                // Items are matched by their literal text, not by position, so
                                // each branch runs only when its resource text equals the literal;
                                // an item matching neither does nothing.
                                case "Repeat":
                                    openRepeatFrequencyDialog();
                                    break;
                                case SCHEDULE_ONCE:
                                    // Builds the one send time from the constructor fields with
                                    // seconds at 0, replaces whatever repeatDates held with it,
                                    // and sends it without any detail dialog.
                                    LocalDateTime scheduleDateTime = LocalDateTime.parse(LocalDateTime.of(scheduleYear, scheduleMonth, scheduleDay,
                                            scheduleHour, scheduleMinute, 0).toString(), DateTimeFormatter.ISO_LOCAL_DATE_TIME);
                                    repeatDates.clear();
                                    repeatDates.add(scheduleDateTime.toString());
                                    mContext.showProgressBar(true);
                                    EvbeRenClient.compose(mPost, mAccountsList, repeatDates, mImagesList).enqueue(mComposeCallback);
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    }
                });
        repeatSchedulingBuilder.show();
    }
}

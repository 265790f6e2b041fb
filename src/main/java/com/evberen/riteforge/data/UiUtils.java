/*
 * Static helpers for screens. They cover bitmap downsampling and circular avatars, collecting ids
 * of the selected accounts from Realm, opening the web login or pricing page, an upgrade dialog,
 * hiding the keyboard, cutting a TextView down to a number of lines in bold, and reading the
 * screen size. In showTwoButtonDialog, the positive button goes through showPricingPage to
 * openLoginPage. getSelectedAccountIds reads from the Realm held by RealmSingleton.
 */
package com.evberen.riteforge.data;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.realm.RealmAccount;
import com.evberen.riteforge.realm.RealmSingleton;

import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class UiUtils {

    /**
     * Needs outWidth and outHeight already filled in, usually by a decode that reads bounds only.
     * Returns 1 if the image already fits. Otherwise it doubles the factor while both half sizes,
     * divided by it, stay at or above the request. For example, 4000x3000 with a request of
     * 1000x750 gives halves of 2000x1500: factor 1 passes, 2 passes (1000≥1000, 750≥750), and 4
     * fails, so the result is 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
                inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Drawable createCircularIcon(Context context, Bitmap bitmap) {
        Bitmap bm;
        // Crops a centred square whose side is the shorter dimension. For example, a 300x200
        // bitmap is cropped from x=50 to a 200x200 square.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            bm = Bitmap.createBitmap(bitmap,
                    bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0,
                    bitmap.getHeight(), bitmap.getHeight());
        } else {
            bm = Bitmap.createBitmap(bitmap, 0,
                    bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                    bitmap.getWidth(), bitmap.getWidth());
        }

        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bm);
        drawable.setCircular(true);
        drawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f);
        drawable.setAntiAlias(true);
        return drawable;
    }

    /**
     * Returns ids of accounts marked selected, sorted by name. A group account adds the member ids
     * from its accounts string instead of its own id, so an id can appear twice if it is selected
     * both alone and inside a group.
     */
    public static List<String> getSelectedAccountIds() {
        RealmResults<RealmAccount> accounts = RealmSingleton.getInstance().getRealm().where(RealmAccount.class)
                .equalTo("selected", true).findAll().sort("name", Sort.ASCENDING);
        List<String> accountIds = new ArrayList<>();
        for (int i = 0; i < accounts.size(); i++) {
            RealmAccount account = accounts.get(i);
            if (account == null)
                continue;
            if (account.realmGet$network().equals("group")) {
                // For example, an accounts string of "a1/b2" adds "a1" and "b2".
                String[] accountIdSuffices = account.realmGet$accounts().split("/");
                accountIds.addAll(Arrays.asList(accountIdSuffices));
            } else {
                accountIds.add(account.realmGet$id());
            }
        }
        return accountIds;
    }

    /**
     * Its signature matches a dialog click listener. The dialog and button arguments are ignored,
     * and the login page opens with the pricing redirect and no flags.
     */
    private static void showPricingPage(Context context, DialogInterface dialogInterface, int i) {
        openLoginPage(context, ":Evberen:Pricing:", 0);
    }

    /**
     * The client id and the redirect are put into the URL as they are, without encoding, and the
     * URL is opened with an ACTION_VIEW intent. Flags of 0 leave the intent's flags as they are.
     */
    public static void openLoginPage(Context context, String redirect, int flags) {
        String url = String.format("https://service.example/api/v1/user/login?client_id=%s&redirect=%s",
                EvbeRenClient.CLIENT_ID, redirect);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (flags != 0)
            intent.setFlags(flags);
        context.startActivity(intent);
    }

    /**
     * Called from ErrorHandlingUtils.showMessage. The left (neutral) button only dismisses the
     * dialog. The right (positive) button always opens the pricing page, whatever its label says.
     */
    static void showTwoButtonDialog(Context context, String message,
                                    String leftText, String rightText) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, leftText,
                (di, i) -> UiUtils.doNothing(di, i));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, rightText,
                (di, i) -> showPricingPage(context, di, i));
        alertDialog.show();
    }

    private static void doNothing(DialogInterface dialogInterface, int i) {
        // Do Nothing
    }

    /**
     * Does nothing if no view has focus. The window token of the focused view is what the input
     * method manager needs to close the keyboard.
     */
    public static void hideKeyboard(AppCompatActivity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void ellipsizeToLines(final TextView textView, final int maxLines, final String ellipsis) {
        // The original text is stored in the tag only on the first call, so later calls do not
        // overwrite it with text that was already cut.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        // Line counts and the Layout are only known after layout, so the cut waits for the next
        // layout pass. The listener removes itself so that it runs only once.
        textView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (textView.getLineCount() > maxLines) {
                            // lineEndIndex is really the start offset of the last allowed line;
                            // end is where that line's visible text ends.
                            int lineEndIndex = textView.getLayout().getLineStart(maxLines - 1);
                            int end = textView.getLayout().getLineVisibleEnd(maxLines - 1);
                            String text;
                            // If the last line is shorter than the ellipsis, the ellipsis goes
                            // after it. Otherwise the tail is cut to make room. For example, with
                            // a line start of 40, an end of 80 and "..." as the ellipsis, the text
                            // becomes characters 0 to 78 plus "...", and end becomes 78.
                            if (end - lineEndIndex < ellipsis.length()) {
                                text = textView.getText().subSequence(0, end) + ellipsis;
                            } else {
                                text = textView.getText().subSequence(0, end - ellipsis.length() + 1) + ellipsis;
                                end = end - ellipsis.length() + 1;
                            }
                            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
                            StyleSpan sb = new StyleSpan(Typeface.BOLD);
                            // Bold covers only the kept text up to end; the ellipsis keeps the
                            // normal style.
                            spannable.setSpan(sb, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            textView.setText(spannable);
                        } else {
                            // Text that already fits is made bold as a whole through the typeface
                            // instead of a span.
                            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                        }
                    }
                });
    }

    /**
     * Returns {width, height} in pixels of the default display, as Display.getSize reports them;
     * system decorations may be left out.
     */
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = Objects.requireNonNull(wm).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return new int[]{size.x, size.y};
    }
}

/*
 * Builds a plain activity with an EditText above a zero-height view and checks the keyboard swap
 * in both directions. KeyboardSwapper gives that view the keyboard height while switching the
 * window to pan mode, then restores zero height and resize mode. The height comes first from the
 * portrait dimension resource. After KeyboardWatcher reports an open keyboard of 321 px, it comes
 * from the "keyboard" shared preferences. The orientation is fixed to portrait through a lambda,
 * so only the portrait value is exercised.
 */
package com.renriro.composer.c;

import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
import static android.view.WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evberen.riteforge.AppTestBase;
import com.evberen.riteforge.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The soft keyboard is swapped for a view of the saved keyboard height, and back. */
public class KeyboardSwapTest extends AppTestBase {

    @Test
    public void swapsKeyboardForSavedHeightAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        EditText editText = new EditText(activity);
        View behind = new View(activity);
        root.addView(editText);
        // Starts at zero height, so a later 0 shows the view collapsed again.
        root.addView(behind, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        activity.setContentView(root);
        OrientationProvider portrait = () -> Configuration.ORIENTATION_PORTRAIT;
        KeyboardSwapper swap = new KeyboardSwapper(activity, portrait, editText, behind);

        swap.showBehindView();
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.intercom_composer_keyboard_portrait_height),
                behind.getLayoutParams().height);
        assertEquals(SOFT_INPUT_ADJUST_PAN, activity.getWindow().getAttributes().softInputMode & SOFT_INPUT_MASK_ADJUST);
        // hideBehindView answers true when it collapsed a shown view. A second call has nothing to
        // hide and answers false.
        assertTrue(swap.hideBehindView());
        assertEquals(0, behind.getLayoutParams().height);
        assertEquals(SOFT_INPUT_ADJUST_RESIZE, activity.getWindow().getAttributes().softInputMode & SOFT_INPUT_MASK_ADJUST);
        assertFalse(swap.hideBehindView());

        // the watcher saves the portrait height when the keyboard opens; the next swap uses it
        new KeyboardWatcher(activity, portrait).onKeyboardChanged(true, 321);
        assertEquals(321, activity.getSharedPreferences("keyboard", Context.MODE_PRIVATE).getInt("keyboard_height_portrait", 0));
        swap.showBehindView();
        assertEquals(321, behind.getLayoutParams().height);
        // A keyboard opening while the view is shown collapses it and brings back resize mode.
        swap.onKeyboardChanged(true, 321);
        assertEquals(0, behind.getLayoutParams().height);
        assertEquals(SOFT_INPUT_ADJUST_RESIZE, activity.getWindow().getAttributes().softInputMode & SOFT_INPUT_MASK_ADJUST);
    }
}

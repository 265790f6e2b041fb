package com.renriro.composer.c;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Swaps the soft keyboard for a view of the same height. The window switches between pan and
 * resize so that only one of the two takes space at a time.
 */
public class a_2 implements c_2 {

	private final d e;
	private final b_2 a;
	private final Window b;
	private final View c;
	private final View d;

	public a_2(Activity activity, d orientationProvider, View editText, View behindKeyboardView) {
		this(new b_2(activity, orientationProvider), orientationProvider, activity.getWindow(), editText, behindKeyboardView);
	}

	/**
	 * Both views must be non-null. The window starts with the keyboard hidden and in resize mode,
	 * and this object registers as the watcher's listener, so keyboard changes arrive through
	 * a(boolean, int).
	 */
	a_2(b_2 keyboardWatcher, d orientationProvider, Window window, View editText, View behindKeyboardView) {
		if (behindKeyboardView == null) {
			throw new IllegalArgumentException("behindKeyboardView can not be null!");
		}
		if (editText == null) {
			throw new IllegalArgumentException("editText can not be null!");
		}
		this.c = editText;
		this.d = behindKeyboardView;
		this.b = window;
		this.b.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.e = orientationProvider;
		this.a = keyboardWatcher;
		this.a.a(this);
	}

	// Whether the view behind the keyboard currently takes up space
	private boolean d() {
		return d.getLayoutParams().height != 0;
	}

	// Gives the behind view the saved keyboard height and hides the keyboard if it is open
	public void a() {
		int orientation = e.a();
		// Pan mode is set before the keyboard is hidden, so the window is not resized while the
		// behind view takes the keyboard's place.
		if (a.a()) {
			d.getLayoutParams().height = a.a(orientation);
			d.requestLayout();
			b.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			if (a.a()) {
				a.a(c);
			}
		} else if (!d()) {
			d.getLayoutParams().height = a.a(orientation);
			d.requestLayout();
			b.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	@Override
	public void a(boolean keyboardOpen, int height) {
		if (keyboardOpen) {
			// Keyboard is visible; set window state to ADJUST_RESIZE and get
			// rid of our behind view
			b.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			if (d()) {
				d.getLayoutParams().height = 0;
				d.requestLayout();
			}
		} else {
			// Keep the window panning while the behind view is shown,
			// otherwise let it resize
			if (d()) {
				b.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			} else {
				b.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}
	}

	// Collapses the behind view; returns whether it was shown
	public boolean b() {
		if (d()) {
			d.getLayoutParams().height = 0;
			d.requestLayout();
			b.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			return true;
		} else {
			return false;
		}
	}

	// Stops watching the keyboard
	public void c() {
		a.b();
	}

}

package com.renriro.composer.c;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Swaps the soft keyboard for a view of the same height. The window switches between pan and
 * resize so that only one of the two takes space at a time.
 */
public class KeyboardSwapper implements KeyboardListener {

	private final OrientationProvider orientationProvider;
	private final KeyboardWatcher keyboardWatcher;
	private final Window window;
	private final View editText;
	private final View behindKeyboardView;

	public KeyboardSwapper(Activity activity, OrientationProvider orientationProvider, View editText, View behindKeyboardView) {
		this(new KeyboardWatcher(activity, orientationProvider), orientationProvider, activity.getWindow(), editText, behindKeyboardView);
	}

	/**
	 * Both views must be non-null. The window starts with the keyboard hidden and in resize mode,
	 * and this object registers as the watcher's listener, so keyboard changes arrive through
	 * onKeyboardChanged(boolean, int).
	 */
	KeyboardSwapper(KeyboardWatcher keyboardWatcher, OrientationProvider orientationProvider, Window window, View editText, View behindKeyboardView) {
		if (behindKeyboardView == null) {
			throw new IllegalArgumentException("behindKeyboardView can not be null!");
		}
		if (editText == null) {
			throw new IllegalArgumentException("editText can not be null!");
		}
		this.editText = editText;
		this.behindKeyboardView = behindKeyboardView;
		this.window = window;
		this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.orientationProvider = orientationProvider;
		this.keyboardWatcher = keyboardWatcher;
		this.keyboardWatcher.setListener(this);
	}

	// Whether the view behind the keyboard currently takes up space
	private boolean isBehindViewShown() {
		return behindKeyboardView.getLayoutParams().height != 0;
	}

	// Gives the behind view the saved keyboard height and hides the keyboard if it is open
	public void showBehindView() {
		int orientation = orientationProvider.getOrientation();
		// Pan mode is set before the keyboard is hidden, so the window is not resized while the
		// behind view takes the keyboard's place.
		if (keyboardWatcher.isKeyboardOpen()) {
			behindKeyboardView.getLayoutParams().height = keyboardWatcher.getSavedKeyboardHeight(orientation);
			behindKeyboardView.requestLayout();
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			if (keyboardWatcher.isKeyboardOpen()) {
				keyboardWatcher.hideKeyboard(editText);
			}
		} else if (!isBehindViewShown()) {
			behindKeyboardView.getLayoutParams().height = keyboardWatcher.getSavedKeyboardHeight(orientation);
			behindKeyboardView.requestLayout();
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	@Override
	public void onKeyboardChanged(boolean keyboardOpen, int height) {
		if (keyboardOpen) {
			// Keyboard is visible; set window state to ADJUST_RESIZE and get
			// rid of our behind view
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			if (isBehindViewShown()) {
				behindKeyboardView.getLayoutParams().height = 0;
				behindKeyboardView.requestLayout();
			}
		} else {
			// Keep the window panning while the behind view is shown,
			// otherwise let it resize
			if (isBehindViewShown()) {
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			} else {
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}
	}

	// Collapses the behind view; returns whether it was shown
	public boolean hideBehindView() {
		if (isBehindViewShown()) {
			behindKeyboardView.getLayoutParams().height = 0;
			behindKeyboardView.requestLayout();
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			return true;
		} else {
			return false;
		}
	}

	// Stops watching the keyboard
	public void stopWatching() {
		keyboardWatcher.stopWatching();
	}

}

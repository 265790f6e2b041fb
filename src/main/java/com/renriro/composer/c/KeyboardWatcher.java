/*
 * Tracks whether the soft keyboard is open by measuring, on every global layout of the window, how
 * much of the root view the visible display frame leaves uncovered. When openness or orientation
 * has changed since the last report, it stores the portrait keyboard height in the "keyboard"
 * preferences and forwards the change to an optional listener. The stored height, with a resource
 * default, is read back through getSavedKeyboardHeight. stopWatching must be called to unregister
 * the layout listener.
 */
package com.renriro.composer.c;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.evberen.riteforge.R;

class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener, KeyboardListener {

	private final SharedPreferences preferences;
	private final Window window;
	private final WindowManager windowManager;
	private final InputMethodManager inputMethodManager;
	private final OrientationProvider orientationProvider;

	/**
	 * Optional; while null, changes only update the saved height.
	 */
	private KeyboardListener listener;

	// Keyboard visibility at the last reported change
	boolean keyboardOpen;
	// Orientation at the last reported change
	int orientation;

	KeyboardWatcher(Activity activity, OrientationProvider orientationProvider) {
		this(activity.getWindow(), (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE), (InputMethodManager) activity.getSystemService(
			Context.INPUT_METHOD_SERVICE), activity.getSharedPreferences("keyboard", Context.MODE_PRIVATE), orientationProvider);
	}

	KeyboardWatcher(Window window, WindowManager windowManager, InputMethodManager inputMethodManager, SharedPreferences preferences,
	                OrientationProvider orientationProvider) {
		this.window = window;
		this.windowManager = windowManager;
		this.inputMethodManager = inputMethodManager;
		this.preferences = preferences;
		this.orientationProvider = orientationProvider;
		// This stays registered until stopWatching() is called.
		window.getDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	// Current keyboard height in pixels
	private int getKeyboardHeight() {
		View decor = window.getDecorView();
		Rect r = new Rect();
		decor.getWindowVisibleDisplayFrame(r);
		/*
		 * Subtract the bottom from the root view height. On API 18 and above (JellyBean), we also have to deduct the navigation bar
		 */
		int actualHeight = decor.getRootView().getHeight() - r.bottom;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			actualHeight -= getNavigationBarHeight();
		}
		return actualHeight;
	}

	// Navigation bar height in pixels
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private int getNavigationBarHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();

		display.getMetrics(metrics);
		int usableHeight = metrics.heightPixels;
		display.getRealMetrics(metrics);
		int realHeight = metrics.heightPixels;
		// Real height includes system decorations that usable height excludes, e.g. 1920 real and
		// 1794 usable give 126; equal or smaller real height gives 0.
		if (realHeight > usableHeight) {
			return realHeight - usableHeight;
		} else {
			return 0;
		}
	}

	// Saved keyboard height for the given orientation
	int getSavedKeyboardHeight(int orientation) {
		Resources res = window.getContext()
			.getResources();
		// Only the portrait height is persisted; landscape always comes from the resource
		// dimension, and portrait falls back to its resource default until a height is saved.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			int def = res.getDimensionPixelSize(R.dimen.intercom_composer_keyboard_portrait_height);
			return preferences.getInt("keyboard_height_portrait", def);
		}
		return res.getDimensionPixelSize(R.dimen.intercom_composer_keyboard_landscape_height);
	}

	// Hides the soft keyboard
	void hideKeyboard(View editText) {
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	void setListener(KeyboardListener listener) {
		this.listener = listener;
	}

	@Override
	public void onKeyboardChanged(boolean keyboardOpen, int height) {
		// update saved keyboard height if needed
		if (keyboardOpen && orientationProvider.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			preferences.edit()
				.putInt("keyboard_height_portrait", height)
				.apply();
		}
	}

	// Whether the keyboard is currently open
	boolean isKeyboardOpen() {
		// Measures afresh instead of reading the keyboardOpen field, so the result can differ from
		// the last reported state.
		return getKeyboardHeight() > 0;
	}

	// Removes the layout listener
	void stopWatching() {
		if (window != null) {
			ViewTreeObserver observer = window.getDecorView()
				.getRootView()
				.getViewTreeObserver();
			// removeOnGlobalLayoutListener exists only from API 16; older versions use the
			// deprecated name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				observer.removeOnGlobalLayoutListener(this);
			} else {
				observer.removeGlobalOnLayoutListener(this);
			}
		}
	}

	@Override
	public void onGlobalLayout() {
		int height = getKeyboardHeight();
		boolean keyboardOpen = height > 0;
		final int orientation = orientationProvider.getOrientation();

		// Height changes while the keyboard stays open in the same orientation are not reported.
		// Because the fields start as false and 0, the first layout reports a change unless the
		// keyboard is closed and the provider returns 0.
		if (keyboardOpen != this.keyboardOpen || orientation != this.orientation) {
			this.keyboardOpen = keyboardOpen;
			this.orientation = orientation;
			// The height is saved before the listener hears of the change.
			onKeyboardChanged(keyboardOpen, height);
			if (listener != null) {
				listener.onKeyboardChanged(keyboardOpen, height);
			}
		}
	}

}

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

/**
 * Watches layouts of the decor root view. It reports only when keyboard visibility or orientation
 * changes, and saves the portrait keyboard height before passing the change on.
 */
class b_2 implements ViewTreeObserver.OnGlobalLayoutListener, c_2 {

	private final SharedPreferences f;
	private final Window c;
	private final WindowManager d;
	private final InputMethodManager e;
	private final d g_3;

	private c_2 h;

	// Keyboard visibility at the last reported change
	boolean a;
	// Orientation at the last reported change
	int b;

	b_2(Activity activity, d orientationProvider) {
		this(activity.getWindow(), (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE), (InputMethodManager) activity.getSystemService(
			Context.INPUT_METHOD_SERVICE), activity.getSharedPreferences("keyboard", Context.MODE_PRIVATE), orientationProvider);
	}

	b_2(Window window, WindowManager windowManager, InputMethodManager inputMethodManager, SharedPreferences preferences,
	                d orientationProvider) {
		this.c = window;
		this.d = windowManager;
		this.e = inputMethodManager;
		this.f = preferences;
		this.g_3 = orientationProvider;
		// This stays registered until b() is called.
		window.getDecorView().getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	// Current keyboard height in pixels
	private int c() {
		View decor = c.getDecorView();
		Rect r = new Rect();
		decor.getWindowVisibleDisplayFrame(r);
		/*
		 * Subtract the bottom from the root view height. On API 18 and above (JellyBean), we also have to deduct the navigation bar
		 */
		int actualHeight = decor.getRootView().getHeight() - r.bottom;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			actualHeight -= d();
		}
		return actualHeight;
	}

	// Navigation bar height in pixels
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private int d() {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = d.getDefaultDisplay();

		display.getMetrics(metrics);
		// getMetrics leaves out system decorations and getRealMetrics covers the whole display.
		// The difference is taken as the navigation bar, and it is 0 when real is not larger.
		int usableHeight = metrics.heightPixels;
		display.getRealMetrics(metrics);
		int realHeight = metrics.heightPixels;
		if (realHeight > usableHeight) {
			return realHeight - usableHeight;
		} else {
			return 0;
		}
	}

	// Saved keyboard height for the given orientation
	int a(int orientation) {
		Resources res = c.getContext()
			.getResources();
		// Only the portrait height is ever stored, and it falls back to the resource value until
		// the keyboard has opened in portrait. Landscape always uses the resource value.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			int def = res.getDimensionPixelSize(R.dimen.intercom_composer_keyboard_portrait_height);
			return f.getInt("keyboard_height_portrait", def);
		}
		return res.getDimensionPixelSize(R.dimen.intercom_composer_keyboard_landscape_height);
	}

	// Hides the soft keyboard
	void a(View editText) {
		e.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	void a(c_2 listener) {
		this.h = listener;
	}

	@Override
	public void a(boolean keyboardOpen, int height) {
		// update saved keyboard height if needed
		if (keyboardOpen && g_3.a() == Configuration.ORIENTATION_PORTRAIT) {
			f.edit()
				.putInt("keyboard_height_portrait", height)
				.apply();
		}
	}

	// Whether the keyboard is currently open
	boolean a() {
		// Only a positive height counts as open. Zero or a negative result counts as closed.
		return c() > 0;
	}

	// Removes the layout listener
	void b() {
		if (c != null) {
			ViewTreeObserver observer = c.getDecorView()
				.getRootView()
				.getViewTreeObserver();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				observer.removeOnGlobalLayoutListener(this);
			} else {
				observer.removeGlobalOnLayoutListener(this);
			}
		}
	}

	@Override
	public void onGlobalLayout() {
		int height = c();
		boolean keyboardOpen = height > 0;
		final int orientation = g_3.a();

		// The fields start at false and 0, so the first layout reports a change unless the
		// keyboard is closed and the orientation reads 0.
		if (keyboardOpen != this.a || orientation != this.b) {
			this.a = keyboardOpen;
			this.b = orientation;
			// This object's own handler runs before the listener, so the height is already saved
			// when the listener hears of the change.
			a(keyboardOpen, height);
			if (h != null) {
				h.a(keyboardOpen, height);
			}
		}
	}

}

package com.renriro.composer.c;

/**
 * Hears of keyboard changes: whether the keyboard is open and its height in pixels.
 */
interface KeyboardListener {

	void onKeyboardChanged(boolean keyboardOpen, int height);
}

package com.renriro.composer.c;

/**
 * Hears of keyboard changes: whether the keyboard is open and its height in pixels.
 */
interface c_2 {

	void a(boolean keyboardOpen, int height);
}

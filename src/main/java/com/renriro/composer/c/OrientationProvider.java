package com.renriro.composer.c;

/**
 * Gives the current screen orientation, as a Configuration.ORIENTATION_* value.
 */
public interface OrientationProvider {

	int getOrientation();
}

/*
 * Passes each event number straight to the native nativeAddEvent on the caller's thread; the
 * activity is only stored.
 */
package com.zf;

import android.app.Activity;

/**
 * Hands the game's events to the engine.
 */
public class ZEventDispatcher {

	protected Activity activity;

	public ZEventDispatcher(Activity activity) {
		this.activity = activity;
	}

	public void addEvent(int event) {
		nativeAddEvent(event);
	}

	public native void nativeAddEvent(int event);
}

/*
 * Stores the activity given at construction in a protected field, nothing more.
 */
package com.zf;

import android.app.Activity;

/**
 * An engine service: the engine calls it through ZJNIManager.
 */
public class ZVideoPlayer {

	protected Activity activity;

	public ZVideoPlayer(Activity activity) {
		this.activity = activity;
	}
}

/*
 * Stores the activity given at construction in a protected field, nothing more.
 */
package com.zf;

import android.app.Activity;

/**
 * An engine service: the engine calls it through ZJNIManager.
 */
public class ZSystemInfo {

	protected Activity activity;

	public ZSystemInfo(Activity activity) {
		this.activity = activity;
	}
}

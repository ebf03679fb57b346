/*
 * Stores the activity given at construction in a protected field; it has no other behavior.
 */
package com.zf;

import android.app.Activity;

/**
 * An engine service: the engine calls it through ZJNIManager.
 */
public class ZActivities {

	protected Activity activity;

	public ZActivities(Activity activity) {
		this.activity = activity;
	}
}

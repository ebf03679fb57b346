/*
 * Stores the activity given at construction in a protected field; it schedules nothing itself.
 */
package com.zf.pushes;

import android.app.Activity;

/**
 * An engine service: the engine schedules local pushes through it.
 */
public class ZPushesLocalScheduler {

	protected Activity activity;

	public ZPushesLocalScheduler(Activity activity) {
		this.activity = activity;
	}
}

/*
 * Stores the activity, system info and preferences it was given. Its onStart and onStop hooks and
 * its ZLifecycle callbacks are empty, so calling them in any order has no effect.
 */
package com.zf;

import android.app.Activity;

/**
 * The engine's analytics service; it follows the activity's start and stop.
 */
public class ZAnalytics implements ZLifecycle {

	protected Activity activity;
	protected ZSystemInfo systemInfo;
	protected ZPreferences prefs;

	public ZAnalytics(Activity activity, ZSystemInfo systemInfo, ZPreferences prefs) {
		this.activity = activity;
		this.systemInfo = systemInfo;
		this.prefs = prefs;
	}

	public void onStart() {
	}

	public void onStop() {
	}

	@Override
	public void zOnDestroy() {
	}

	@Override
	public void zOnResume() {
	}

	@Override
	public void zOnPause() {
	}
}

/*
 * Keeps the activity and the ZView it was built with in protected fields, and does nothing else.
 */
package com.zf;

import android.app.Activity;

/**
 * An engine service: the engine calls it through ZJNIManager.
 */
public class ZReviewRequest {

	protected Activity activity;
	protected ZView view;

	public ZReviewRequest(Activity activity, ZView view) {
		this.activity = activity;
		this.view = view;
	}
}

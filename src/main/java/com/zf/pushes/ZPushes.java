/*
 * Implements ZLifecycle with empty callbacks, so destroy, resume and pause have no effect.
 */
package com.zf.pushes;

import com.zf.ZLifecycle;

/**
 * The engine's push service; it follows the activity's lifecycle.
 */
public class ZPushes implements ZLifecycle {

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

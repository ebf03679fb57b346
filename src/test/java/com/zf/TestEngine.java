/*
 * Static helpers the tests use as the engine: start runs the activity's full Robolectric setup and
 * then gives it window focus, get and view reach the activity's view and its jniManager registry
 * by key, and waitForGlThread keeps a test in step with the GL thread.
 */
package com.zf;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Acts as the engine in tests: starts the game's activity and reaches its services.
 */
public class TestEngine {

	public static ActivityController<ZActivity> start() {
		ActivityController<ZActivity> controller = Robolectric.buildActivity(ZActivity.class).setup();
		// Focus matters because the renderer resumes only once the activity is both resumed and
		// focused, as ZActivityTest checks.
		controller.windowFocusChanged(true);
		return controller;
	}

	public static Object get(ZActivity activity, String key) {
		return activity.view.jniManager.get(key);
	}

	public static ZView view(ZActivity activity) {
		return activity.view;
	}

	/**
	 * Returns once the GL thread has run every event queued before this call.
	 */
	public static void waitForGlThread(ZActivity activity) throws InterruptedException {
		final CountDownLatch latch = new CountDownLatch(1);
		activity.view.queueEvent(new Runnable() {
			@Override
			public void run() {
				latch.countDown();
			}
		});
		assertTrue("GL thread", latch.await(10, TimeUnit.SECONDS));
	}
}

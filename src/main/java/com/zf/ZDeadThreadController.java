/*
 * Logs the dying thread's name and the throwable under its tag; the throwable is not rethrown or
 * passed to any other handler.
 */
package com.zf;

import com.zf.utils.ZLog;

/**
 * The process-wide uncaught-exception handler: logs the exception that ended a thread.
 */
public class ZDeadThreadController implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ZDeadThreadController";

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		ZLog.e(TAG, "Thread " + thread.getName() + " died", e);
	}
}

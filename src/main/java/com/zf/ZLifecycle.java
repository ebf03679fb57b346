/*
 * Declares the destroy, resume and pause callbacks that such a service implements.
 */
package com.zf;

/**
 * A service that follows the activity's lifecycle through ZView.
 */
public interface ZLifecycle {

	public void zOnDestroy();

	public void zOnResume();

	public void zOnPause();
}

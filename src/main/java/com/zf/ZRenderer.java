/*
 * Forwards each GLSurfaceView renderer callback, along with touch and sensor input, to a native
 * method that receives the same data. The class keeps no state beyond assetManager.
 */
package com.zf;

import android.content.res.AssetManager;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL surface, each frame, input and the activity's state to the engine.
 */
public class ZRenderer implements GLSurfaceView.Renderer {

	/**
	 * Set by ZView.setRenderer before the GL thread starts; the engine reads its assets through it.
	 */
	public AssetManager assetManager;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// GLSurfaceView calls the three renderer methods on its GL thread. gl and config are not
		// passed on.
		nativeOnSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Called again on every size change, such as a rotation, with the new size in pixels.
		nativeOnSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeOnDrawFrame();
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The native result is returned unchanged, so native code decides whether the touch is
		// consumed.
		return nativeOnTouchEvent(event);
	}

	public void onSensorChanged(SensorEvent event, int sensorType) {
		// The sensor type comes first, then the event's values array exactly as the framework
		// delivered it; for the accelerometer these are the x, y and z readings.
		nativeOnSensorChanged(sensorType, event.values);
	}

	public native void nativeOnSurfaceCreated();

	public native void nativeOnSurfaceChanged(int width, int height);

	public native void nativeOnDrawFrame();

	public native boolean nativeOnTouchEvent(MotionEvent event);

	public native void nativeOnSensorChanged(int sensorType, float[] values);

	/**
	 * These lifecycle and state methods are only declared here; none of the renderer callbacks
	 * above calls them.
	 */
	public native void nativeOnPause();

	public native void nativeOnResume();

	public native boolean nativeBackPressed();

	public native void nativeOnDestroy();

	public native void nativeMenuPressed();

	public native void nativeSaveState(Bundle outState);

	public native void nativeRestoreState(Bundle savedInstanceState);
}

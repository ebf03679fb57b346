/*
 * Builds a RelativeLayout holding a ZView whose renderer is a new ZRenderer. It forwards lifecycle
 * steps, activity results, back and menu keys, saved state and accelerometer readings to that
 * view. The accelerometer is registered only between onResume and onPause, so readings reach the
 * view only while the activity is in front.
 */
package com.zf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * The game's activity: shows the ZView and hands it the activity's callbacks. Window focus and
 * touches reach the view from the window itself.
 */
public class ZActivity extends FragmentActivity implements SensorEventListener {

	protected ZView view;
	protected SensorManager sensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout layout = new RelativeLayout(this);
		// The anonymous subclass's instance initializer runs inside the constructor, so the
		// renderer is in place before the view is added to the layout.
		this.view = new ZView(this, layout) {
			{
				this.renderer = new ZRenderer();
				setRenderer(this.renderer);
			}
		};
		layout.addView(this.view);
		setContentView(layout);

		// Kept for onResume and onPause, which register and unregister this activity as the
		// listener.
		this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The view starts after super.onStart and stops before super.onStop, so it only runs while
		// the activity is started.
		this.view.onStart();
	}

	@Override
	protected void onStop() {
		this.view.onStop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.view.onResume();
		Sensor accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Devices without an accelerometer return null; no listener is registered then and
		// onSensorChanged never runs.
		if (accelerometer != null) {
			this.sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	protected void onPause() {
		// Unregistered first, so no reading reaches the view after it has paused.
		this.sensorManager.unregisterListener(this);
		this.view.onPause();
		// Runs after the view pauses and before super.onPause.
		this.view.finishJobs();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		this.view.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.view.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key never finishes the activity here; the view decides
		// what it does.
		this.view.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.view.onMenuPressed();
			// The menu key is consumed; every other key gets the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.view.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.view.restoreState(savedInstanceState);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		this.view.onSensorChanged(event, event.sensor.getType());
	}

	/**
	 * Accuracy changes are ignored; only readings are forwarded.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

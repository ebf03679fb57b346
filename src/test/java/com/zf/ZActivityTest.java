/*
 * Runs ZActivity under Robolectric with the engine's native entry points, the file storage flush
 * and the analytics and game services' start and stop replaced by recorders, then checks through
 * the shared events list which calls arrive, in what order and on which thread. Each test begins
 * with cleared events and a freshly started, focused activity, and afterwards resets
 * AdMarvelLifecycle's static flags so no test sees another's ad state. Listener objects join the
 * view's lifecycle or activity-result lists to show how those lists are walked.
 */
package com.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zf.ads.AdMarvelLifecycle;
import com.zf.billing.google.ZGoogleBillingManager;
import com.zf.cloudstorage.ZFileStorage;
import com.zf.socialgamingnetwork.ZGooglePlayServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jni.bridge.PreferencesBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * The start: the game's activity under Robolectric, with the engine's calls recorded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ZActivityTest.Renderer.class, ZActivityTest.View.class, ZActivityTest.Dispatcher.class,
		ZActivityTest.FileStorage.class, ZActivityTest.Analytics.class, ZActivityTest.PlayServices.class })
public class ZActivityTest {

	// Synchronized because both the main thread and the GL thread add to it; tests compare it with
	// exact lists, so its order is the order the calls happened.
	static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	// What the recorded back press returns to the activity; it is static so the shadow can read
	// it, and start resets it to false, which lets back finish the activity.
	static boolean backHandled;

	// Appends "@gl" for calls made on a thread whose name starts with GLThread, so "resume@gl"
	// means the engine resumed on the GL thread while a bare "touch" arrived on another thread.
	static void record(String event) {
		events.add(event + (Thread.currentThread().getName().startsWith("GLThread") ? "@gl" : ""));
	}

	// Replaces ZRenderer's engine entry points so each call only records its name, plus the sensor
	// type and first value or the bundle's "k" string where a test must tell calls apart.
	@Implements(ZRenderer.class)
	public static class Renderer {
		@Implementation public void nativeOnPause() { record("pause"); }
		@Implementation public void nativeOnResume() { record("resume"); }
		@Implementation public void nativeOnDestroy() { record("destroy"); }
		@Implementation public void nativeMenuPressed() { record("menu"); }
		@Implementation public boolean nativeBackPressed() { record("back"); return backHandled; }
		@Implementation public boolean nativeOnTouchEvent(MotionEvent e) { record("touch"); return true; }
		@Implementation public void nativeOnSensorChanged(int type, float[] values) { record("sensor" + type + ":" + values[0]); }
		@Implementation public void nativeSaveState(Bundle b) { record("save" + b.getString("k")); }
		@Implementation public void nativeRestoreState(Bundle b) { record("restore" + b.getString("k")); }
	}

	@Implements(ZView.class)
	public static class View extends org.robolectric.shadows.ShadowGLSurfaceView {
		@Implementation public void nativeInitAdMarvelAds() { record("initAds"); }
	}

	@Implements(ZEventDispatcher.class)
	public static class Dispatcher {
		@Implementation public void nativeAddEvent(int event) { record("event" + event); }
	}

	@Implements(ZFileStorage.class)
	public static class FileStorage {
		@Implementation public void nativeFlush() { record("flush"); }
	}

	@Implements(ZAnalytics.class)
	public static class Analytics {
		@Implementation public void onStart() { record("analyticsStart"); }
		@Implementation public void onStop() { record("analyticsStop"); }
	}

	@Implements(ZGooglePlayServices.class)
	public static class PlayServices {
		@Implementation public void onStart() { record("gamesStart"); }
		@Implementation public void onStop() { record("gamesStop"); }
	}

	// Records lifecycle calls and activity results under its name and answers onActivityResult
	// with consumes, so a test can build a chain in which one listener stops the rest.
	class Listener implements ZLifecycle, ZOnActivityResultListener {
		final String name;
		final boolean consumes;

		Listener(String name, boolean consumes) {
			this.name = name;
			this.consumes = consumes;
		}

		public void zOnDestroy() { record(name + "Destroy"); }
		public void zOnResume() { record(name + "Resume"); }
		public void zOnPause() { record(name + "Pause"); }

		public boolean onActivityResult(int request, int result, Intent data) {
			record(name + request);
			return consumes;
		}
	}

	ActivityController<ZActivity> controller;
	ZActivity activity;

	@Before
	public void start() {
		// Static state outlives each test, so both events and backHandled are reset before the
		// activity starts.
		events.clear();
		backHandled = false;
		controller = TestEngine.start();
		activity = controller.get();
	}

	@After
	public void resetAds() {
		// AdMarvelLifecycle keeps its flags for the process; each test starts as a new process would.
		ReflectionHelpers.setStaticField(AdMarvelLifecycle.class, "isDisabled", false);
		ReflectionHelpers.setStaticField(AdMarvelLifecycle.class, "isInitialized", false);
	}

	// Every key the engine looks up must be registered after setup, ads must have been
	// initialised, and the renderer must hold the activity's own asset manager.
	@Test
	public void startRegistersEveryServiceAndInitialisesAds() {
		for (String key : new String[] { "loader", "eventDispatcher", "soundPlayer", "videoPlayer", "activities",
				"systemInfo", "preferences", "saveManager", "analytics", "fontGeneratorFactory", "gameNetwork", "billing",
				"adBanner", "adInterstitial", "reviewRequest", "pushLocalScheduler", "admarvel" }) {
			assertNotNull(key, TestEngine.get(activity, key));
		}
		assertTrue(events.contains("initAds"));
		assertSame(activity.getAssets(), activity.view.renderer.assetManager);
	}

	// The disabled flag is written before the second activity's setup, which must still register
	// the interstitial and leave AdMarvelLifecycle reporting disabled.
	@Test
	public void startCompletesWithAdsDisabled() {
		RuntimeEnvironment.getApplication().getSharedPreferences("tmpl", Context.MODE_PRIVATE).edit()
				.putBoolean("PREFS_AD_DISABLED", true).commit();
		ZActivity disabled = Robolectric.buildActivity(ZActivity.class).setup().get();
		assertNotNull(TestEngine.get(disabled, "adInterstitial"));
		assertTrue(AdMarvelLifecycle.isDisabled());
	}

	@Test
	public void rendererRunsOnlyWhenResumedAndFocused() throws Exception {
		activity.view.lifecycle.add(new Listener("listener", false));
		TestEngine.waitForGlThread(activity);
		// Of the start-up calls, only the renderer's resume on the GL thread may follow
		// gamesStart; the listener joined after setup, so its resume is absent.
		assertEquals(Collections.singletonList("resume@gl"), events.subList(events.indexOf("gamesStart") + 1, events.size()));
		events.clear();

		// Pausing the activity pauses the listener and flushes storage but, while focus is still
		// held, gives the renderer no pause.
		controller.pause();
		TestEngine.waitForGlThread(activity);
		assertEquals(List.of("listenerPause", "flush"), events);
		// Each focus loss pauses the renderer on the GL thread and regaining focus while paused
		// does not resume it, so this sequence yields two pause@gl; resume alone reaches only the
		// listener, and the renderer resumes once focus returns.
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		controller.windowFocusChanged(false);
		TestEngine.waitForGlThread(activity);
		controller.resume();
		controller.windowFocusChanged(true);
		TestEngine.waitForGlThread(activity);
		// The list still holds the earlier listenerPause and flush; dropping that flush leaves the
		// calls whose order is checked.
		events.remove("flush");
		assertEquals(List.of("listenerPause", "pause@gl", "pause@gl", "listenerResume", "resume@gl"), events);
	}

	@Test
	public void startStopAndDestroyReachTheServicesAndTheEngine() {
		activity.view.lifecycle.add(new Listener("listener", false));
		// Stopping must reach both the analytics and the game services.
		controller.pause().stop();
		assertTrue(events.containsAll(List.of("analyticsStop", "gamesStop")));
		events.clear();
		// Restarting calls analytics and then games, and nothing else.
		controller.start();
		assertEquals(List.of("analyticsStart", "gamesStart"), events);
		// Destroy reaches the lifecycle listener and the engine, the latter on the GL thread.
		controller.destroy();
		assertTrue(events.containsAll(List.of("listenerDestroy", "destroy@gl")));
	}

	@Test
	public void inputReachesTheEngine() throws Exception {
		// Back and menu reach the engine on the GL thread while touch and queued events are
		// recorded off it; back returning false here finishes the activity.
		activity.onBackPressed();
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 2, 0));
		activity.view.addEvent(7);
		TestEngine.waitForGlThread(activity);
		assertTrue(events.containsAll(List.of("back@gl", "menu@gl", "touch", "event7")));
		assertTrue(activity.isFinishing());

		controller.pause();
		// The accelerometer is added while paused and the event is sent after resume; the engine
		// receives the sensor type and first value, "sensor1:9.5", without the GL marker.
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		controller.resume();
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 9.5f, 0, 0 }).build());
		assertTrue(events.contains("sensor" + Sensor.TYPE_ACCELEROMETER + ":9.5"));
	}

	@Test
	public void backHandledByTheEngineKeepsTheActivity() throws Exception {
		// When the engine consumes back, the activity keeps running.
		backHandled = true;
		activity.onBackPressed();
		TestEngine.waitForGlThread(activity);
		assertTrue(events.contains("back@gl"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void stateGoesToTheEngineAndPauseFlushes() throws Exception {
		Bundle state = new Bundle();
		state.putString("k", "1");
		// Save and restore hand the same bundle to the engine, so each records the "k" value 1.
		controller.saveInstanceState(state).restoreInstanceState(state);
		assertTrue(events.containsAll(List.of("save1", "restore1")));

		((PreferencesBridge) TestEngine.get(activity, "preferences")).setIntForKey("PREFS_LAST_SCORE", 42, false);
		Context app = RuntimeEnvironment.getApplication();
		// The score was set with commit false, so the "tmpl" preferences still read 0; pause
		// writes 42 and flushes file storage.
		assertEquals(0, app.getSharedPreferences("tmpl", Context.MODE_PRIVATE).getInt("PREFS_LAST_SCORE", 0));
		controller.pause();
		assertEquals(42, app.getSharedPreferences("tmpl", Context.MODE_PRIVATE).getInt("PREFS_LAST_SCORE", 0));
		assertTrue(events.contains("flush"));
	}

	@Test
	public void activityResultsGoInOrderUntilOneConsumes() {
		List<ZOnActivityResultListener> listeners = activity.view.onActivityResultListeners;
		// By default the game network answers first and Google billing second.
		assertSame(TestEngine.get(activity, "gameNetwork"), listeners.get(0));
		assertTrue(listeners.get(1) instanceof ZGoogleBillingManager);

		// The chain is replaced to show that results go in order and stop at the first listener
		// returning true: first declines, second consumes, third is never asked.
		listeners.clear();
		listeners.add(new Listener("first", false));
		listeners.add(new Listener("second", true));
		listeners.add(new Listener("third", true));
		activity.onActivityResult(5, 0, null);
		assertEquals(List.of("first5", "second5"), events.subList(events.size() - 2, events.size()));
		assertFalse(events.contains("third5"));
	}

	@Test
	public void intentInterpreterWithoutWidgetAccessorDoesNothing() {
		// Passes if setting an interpreter with no widget accessor throws nothing.
		activity.view.setIntentInterpreter(new AbstractIntentInterpreter() {
		});
	}
}

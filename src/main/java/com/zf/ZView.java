/*
 * Builds the OpenGL ES 2 surface for the native game and the Java services it calls. The
 * constructor creates each service and registers it in a ZJNIManager under a string key, so other
 * code can fetch it by that key. It also lists the services that need activity lifecycle calls or
 * activity results. The activity's lifecycle, input and back/menu events are passed through here.
 * Most calls into the native renderer are queued onto the GL thread with queueEvent. The renderer
 * is resumed only when the view is both resumed and focused, and paused only when it is neither.
 */
package com.zf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import jni.bridge.BillingManagerBridge;
import jni.bridge.PreferencesBridge;

import com.admarvel.android.ads.AdMarvelUtils;
import com.zf.ads.AdMarvelLifecycle;
import com.zf.ads.admarvel.AdMarvelBannerController;
import com.zf.ads.admarvel.AdMarvelNativeBanner;
import com.zf.ads.interstitial.AdMarvelDailyGiftInterstitial;
import com.zf.ads.interstitial.AdMarvelInterstitial;
import com.zf.ads.interstitial.AdMarvelSponsorshipInterstitial;
import com.zf.ads.interstitial.AdMarvelStaticInterstitial;
import com.zf.ads.interstitial.AdMarvelVideoInterstitial;
import com.zf.ads.interstitial.CycleSwitchInterstitial;
import com.zf.billing.ZBillingManager;
import com.zf.billing.google.ZGoogleBillingManager;
import com.zf.cloudstorage.ZCloudStorage;
import com.zf.cloudstorage.ZFileStorage;
import com.zf.font.ZFontGeneratorFactory;
import com.zf.pushes.ZPushes;
import com.zf.pushes.ZPushesLocalScheduler;
import com.zf.socialgamingnetwork.ZGooglePlayServices;
import com.zf.socialgamingnetwork.ZSocialGamingNetwork;

import java.util.ArrayList;

public abstract class ZView extends GLSurfaceView {
	
	/**
	 * String keys used with jniManager.put in the constructor and jniManager.get in the methods
	 * below; a put and a get must use the same key to find the same service.
	 */
	public final static String LoaderJNIKey = "loader";
	public final static String EventDispatcherJNIKey = "eventDispatcher";
	public final static String GameNetworkJNIKey = "gameNetwork";
	public final static String KeyboardManagerJNIKey = "keyboardManager";
	public final static String SoundPlayerJNIKey = "soundPlayer";
	public final static String SaveManagerJNIKey = "saveManager";
	public final static String AnalyticsJNIKey = "analytics";
	public final static String BillingManagerJNIKey = "billing";
	public final static String WidgetAccessorJNIKey = "widgetAccessor";
	public final static String AdBannerJNIKey = "adBanner";
	public final static String AdInterstitialJNIKey = "adInterstitial";
	public final static String AdmarvelJNIKey = "admarvel";
	public final static String PushManagerJNIKey = "pushManager";
	public final static String SystemInfoJNIKey = "systemInfo";
	public final static String FacebookJNIKey = "facebook";
	
	public final static String FontGeneratorFactoryJNIKey = "fontGeneratorFactory";
	
	public final static String ActivitiesJNIKey = "activities";
	public final static String VideoPlayerJNIKey = "videoPlayer";
	public final static String CloudplayerJNIKey = "cloudVideoPlayer";
	public final static String YoutubeServiceJNIKey = "youtubeService";
	public final static String PreferencesJNIKey = "preferences";
	public final static String RewardsJNIKey = "rewards";
	public final static String virtualCurrencyManagerJNIKey = "virtualCurrencyManager";
	public final static String ReviewRequestJNIKey = "reviewRequest";
	public final static String HelpshiftJNIKey = "helpshift";
	public final static String pushesGCMJNIKey = "pushesGCM";
	public final static String PushLocalScheduler = "pushLocalScheduler";
	

	protected FragmentActivity activity;

	protected ZRenderer renderer;
	protected ZJNIManager jniManager;
	protected ZSocialGamingNetwork gameNetwork;
	protected ZAnalytics analytics;
	protected ZBillingManager billingManager;
	protected ZFontGeneratorFactory fontGeneratorFactory;
	
	private ZPhoneStateListener phoneStateListener;
	private ZPreferences prefs;
	private ZGooglePlayServices playServices;
	private AdMarvelNativeBanner admarvel;
	
	private AdMarvelBannerController adMarvelRegularBanner;

	/**
	 * The two flags work together: resumeRenderer runs only when both are true, and pauseRenderer
	 * only when both are false.
	 */
	private boolean focused = false;
	private boolean resumed = false;
	

	/**
	 * Filled in registration order: pushes, play services, analytics, billing, then the AdMarvel
	 * lifecycle. onPause, onResume and onDestroy call every entry in that order.
	 */
	protected ArrayList<ZLifecycle> lifecycle = new ArrayList<ZLifecycle>();
	/**
	 * Play services comes first, then billing. onActivityResult stops at the first listener that
	 * returns true.
	 */
	protected ArrayList<ZOnActivityResultListener> onActivityResultListeners =
		new ArrayList<ZOnActivityResultListener>();
	/**
	 * Receives the static and video interstitials in the constructor, and is registered under
	 * AdInterstitialJNIKey only when it holds at least one.
	 */
	protected CycleSwitchInterstitial adInterstitial = new CycleSwitchInterstitial();
	protected RelativeLayout mainLayout;

	static {
		// Runs once when the class is initialised, so the native library is loaded before any
		// native method such as nativeInitAdMarvelAds is called.
		System.loadLibrary("template");
	}
	
	@SuppressLint("NewApi")
	public ZView(FragmentActivity activity, RelativeLayout mainLayout) {
		super(activity);
		this.activity = activity;
		this.mainLayout = mainLayout;

		// An RGBA_8888 surface matches the 8/8/8/8 colour config chosen below, which also asks for
		// a 16-bit depth and 8-bit stencil buffer.
		this.getHolder().setFormat(PixelFormat.RGBA_8888);

		// buildType is "release", so isRelease is true and the EGL context is kept across pauses
		// on API 11 and later. Any exception is only printed, so construction continues.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 String buildType = "release";
			  boolean isRelease = !buildType.contains("debug");
			  try {
				setPreserveEGLContextOnPause(isRelease);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// GLSurfaceView requires the client version and config chooser to be set before
		// setRenderer, or it throws IllegalStateException.
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, 16, 8);

		// Replaces the default handler for uncaught exceptions on every thread in the process, not
		// just this view's threads.
		Thread.setDefaultUncaughtExceptionHandler(new ZDeadThreadController());

		jniManager = new ZJNIManager();
		ZResourceLoader loader = new ZResourceLoader(activity, this);
		jniManager.put(LoaderJNIKey, loader);

		if (false) {
			jniManager.put(WidgetAccessorJNIKey, null);
		}

		// ************************************************
		// Initialisation des differentes classes de service
		// ************************************************		
		ZEventDispatcher dispatcher = new ZEventDispatcher(activity);
		jniManager.put(EventDispatcherJNIKey, dispatcher);

		ZSoundPlayer soundPlayer = new ZSoundPlayer(activity.getAssets());
		// The listener wraps the sound player and is registered for call-state changes. onDestroy
		// unregisters it with LISTEN_NONE.
		this.phoneStateListener = new ZPhoneStateListener(soundPlayer);
		((TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE)).listen(
						this.phoneStateListener,
						PhoneStateListener.LISTEN_CALL_STATE);

		jniManager.put(SoundPlayerJNIKey, soundPlayer);

		ZVideoPlayer videoPlayer = new ZVideoPlayer(activity);
		jniManager.put(VideoPlayerJNIKey, videoPlayer);

		ZActivities activities = new ZActivities(activity);
		jniManager.put(ActivitiesJNIKey, activities);
		
		ZSystemInfo sysInfo = new ZSystemInfo(activity);
		jniManager.put(SystemInfoJNIKey, sysInfo);
		
		// The raw prefs object is kept for analytics, ads and finishJobs, while the JNI manager
		// receives it wrapped in a PreferencesBridge.
		this.prefs = new ZPreferences(activity, "tmpl");
		jniManager.put(PreferencesJNIKey, new PreferencesBridge(this.prefs));		

		/* PUSHES */
		ZPushes pushes = new ZPushes();
		this.lifecycle.add(pushes);

		/* GAME NETWORK */
		playServices = new ZGooglePlayServices(activity
				, 7
				, this);
		
		this.gameNetwork = playServices;
		
		this.lifecycle.add(playServices);
		this.onActivityResultListeners.add(playServices);

		ZFileStorage saveManager = new ZFileStorage(this);
		jniManager.put(SaveManagerJNIKey, saveManager);

		this.analytics = new ZAnalytics(activity, sysInfo, prefs);
		jniManager.put(AnalyticsJNIKey, this.analytics);
		this.lifecycle.add(analytics);

		fontGeneratorFactory = new ZFontGeneratorFactory();
		jniManager.put(FontGeneratorFactoryJNIKey, this.fontGeneratorFactory);

		if (gameNetwork != null) {
			this.jniManager.put(GameNetworkJNIKey, this.gameNetwork);
		}

		/** ******* INITIALIZATION OF BILLINGMANAGER************** */
		this.billingManager = new ZGoogleBillingManager(activity, this);
		// The cast works because billingManager was just built as a ZGoogleBillingManager. It lets
		// billing receive lifecycle calls and activity results.
		this.lifecycle.add((ZGoogleBillingManager) this.billingManager);
		this.onActivityResultListeners.add((ZGoogleBillingManager) this.billingManager);

		if (this.billingManager != null) {
			this.jniManager.put(BillingManagerJNIKey, new BillingManagerBridge(this.billingManager));
		}

		/** *******ADMARVEL ADS INITIALIZATION******** */
		AdMarvelLifecycle adMarvelLifecycle = new AdMarvelLifecycle(activity, this.prefs);
		
		this.lifecycle.add(adMarvelLifecycle);
		
		// The device type picks between the tablet and phone banner site IDs passed to the
		// controller.
		if (AdMarvelUtils.isTabletDevice(activity)) {
			this.adMarvelRegularBanner = new AdMarvelBannerController(activity, "ADMARVEL_PARTNER_ID", "ADMARVEL_BANNER_SITE_ID_TABLET", "ADMARVEL_BANNER_SITE_ID_TABLET",
					this.prefs);
		}
		else {
			this.adMarvelRegularBanner = new AdMarvelBannerController(activity, "ADMARVEL_PARTNER_ID", "ADMARVEL_BANNER_SITE_ID_PHONE", "ADMARVEL_BANNER_SITE_ID_PHONE",
					this.prefs);
		}
		
		// The banner gets this view and the main layout before it is registered in the JNI
		// manager.
		this.adMarvelRegularBanner.setView(this);
		this.adMarvelRegularBanner.setLayout(mainLayout);
		
		if (this.adMarvelRegularBanner != null) {
			this.jniManager.put(AdBannerJNIKey, this.adMarvelRegularBanner);
		}

		// The shared interstitial setup runs before the static and video interstitials are
		// created.
		AdMarvelInterstitial.init(activity, this, prefs);
		
		// static interstitial
		adInterstitial.add(new AdMarvelStaticInterstitial(
				activity, 
				this, 
				prefs));
		
		// video interstitial
		adInterstitial.add(new AdMarvelVideoInterstitial(
				activity, 
				this, 
				prefs));		

		// dailygift
			if ("".length() > 0 &&
				"".length() > 0) {
				adInterstitial.add(new AdMarvelDailyGiftInterstitial(
						activity, 
						this, 
						prefs));
			}

		// sponsorship
		if ("".length() > 0 &&
				"".length() > 0 &&
				"".length() > 0 &&
				"".length() > 0) {
			adInterstitial.add(new AdMarvelSponsorshipInterstitial(
					activity, 
					this, 
					prefs));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		}
		
		if (adInterstitial.size() > 0) {
			jniManager.put(AdInterstitialJNIKey, adInterstitial);	
		}
		
		jniManager.put(ReviewRequestJNIKey, new ZReviewRequest(activity, this));
		
		jniManager.put(PushLocalScheduler, new ZPushesLocalScheduler(activity));

		String admarvelNativeKey;
		if (AdMarvelUtils.isTabletDevice(activity)) {
			admarvelNativeKey = "ADMARVEL_NATIVE_SITE_ID_TABLET";
		}
		else {
			admarvelNativeKey = "ADMARVEL_NATIVE_SITE_ID_PHONE";
		}
		
		// The native banner gets the site ID chosen just above. Its debug flag is
		// "release".contains("debug"), which is false.
		admarvel = new AdMarvelNativeBanner(this, activity ,mainLayout, prefs, "ADMARVEL_PARTNER_ID", admarvelNativeKey, "release".contains("debug"), "1.0.4");

		jniManager.put(AdmarvelJNIKey, admarvel);
		
		// Called last, once every service is registered in the JNI manager.
		this.nativeInitAdMarvelAds();
	}
	

	/**
	 * Queued so that nativeOnPause runs on the GL thread instead of the caller's thread.
	 */
	private void pauseRenderer() {
		queueEvent(new Runnable() {

			@Override
			public void run() {
				renderer.nativeOnPause();
			}
		});
	}

	public void addEvent(final int event) {
		// Relies on the constructor having registered a ZEventDispatcher under this key.
		ZEventDispatcher eventDispatcher = (ZEventDispatcher) jniManager.get(EventDispatcherJNIKey);
		eventDispatcher.addEvent(event);
	}

	public void finishJobs() {
		// Flushes preferences first, then the save manager, skipping either one that is null.
		if (prefs != null) {
			prefs.flush();
		}
		ZCloudStorage saveManager = (ZCloudStorage) jniManager.get(SaveManagerJNIKey);
		if (saveManager != null) {
			saveManager.flush();
		}
	}

	
	 public native void nativeInitAdMarvelAds();

	/**
	 * delegate the onActivityResult to the googleplusServices (any other
	 * service that needs to be received these)
	 * 
	 * @param request
	 * @param result
	 * @param data
	 */
	public void onActivityResult(final int request, final int result, final Intent data) {
		// Stops at the first listener that handles the request, so a later listener never sees a
		// result an earlier one consumed.
		for (ZOnActivityResultListener l : onActivityResultListeners) {
			if (l.onActivityResult(request, result, data)) {
				return;
			}
		}

	}

	/**
	 * delegate the backpressed to the c++ and exit if the renderer didnt handle
	 * it
	 */
	public void onBackPressed() {
		// Runs on the GL thread. If the native side does not handle back, activity.finish is
		// called from that thread.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (!renderer.nativeBackPressed()) {
					activity.finish();
				}
			}
		});
	}

	public void onDestroy() {
		// The one-element array serves as both the lock and the done flag shared with the GL
		// runnable. Steps: queue the native destroy, unregister the phone listener, destroy each
		// lifecycle listener, then block until the GL thread sets the flag. Interrupted waits are
		// ignored and the loop keeps waiting, so this returns only after nativeOnDestroy has
		// finished.
		final boolean[] isFinished = new boolean[1];
		// / Ajout d'un evenement pour le rendu openGL/// quand on vas sur le
		// rendu, on envois un evenement
		queueEvent(new Runnable() {
			@Override
			public void run() {
				synchronized (isFinished) {
					renderer.nativeOnDestroy();
					isFinished[0] = true;
					isFinished.notify();
				}
			}
		});
		((TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(
				this.phoneStateListener,
				PhoneStateListener.LISTEN_NONE);

		for (ZLifecycle l : this.lifecycle) {
			l.zOnDestroy();
		}
		
		// wait until the GL thread has destroyed the native side
		synchronized (isFinished) {
			while (!isFinished[0]) {
				try {
					isFinished.wait();
				} catch (InterruptedException e) {
				}
			}
		}

	}

	public void onMenuPressed() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.nativeMenuPressed();
			}
		});
	}

	@Override
	public void onPause() {
		// resumed is cleared first. The renderer is paused here only if the window has also lost
		// focus. Example: pausing while focused leaves the renderer running until
		// onWindowFocusChanged(false) makes both flags false.
		this.resumed = false;
		if (!this.resumed && !this.focused)
			pauseRenderer();

		for (ZLifecycle l : this.lifecycle) {
			l.zOnPause();
		}

		// Listeners are paused before super.onPause pauses the GL thread.
		super.onPause();
	}

	@Override
	public void onResume() {
		// Listeners resume first, then super.onResume restarts the GL thread. The native resume is
		// queued only if the window is already focused; otherwise onWindowFocusChanged(true) does
		// it.
		for (ZLifecycle l : this.lifecycle) {
			l.zOnResume();
		}
		super.onResume();
		
		this.resumed = true;
		if (this.resumed && this.focused)
			resumeRenderer();
	}

	public void onSensorChanged(SensorEvent event, int sensorType) {
		// Forwarded on the caller's thread, not queued onto the GL thread.
		renderer.onSensorChanged(event, sensorType);
	}

	public void onStart() {
		// Only analytics and play services receive start and stop calls; the rest of the lifecycle
		// list does not.
		this.analytics.onStart();

		this.playServices.onStart();
	}

	public void onStop() {
		this.analytics.onStop();
		this.playServices.onStop();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent e) {

		return renderer.onTouchEvent(e);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Example: gaining focus while resumed gives true/true and resumes the renderer. Losing
		// focus after onPause gives false/false and pauses it. Mixed states change nothing.
		this.focused = hasFocus;
		if (this.resumed && this.focused)
			resumeRenderer();
		if (!this.resumed && !this.focused)
			pauseRenderer();
	}

	/**
	 * restore the state of the C++ using the savedinstance
	 * 
	 * @param savedInstanceState
	 */
	public void restoreState(Bundle savedInstanceState) {
		// Called directly on the caller's thread, like saveState below, not through queueEvent.
		renderer.nativeRestoreState(savedInstanceState);
	}

	public void resumeRenderer() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				renderer.nativeOnResume();
			}
		});
	}

	/**
	 * save you state using this as the cross platform savedInstance
	 * 
	 * @param outState
	 */
	public void saveState(Bundle outState) {
		renderer.nativeSaveState(outState);
	}

	public void setDebugMenuEnabled(boolean enabled) {
	}

	public void setIntentInterpreter(AbstractIntentInterpreter interpreter) {
		// Does nothing when no ZWidgetAccessor is registered under WidgetAccessorJNIKey.
		ZWidgetAccessor widgetAccessor = (ZWidgetAccessor) this.jniManager.get(WidgetAccessorJNIKey);

		if (widgetAccessor != null) {
			widgetAccessor.setIntentInterpreter(interpreter);
		}
	}

	@Override
	public void setRenderer(Renderer renderer) {
		((ZRenderer) renderer).assetManager = this.activity.getResources().getAssets();
		super.setRenderer(renderer);
	}
}

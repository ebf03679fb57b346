/*
 * Bridges the AdMarvel interstitial framework to the UnityAds SDK. initialize keeps a weak
 * reference to the activity and, for a UNITYADS publisher id, creates the shared callback
 * listener, calls UnityAds.init and sets the static initialized flag. loadAd copies the app id and
 * display options from the parsed XML attributes into fields, and posts a UnityAdsLoadInitRunnable
 * to the UI thread if initialization has not happened yet. requestIntersitialNewAd reports failure
 * and schedules a UnityAdsInitRunnable while uninitialized; otherwise it rebinds the listener and
 * reports receipt when the SDK can show. displayInterstitial then decodes the stored options and
 * calls UnityAds.show. Banner and native requests return null, and most lifecycle hooks do
 * nothing.
 */
package com.admarvel.android.admarvelunityadsadapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAdapter;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelXMLElement;
import com.admarvel.android.ads.AdMarvelXMLReader;
import com.admarvel.android.util.Logging;
import com.unity3d.ads.android.UnityAds;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdMarvelUnityAdsAdapter extends AdMarvelAdapter {
	/**
	 * Weak, so the adapter does not keep the activity alive; set by initialize and read by loadAd,
	 * which treats null as "initialize never ran".
	 */
	private WeakReference<Activity> activityReference;
	/**
	 * Static, so it is shared by every adapter instance; set true by initialize and by
	 * UnityAdsInitRunnable.
	 */
	static boolean initialized = false;
	/**
	 * Package-visible so UnityAdsInitRunnable can rebind and pass it; stays null until initialize
	 * finds a non-empty UNITYADS id.
	 */
	InternalUnityAdsInterstitialListener interstitialListener;

	/**
	 * Fixed values that only feed getAdnetworkSDKVersionInfo.
	 */
	private String getAdNetworkSDKVersion() {
		return "1.3.10";
	}
	
	private String getAdNetworkSDKDate() {
		return "2014-11-12";
	}
	
	/**
	 * Raw attribute values copied by loadAd; each becomes null when its attribute is absent, and
	 * displayInterstitial URL-decodes them before use.
	 */
	private String zoneId = null;
	private String rewardItemKey = null;
	private String gamerSid;
	private String muteVideoSounds;
	private String noOfferScreen;
	private String openAnimated;
	private String useDeviceOrientationForVideo;
	private String rewardItemName;
	private String rewardItemPicture;
	
	@Override
	protected void cleanupView(View adView) {
	}

	@Override
	public void destroy(View adView) {		
	}

	@Override
	protected void displayInterstitial(final Activity activity, String mediationHash, final boolean animated) {
		// Both SDK readiness checks must pass; otherwise the call returns without showing anything
		// and without notifying any listener.
		if (UnityAds.canShow() && UnityAds.canShowAds()) 
		{
			
			
			// The reward item key is used only together with a zone; a key without a zone is
			// ignored.
			if (zoneId != null && zoneId.length() > 0 && rewardItemKey != null && rewardItemKey.length() > 0) {
				try {
					// URLDecoder turns "+" and "%20" into spaces, so an attribute "my+zone" is
					// passed to the SDK as "my zone".
					UnityAds.setZone(URLDecoder.decode(zoneId, "UTF-8"), URLDecoder.decode(rewardItemKey, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is a charset every Java platform must support, so this branch is not
					// expected to run; if it did, setZone would be skipped and the show would
					// continue.
					e.printStackTrace();
				}
			} else if (zoneId != null && zoneId.length() > 0) {
				try {
					UnityAds.setZone(URLDecoder.decode(zoneId, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			
			// Each option is added only when its attribute was non-empty, under the key the SDK
			// option name uses.
			Map map = new HashMap();
			if (gamerSid != null && gamerSid.length() > 0) {
				try {
					map.put("sid", URLDecoder.decode(gamerSid, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (muteVideoSounds != null && muteVideoSounds.length() > 0) {
				try {
					map.put("muteVideoSounds", URLDecoder.decode(muteVideoSounds, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (noOfferScreen != null && noOfferScreen.length() > 0) {
				try {
					map.put("noOfferScreen", URLDecoder.decode(noOfferScreen, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (openAnimated != null && openAnimated.length() > 0) {
				try {
					map.put("openAnimated", URLDecoder.decode(openAnimated, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (useDeviceOrientationForVideo != null && useDeviceOrientationForVideo.length() > 0) {
				try {
					map.put("useDeviceOrientationForVideo", URLDecoder.decode(useDeviceOrientationForVideo, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (rewardItemName != null && rewardItemName.length() > 0) {
				try {
					// The reward item name and picture go under the keys "name" and "picture", not
					// under their attribute names.
					map.put("name", URLDecoder.decode(rewardItemName, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (rewardItemPicture != null && rewardItemPicture.length() > 0) {
				try {
					map.put("picture", URLDecoder.decode(rewardItemPicture, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			// The map form is used whenever it holds an option; with none the plain show() runs.
			if (map != null && map.size() > 0)
				UnityAds.show(map);
			else 
				UnityAds.show();
			
			
		}
	}

	@Override
	protected void forceCloseFullScreenAd(Activity activity) {		
	}

	@Override
	public int getAdAvailablityStatus() {
		// A constant, independent of SDK readiness.
		return 0;
	}

	@Override
	public String getAdapterVersion() {
		return UnityAdsAdapterVersion.version;
	}

	@Override
	public String getAdnetworkSDKVersionInfo() {
		// Yields a string that begins "admarvel_version: 2.4.8; unityads_sdk_version: 1.3.10;
		// date: ", with the adapter version from UnityAdsAdapterVersion.
		return "admarvel_version: "+UnityAdsAdapterVersion.version+"; unityads_sdk_version: "+getAdNetworkSDKVersion()+"; date: "+getAdNetworkSDKDate();
	}

	@Override
	public void handleClick() {
		
	}

	@Override
	public void handleImpression() {
		
	}

	@Override
	public void handleNotice() {
		
	}

	@Override
	public void initialize(Activity activity, Map publisherIds) {
		Logging.log("UnityAds SDK Adapter - init");
		// Stored before the id search, so loadAd can find the activity even when no UNITYADS id
		// was supplied.
		activityReference = new WeakReference<Activity>(activity);
		try {
			if (publisherIds != null && publisherIds.size() > 0) {
				Iterator itr = publisherIds.entrySet().iterator();
				// Every entry is scanned, and each UNITYADS entry with a non-empty value triggers
				// a full init.
				while (itr.hasNext()) {
					Map.Entry<AdMarvelUtils.SDKAdNetwork, String> pairs = (Map.Entry) itr.next();
					if (pairs.getKey().equals(AdMarvelUtils.SDKAdNetwork.UNITYADS)) {
						// Assigning to String casts the value; a non-String value throws, and the
						// catch below logs and swallows it, leaving initialized unchanged.
						String admarvelId = pairs.getValue();
						if (admarvelId != null && admarvelId.length() > 0) {
							interstitialListener = null;
							// A new listener replaces any earlier one, so an AdMarvel listener
							// bound to the old one no longer gets callbacks.
							interstitialListener = new InternalUnityAdsInterstitialListener();
							UnityAds.init(activity, admarvelId , interstitialListener);
							UnityAds.changeActivity(activity);	
							// Set only after init and changeActivity return without throwing.
							initialized = true;
						}
					}
				}
			}
			
		}
		
		catch(Exception e) { Logging.log(Log.getStackTraceString(e)); }
	}

	@Override
	protected AdMarvelAd loadAd(AdMarvelAd ad, AdMarvelXMLReader parser) {
		Logging.log("UnityAds SDK Adapter - loadAd");
		// Attributes are re-read on every load, so an option missing from the new XML clears the
		// value left by the previous load.
		AdMarvelXMLElement element = parser.getParsedXMLData();
		String admarvelId = element.getAttributes().get("appid");
		if (admarvelId != null && admarvelId.length() > 0) {
			ad.setAppId (admarvelId);
			// Deferred init needs a live activity: if the weak reference was cleared nothing
			// happens and nothing is logged; the log below covers only the case where initialize
			// never ran.
			if (initialized == false) {
				if (activityReference != null) {
					final Activity activity = activityReference.get();
					if (activity != null) {
						activity.runOnUiThread(new UnityAdsLoadInitRunnable(this, activity, admarvelId));
					}
				} else {
					Logging.log("UnityAds : Load Ad - Activity context not found ... is AdMarvel initalized called ???");
				}
			}
		} else {
			// Error code 306 marks a missing publisher id; the option fields below are still read
			// in this case.
			ad.setAdType(AdMarvelAd.AdType.ERROR);
			ad.setErrorCode(306);
			ad.setErrorReason("Missing SDK publisher id");
		}
		zoneId = element.getAttributes().get("zoneid");
		rewardItemKey = element.getAttributes().get("rewarditemkey");
		gamerSid = element.getAttributes().get("gamersidkey");
		muteVideoSounds = element.getAttributes().get("mutevideosounds");
		noOfferScreen = element.getAttributes().get("noofferscreenkey");
		openAnimated = element.getAttributes().get("openanimatedkey");
		useDeviceOrientationForVideo = element.getAttributes().get("videousesdeviceorientation");
		rewardItemName = element.getAttributes().get("rewarditemnamekey");
		rewardItemPicture = element.getAttributes().get("rewarditempicurekey");
		String test = element.getAttributes().get("test");
		// Case-insensitive: "TRUE" enables test mode, while any other value, or none, disables it.
		if (test != null && test.equalsIgnoreCase("true"))
			ad.setTest(true);
		else
			ad.setTest(false);
		
		return ad;
	}

	@Override
	public Object loadNativeAd(Object nativeAdContentObject, AdMarvelXMLReader parser) {
		return null;
	}

	@Override
	public void notifyAddedToListView(View adView) {
		
	}

	@Override
	public void pause(Activity activity, View adView) {
		
	}

	@Override
	public void registerViewForInteraction(View adView) {
		
	}

	@Override
	protected void requestIntersitialNewAd(AdMarvelInterstitialAdapterListener adapterListener, Context activityContext, AdMarvelAd admarvelAd, Map publisherIdInfo, int adWidth, int adHeight) {
		Logging.log("UnityAds SDK Adapter: requestIntersitialNewAd" );
		// Debug and test modes are only switched on here; nothing in this method switches them
		// off.
		if (AdMarvelUtils.isLoggingEnabled()) {
			UnityAds.setDebugMode(true);
		}
		if (admarvelAd.isTest()) {
			UnityAds.setTestMode(true);
		}
		// Initialization is only scheduled here; this request is reported as failed with code 205
		// right away, so the caller has to request again once init has run.
		if (initialized == false) {
			Logging.log("UnityAds Adapter : Ad is not initialized .. trying again");
			if (activityContext != null && activityContext instanceof Activity) {
				final Activity activity = (Activity) activityContext;
				if (activity != null && admarvelAd != null && admarvelAd.getAppId() != null) {
					activity.runOnUiThread(new UnityAdsInitRunnable(this, adapterListener, admarvelAd, activity));
				}
			} else {
				Logging.log("UnityAds Adapter : Initalizting Ad Failed ...either context is null or it's not an Activity context");
			}
			adapterListener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.UNITYADS, admarvelAd.getAppId(), 205, AdMarvelUtils.getErrorReason(205), admarvelAd);
			Logging.log("UnityAds Adapter : onFailedToReceiveInterstitialAd");
		} else if (admarvelAd != null) {
			if (interstitialListener != null) {
				// Points the shared SDK listener at this request, so later SDK callbacks reach
				// this caller instead of a previous one.
				interstitialListener.updateListener(adapterListener, admarvelAd);
			}
			if (UnityAds.canShow() && UnityAds.canShowAds()) {
				// Receipt is reported synchronously from the SDK readiness check, without waiting
				// for a fetch callback.
				interstitialListener.handleOnReceived();
			} else {
				adapterListener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.UNITYADS, admarvelAd.getAppId(), 205, AdMarvelUtils.getErrorReason(205), admarvelAd);
				Logging.log("UnityAds Adapter : Ad is not ready");
			}
		}		
	}

	@Override
	public Object requestNativeAd(AdMarvelAdapterListener adapterListener, Object nativeAdContentObject) {
		return null;
	}

	@Override
	protected View requestNewAd(AdMarvelAdapterListener adapterListener, Context activityContext, AdMarvelAd admarvelAd, Map publisherIdInfo, int adWidth, int adHeight) {
		return null;
	}

	@Override
	public void resume(Activity activity, View adView) {
		if (activity != null) {
			// Keeps the SDK tied to the activity that is now in front.
			UnityAds.changeActivity(activity);
		}
	}

	@Override
	public void setUserId(String userId) {
	
	}
	
	@Override
	public void uninitialize(Activity activity, Map pubIds) {
		
	}
	
	@Override
	public void unregisterView() {
	
	}
	
}

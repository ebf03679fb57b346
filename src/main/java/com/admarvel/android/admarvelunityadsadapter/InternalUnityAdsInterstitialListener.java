/*
 * Translates UnityAds SDK callbacks into AdMarvel interstitial listener calls. It holds weak
 * references to the current AdMarvel listener and ad, which the adapter rebinds per request
 * through updateListener. Each forwarding method calls the listener only when both references are
 * set and still reachable; otherwise it just logs. onHide forwards a close, onFetchFailed forwards
 * failure code 205, and handleOnReceived is called by the adapter rather than the SDK to report a
 * ready ad. The remaining callbacks only log.
 */
package com.admarvel.android.admarvelunityadsadapter;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.util.Logging;
import com.unity3d.ads.android.IUnityAdsListener;

import java.lang.ref.WeakReference;

public class InternalUnityAdsInterstitialListener implements IUnityAdsListener {
	/**
	 * Weak, so a pending request does not keep its caller alive; once either referent is
	 * collected, the callbacks fall into their log-only branches.
	 */
	private WeakReference<AdMarvelInterstitialAdapterListener> adMarvelInterstitialAdapterListenerReference;
	private WeakReference<AdMarvelAd> adMarvelAdReference;
	
	/**
	 * Leaves both references null, so every forward takes the log-only branch until updateListener
	 * is called.
	 */
	public InternalUnityAdsInterstitialListener() {
	}

	public InternalUnityAdsInterstitialListener(AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener, AdMarvelAd marvelAd) {
		adMarvelInterstitialAdapterListenerReference = new WeakReference<AdMarvelInterstitialAdapterListener>(adMarvelInterstitialAdapterListener);
		adMarvelAdReference = new WeakReference<AdMarvelAd>(marvelAd);
	}

	@Override
	public void onHide() {
		AdMarvelAd admarvelAd = null;
		if (adMarvelAdReference != null) {
			admarvelAd = adMarvelAdReference.get();
		}
		if (adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null && admarvelAd != null) {
			adMarvelInterstitialAdapterListenerReference.get().onCloseInterstitialAd();
			Logging.log("UnityAds SDK : onDismissInterstitialScreen");
		} else {
			Logging.log("UnityAds SDK : onDismissInterstitialScreen No listener found");
			// With no listener to forward the close to, the global interstitial state is reset to
			// DEFAULT directly here; onFetchFailed does no such reset.
			AdMarvelInterstitialAds.setInterstitialAdsState(AdMarvelInterstitialAds.InterstitialAdsState.DEFAULT);
		}
	}

	@Override
	public void onFetchCompleted() {
		Logging.log("UnityAds : onFetchCompleted");
		
	}

	@Override
	public void onFetchFailed() {
		AdMarvelAd admarvelAd = null;
		if (adMarvelAdReference != null) {
			admarvelAd = adMarvelAdReference.get();
		}
		if (adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null && admarvelAd != null) {
			// Uses code 205, the same failure code the adapter reports when the SDK is not ready.
			adMarvelInterstitialAdapterListenerReference.get().onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.UNITYADS, admarvelAd.getAppId(), 205, AdMarvelUtils.getErrorReason(205), admarvelAd);
			Logging.log("UnityAds SDK : onInterstitialFailed");
		} else {
			Logging.log("UnityAds SDK : onInterstitialFailed No listener found");
		}
	}

	@Override
	public void onShow() {
		Logging.log("UnityAds : onShow");
		
	}

	@Override
	public void onVideoCompleted(String rewardItemKey, boolean skipped) {
		Logging.log("UnityAds : onVideoCompleted");
		
	}

	@Override
	public void onVideoStarted() {
		Logging.log("UnityAds : onVideoStarted");
	}
	
	/**
	 * Replaces both references at once, dropping the previous pair; called from the adapter's
	 * interstitial request and from UnityAdsInitRunnable.
	 */
	public void updateListener(AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener, AdMarvelAd marvelAd) {
		adMarvelInterstitialAdapterListenerReference = new WeakReference<AdMarvelInterstitialAdapterListener>(adMarvelInterstitialAdapterListener);
		adMarvelAdReference = new WeakReference<AdMarvelAd>(marvelAd);
	}
	
	/**
	 * Not an SDK callback: the adapter calls it after its own readiness check to report a received
	 * ad.
	 */
	public void handleOnReceived() {
		AdMarvelAd admarvelAd = null;
		if (adMarvelAdReference != null) {
			admarvelAd = adMarvelAdReference.get();
		}
		if (adMarvelInterstitialAdapterListenerReference != null && adMarvelInterstitialAdapterListenerReference.get() != null && admarvelAd != null) {
			adMarvelInterstitialAdapterListenerReference.get().onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.UNITYADS, admarvelAd.getAppId(), admarvelAd);
			Logging.log("UnityAds SDK : onInterstitialLoaded");
		} else {
			Logging.log("UnityAds SDK : onInterstitialLoaded No listener found");
		}
	}

}

/*
 * Performs a deferred UnityAds init on the UI thread for an interstitial request that arrived
 * before initialization.
 */
package com.admarvel.android.admarvelunityadsadapter;

import android.app.Activity;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.unity3d.ads.android.UnityAds;

class UnityAdsInitRunnable implements Runnable {
	final AdMarvelUnityAdsAdapter adapter;
	final AdMarvelInterstitialAdapterListener listener;
	final AdMarvelAd ad;
	final Activity activity;
	UnityAdsInitRunnable(AdMarvelUnityAdsAdapter adapter, AdMarvelInterstitialAdapterListener listener, AdMarvelAd ad, Activity activity) 
	{
		this.adapter = adapter;
		this.listener = listener;
		this.ad = ad;
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// If initialize never created a listener, this is skipped and init below receives a null
		// listener.
		if (adapter.interstitialListener != null) {
			adapter.interstitialListener.updateListener(listener, ad);
		}
		UnityAds.init(activity, ad.getAppId(), adapter.interstitialListener);
		// Set after init returns, so the next requestIntersitialNewAd takes the ready-check path.
		AdMarvelUnityAdsAdapter.initialized = true;
		
	}

}

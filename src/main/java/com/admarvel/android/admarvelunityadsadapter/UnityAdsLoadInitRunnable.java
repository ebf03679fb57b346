/*
 * Calls UnityAds.init with the stored activity, app id and the adapter's interstitialListener,
 * then sets the adapter's static initialized flag.
 */
package com.admarvel.android.admarvelunityadsadapter;

import android.app.Activity;

import com.unity3d.ads.android.UnityAds;

/**
 * loadAd's deferred SDK init, run on the UI thread with the adapter's listener.
 */
class UnityAdsLoadInitRunnable implements Runnable {
	final AdMarvelUnityAdsAdapter adapter;
	final Activity activity;
	final String appId;
	UnityAdsLoadInitRunnable(AdMarvelUnityAdsAdapter adapter, Activity activity, String appId)
	{
		this.adapter = adapter;
		this.activity = activity;
		this.appId = appId;
	}

	@Override
	public void run() {
		UnityAds.init(activity, appId, adapter.interstitialListener);
		// Set only after init returns, so the flag never reports true before init has been called.
		AdMarvelUnityAdsAdapter.initialized = true;
	}

}

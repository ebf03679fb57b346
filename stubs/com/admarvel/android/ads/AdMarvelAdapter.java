package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Stand-in for the AdMarvel SDK's AdMarvelAdapter: the base of a network's mediation adapter, as
 * AdMarvelUtils and AdMarvelInterstitialAds drive it.
 */
public abstract class AdMarvelAdapter {

    protected abstract void cleanupView(View adView);

    public abstract void destroy(View adView);

    protected abstract void displayInterstitial(Activity activity, String mediationHash, boolean animated);

    protected abstract void forceCloseFullScreenAd(Activity activity);

    public abstract int getAdAvailablityStatus();

    public abstract String getAdapterVersion();

    public abstract String getAdnetworkSDKVersionInfo();

    public abstract void handleClick();

    public abstract void handleImpression();

    public abstract void handleNotice();

    public abstract void initialize(Activity activity, Map publisherIds);

    protected abstract AdMarvelAd loadAd(AdMarvelAd ad, AdMarvelXMLReader parser);

    public abstract Object loadNativeAd(Object nativeAdContentObject, AdMarvelXMLReader parser);

    public abstract void notifyAddedToListView(View adView);

    public abstract void pause(Activity activity, View adView);

    public abstract void registerViewForInteraction(View adView);

    protected abstract void requestIntersitialNewAd(AdMarvelInterstitialAdapterListener adapterListener,
            Context activityContext, AdMarvelAd admarvelAd, Map publisherIdInfo, int adWidth, int adHeight);

    public abstract Object requestNativeAd(AdMarvelAdapterListener adapterListener, Object nativeAdContentObject);

    protected abstract View requestNewAd(AdMarvelAdapterListener adapterListener, Context activityContext,
            AdMarvelAd admarvelAd, Map publisherIdInfo, int adWidth, int adHeight);

    public abstract void resume(Activity activity, View adView);

    public abstract void setUserId(String userId);

    public abstract void uninitialize(Activity activity, Map publisherIds);

    public abstract void unregisterView();
}

package com.admarvel.android.ads;

/**
 * Stand-in for the AdMarvel SDK's AdMarvelInterstitialAdapterListener: what a mediation adapter
 * reports an interstitial's arrival, failure and close to.
 */
public interface AdMarvelInterstitialAdapterListener {

    void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String publisherId, AdMarvelAd ad);

    void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String publisherId, int errorCode,
            AdMarvelUtils.ErrorReason errorReason, AdMarvelAd ad);

    void onCloseInterstitialAd();
}

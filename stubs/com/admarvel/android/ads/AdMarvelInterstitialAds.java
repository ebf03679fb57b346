package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the AdMarvel SDK's AdMarvelInterstitialAds: requests answer at once from the
 * stand-in ad server (AdMarvelAdServer). An AdMarvel ad is received as it is; a response naming
 * an SDK network goes to that network's adapter from AdMarvelUtils.initialize (loadAd, then
 * requestIntersitialNewAd, and displayInterstitial when shown), and fails when there is none.
 * Showing an AdMarvel ad launches AdMarvelActivity. Adapters report here, and all goes on to the
 * listener.
 */
public class AdMarvelInterstitialAds implements AdMarvelInterstitialAdapterListener {

    public enum InterstitialAdsState {
        DEFAULT
    }

    public interface AdMarvelInterstitialAdListener {

        void onAdmarvelActivityLaunched(AdMarvelActivity activity);

        void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity);

        void onClickInterstitialAd(String url);

        void onCloseInterstitialAd();

        void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String publisherId, int errorCode,
                AdMarvelUtils.ErrorReason errorReason);

        void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String publisherId, AdMarvelAd ad);

        void onRequestInterstitialAd();
    }

    static AdMarvelInterstitialAdListener listener;

    public static void setListener(AdMarvelInterstitialAdListener listener) {
        AdMarvelInterstitialAds.listener = listener;
    }

    public static void setEnableClickRedirect(boolean enable) {
        // the stand-in's ads take no clicks
    }

    public static void setInterstitialAdsState(InterstitialAdsState state) {
        // the stand-in keeps no display state
    }

    /**
     * The four ints style the SDK's own screens, which the stand-in does not draw.
     */
    public AdMarvelInterstitialAds(Context context, int a, int b, int c, int d) {
    }

    public void requestNewInterstitialAd(Context context, Map<String, Object> targetParams, String partnerId,
            String siteId) {
        listener.onRequestInterstitialAd();
        AdMarvelXMLReader response = AdMarvelAdServer.request(siteId, targetParams);
        AdMarvelAd ad = new AdMarvelAd(siteId);
        String publisherId = partnerId + "_" + siteId;
        if (response == null) {
            onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, publisherId, 205,
                    AdMarvelUtils.getErrorReason(205), ad);
            return;
        }
        String name = response.getParsedXMLData().getAttributes().get("network");
        AdMarvelUtils.SDKAdNetwork network = name == null ? AdMarvelUtils.SDKAdNetwork.ADMARVEL
                : AdMarvelUtils.SDKAdNetwork.valueOf(name.toUpperCase(Locale.ROOT));
        AdMarvelAdapter adapter = AdMarvelUtils.adapters.get(network);
        if (network == AdMarvelUtils.SDKAdNetwork.ADMARVEL) {
            onReceiveInterstitialAd(network, publisherId, ad);
        } else if (adapter == null) {
            onFailedToReceiveInterstitialAd(network, publisherId, 205, AdMarvelUtils.getErrorReason(205), ad);
        } else {
            ad = adapter.loadAd(ad, response);
            if (ad.getAdType() == AdMarvelAd.AdType.ERROR) {
                onFailedToReceiveInterstitialAd(network, publisherId, ad.getErrorCode(),
                        AdMarvelUtils.getErrorReason(ad.getErrorCode()), ad);
            } else {
                adapter.requestIntersitialNewAd(this, context, ad, AdMarvelUtils.publisherIds, 0, 0);
            }
        }
    }

    public void displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork network, String publisherId,
            AdMarvelAd ad) {
        if (network == AdMarvelUtils.SDKAdNetwork.ADMARVEL) {
            activity.startActivity(new Intent(activity, AdMarvelActivity.class));
        } else {
            AdMarvelUtils.adapters.get(network).displayInterstitial(activity, null, false);
        }
    }

    @Override
    public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String publisherId, AdMarvelAd ad) {
        listener.onReceiveInterstitialAd(network, publisherId, ad);
    }

    @Override
    public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String publisherId,
            int errorCode, AdMarvelUtils.ErrorReason errorReason, AdMarvelAd ad) {
        listener.onFailedToReceiveInterstitialAd(network, publisherId, errorCode, errorReason);
    }

    @Override
    public void onCloseInterstitialAd() {
        listener.onCloseInterstitialAd();
    }
}

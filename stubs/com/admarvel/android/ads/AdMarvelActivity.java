package com.admarvel.android.ads;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the AdMarvel SDK's activity that shows an AdMarvel interstitial: it tells the
 * interstitial listener it was launched, and back (its close) tells it the ad closed.
 */
public class AdMarvelActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdMarvelInterstitialAds.listener.onAdmarvelActivityLaunched(this);
    }

    @Override
    public void onBackPressed() {
        AdMarvelInterstitialAds.listener.onCloseInterstitialAd();
    }
}

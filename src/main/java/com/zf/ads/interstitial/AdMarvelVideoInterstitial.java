/*
 * Sets up the AdMarvel video interstitial. The constructor fills the inherited activity, view and
 * prefs fields. setup then picks the kind bit and either the tablet or the phone site id, and
 * registers this instance as the shared listener's videoBanner. name supplies the key that
 * showSpecific matches, and doRewardAfterShow reports a finished video to native code.
 */
package com.zf.ads.interstitial;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.admarvel.android.ads.AdMarvelUtils;
import com.zf.ZPreferences;

public class AdMarvelVideoInterstitial extends AdMarvelInterstitial {

    public AdMarvelVideoInterstitial(Activity activity, GLSurfaceView view,
            ZPreferences prefs) {

        this.activity = activity;
        this.view = view;
        this.prefs = prefs;
    }

    @Override
    public void setup() {

        // Bit 2 of the kind mask. These are the site ids the listener's isVideoId knows.
        this.kind = 2;

        // Chosen once per setup; tablets and phones get different site ids.
        if (AdMarvelUtils.isTabletDevice(this.activity)) {
            this.siteId = "119732";
        } else {
            this.siteId = "119731";
        }

        // adMarvelListener is static, so the setup of a later instance replaces this one as
        // videoBanner.
        AdMarvelInterstitial.adMarvelListener.videoBanner = this;
    }

    @Override
    public String name() {

        // showSpecific compares this case-insensitively.
        return "admarvel_video";
    }

    @Override
    public void doRewardAfterShow() {

        // Rewards the player on the GL thread, before the close callback clears interParams.
        this.view.queueEvent(new Runnable() {

            @Override
            public void run() {

                // Runs on the GL thread, in order after any events queued earlier.
                nativeVideoShown();
            }
        });
    }

    public native void nativeVideoShown();
}

package com.zf.ads.interstitial;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.admarvel.android.ads.AdMarvelUtils;
import com.zf.ZPreferences;

public class AdMarvelStaticInterstitial extends AdMarvelInterstitial {

    public AdMarvelStaticInterstitial(Activity activity, GLSurfaceView view,
            ZPreferences prefs) {

        this.activity = activity;
        this.view = view;
        this.prefs = prefs;
    }

    @Override
    public void setup() {

        // Bit 1 of the kind mask. This subclass keeps the base show(kind) path and requests a new
        // ad after each close.
        this.kind = 1;

        this.siteId = "";
        if (AdMarvelUtils.isTabletDevice(this.activity)) {
            this.siteId = "120587";
        } else {
            this.siteId = "120586";
        }
        
        AdMarvelInterstitial.adMarvelListener.staticBanner = this;
    }
    
    @Override
    public String name() {

        return "admarvel_static";
    }
    
    @Override
    public void doRewardAfterShow() {
    
        // Runs on the GL thread, before the close callback clears interParams and requests again.
        this.view.queueEvent(new Runnable() {
            
            @Override
            public void run() {

                nativeStaticShown();
            }
        });
    }
}

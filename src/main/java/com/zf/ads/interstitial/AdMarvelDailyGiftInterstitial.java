package com.zf.ads.interstitial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.opengl.GLSurfaceView;

import com.admarvel.android.ads.AdMarvelUtils;
import com.zf.ZPreferences;

public class AdMarvelDailyGiftInterstitial extends AdMarvelInterstitial {

    protected static String LOADING = "Loading...";
    protected ProgressDialog progress = null;

    public AdMarvelDailyGiftInterstitial(Activity activity, GLSurfaceView view,
            ZPreferences prefs) {

        this.activity = activity;
        this.view = view;
        this.prefs = prefs;
    }

    @Override
    public void setup() {

        // Bit 4 of the kind mask, tested with a bitwise AND in isAvailable(kind).
        this.kind = 4;

        siteId = "";
        if (AdMarvelUtils.isTabletDevice(this.activity)) {
            siteId = "";
        } else {
            siteId = "";
        }
        
        // Registers in the shared listener, which stores an AdMarvel ad whose publisherId ends
        // with this siteId here and shows it at once.
        AdMarvelInterstitial.adMarvelListener.dailygiftBanner = this;
    }
    
    @Override
    public String name() {

        return "admarvel_dailygift";
    }
    
    @Override
    public boolean show(int kind, boolean withId) {

        // Never shown through the kind-based path; only showSpecific displays this ad.
        return false;
    }
    
    @Override
    public boolean showSpecific(String name, boolean changeLocation) {

        boolean result;
        
        if (this.name().equalsIgnoreCase(name)) {
            
            result = true;
            // Nothing loaded yet: show the spinner and request. When the ad arrives, the listener
            // calls showSpecific again, which then takes the show() branch.
            if (this.interParams == null) {
                showProgress();
                requestNewAd();
            } else {
                show();
            }
        } else {
            result = false;
        }
        
        return result;
    }
    
    @Override
    public void doRequestAfterShow() {
        
        // we never request a new daily gift after show.
    }

    @Override
    public void doResumeAfterShow() {
        
        // Dismiss the spinner before handing control back to the game.
        this.hideProgress();
        super.doResumeAfterShow();
    }
    
    @Override
    public void requestFailed() {
        
        this.hideProgress();
    }

    protected void showProgress() {
    
        this.activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {

                // Prevents stacking a second dialog if showProgress runs twice before
                // hideProgress.
                if (AdMarvelDailyGiftInterstitial.this.progress == null) {
                    AdMarvelDailyGiftInterstitial.this.progress = buildProgressDialog(
                            AdMarvelDailyGiftInterstitial.this.activity,
                            LOADING);
                    AdMarvelDailyGiftInterstitial.this.progress.show();
                }
            }
        });
    }
    
    protected void hideProgress() {
        
        this.activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {

                if (AdMarvelDailyGiftInterstitial.this.progress != null) {
                    AdMarvelDailyGiftInterstitial.this.progress.dismiss();
                    AdMarvelDailyGiftInterstitial.this.progress = null;
                }
            }
        });
    }

    protected static ProgressDialog buildProgressDialog(Context context, String message) {

        ProgressDialog result = new ProgressDialog(context);
        
        result.setMessage(message);
        result.setIndeterminate(true);
        result.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays until hideProgress runs from doResumeAfterShow or
        // requestFailed.
        result.setCancelable(false);
        
        return result;
    }
}

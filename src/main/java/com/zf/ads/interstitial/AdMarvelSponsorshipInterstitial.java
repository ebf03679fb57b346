package com.zf.ads.interstitial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.opengl.GLSurfaceView;

import com.admarvel.android.ads.AdMarvelUtils;
import com.zf.ZPreferences;
import com.zf.utils.ZLog;

public class AdMarvelSponsorshipInterstitial extends AdMarvelInterstitial {

    private static final String TAG = AdMarvelSponsorshipInterstitial.class.getSimpleName();

    /**
     * Location suffix used in name(). E.g. TUBE gives "admarvel_sponsorship_tube" and NONE gives
     * "admarvel_sponsorship_".
     */
    private enum AdLocation {

        NONE(""),
        BANNER("banner"),
        TUBE("tube"),
        MISSION("mission_banner");
        
        private final String location;
        
        private AdLocation(String location) {
        
            this.location = location;
        }
        
        @Override
        public String toString() {

            return this.location;
        }
    }
    
    protected static String LOADING = "Loading...";
    protected ProgressDialog progress = null;
    protected AdLocation currentLocation = AdLocation.NONE;

    public AdMarvelSponsorshipInterstitial(Activity activity, GLSurfaceView view,
            ZPreferences prefs) {

        this.activity = activity;
        this.view = view;
        this.prefs = prefs;
    }

    @Override
    public void setup() {

        // Bit 8 of the kind mask.
        this.kind = 8;

        // Registers in the shared listener, which shows a matching arriving ad at once.
        AdMarvelInterstitial.adMarvelListener.sponsorshipBanner = this;
    }

    private String baseName() {
    
        return "admarvel_sponsorship";
    }
    
    @Override
    public String name() {

        // Depends on the last showSpecific call. The listener passes it back to re-show the same
        // location when the ad arrives.
        return String.format("%s_%s", this.baseName(), this.currentLocation);
    }
    
    @Override
    public boolean show(int kind, boolean withId) {

        // Never shown through the kind-based path; only showSpecific displays this ad.
        return false;
    }

    @Override
    public boolean showSpecific(String name, boolean changeLocation) {

        boolean result;
        
        ZLog.d(TAG, "showSpecific(name=" + name + ")");
        
        // Reset first, so an unknown name leaves siteId null and returns false. NONE can match a
        // name ending in "_" but has no case below, so siteId stays null there too.
        this.siteId = null;
        this.currentLocation = AdLocation.NONE;
        // Case-insensitive comparison against every location; at most one can match.
        for (AdLocation location : AdLocation.values()) {
            if (name.equalsIgnoreCase(String.format("%s_%s", this.baseName(), location))) {
                
                this.currentLocation = location;
                switch(location) {
                case BANNER:
                    if (AdMarvelUtils.isTabletDevice(this.activity)) {
                        this.siteId = "";
                    } else {
                        this.siteId = "";
                    }
                    ZLog.d(TAG, "Can show sponsorship interstitial for BANNER location");
                    break;
                case TUBE:
                    if (AdMarvelUtils.isTabletDevice(this.activity)) {
                        this.siteId = "";
                    } else {
                        this.siteId = "";
                    }
                    ZLog.d(TAG, "Can show sponsorship interstitial for TUBE location");
                    break;
                case MISSION:
                    if (AdMarvelUtils.isTabletDevice(this.activity)) {
                        this.siteId = "";
                    } else {
                        this.siteId = "";
                    }
                    ZLog.d(TAG, "Can show sponsorship interstitial for MISSION location");
                    break;
                }
            }
        }

        if (this.siteId == null) {
            ZLog.w(TAG, "Unknown location for sponsorship interstitial: " + name);
            result = false;
        } else {
            result = true;
            
            // Nothing loaded yet: show the spinner and request. The listener calls showSpecific
            // again on arrival.
            if (this.interParams == null) {
                showProgress();
                requestNewAd();
            } else {
                show();
            }
        }
        
        return result;
    }

    @Override
    public void doRequestAfterShow() {

        // we never request new sponsorship after show.
    }

    @Override
    public void doResumeAfterShow() {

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

                if (AdMarvelSponsorshipInterstitial.this.progress == null) {
                    AdMarvelSponsorshipInterstitial.this.progress = buildProgressDialog(
                            AdMarvelSponsorshipInterstitial.this.activity,
                            LOADING);
                    AdMarvelSponsorshipInterstitial.this.progress.show();
                }
            }
        });
    }

    protected void hideProgress() {

        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (AdMarvelSponsorshipInterstitial.this.progress != null) {
                    AdMarvelSponsorshipInterstitial.this.progress.dismiss();
                    AdMarvelSponsorshipInterstitial.this.progress = null;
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

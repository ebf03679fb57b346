package com.zf.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.telephony.TelephonyManager;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.zf.ZPreferences;
import com.zf.utils.ZLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared base for AdMarvel interstitials. The SDK instance, listener and default targeting are
 * static and shared by all subclasses. Subclass setup() writes into adMarvelListener, so init must
 * have run with ads enabled first.
 */
public abstract class AdMarvelInterstitial extends ZAdInterstitial {

    protected static final String TAG = "AdMarvelInterstitial";

    public static void init(Activity activity, GLSurfaceView view, ZPreferences prefs) {

        // With ads disabled nothing is created, and the SDK instance, listener and default
        // targeting stay null.
        if (!prefs.getBooleanForKey("PREFS_AD_DISABLED")) {
            try {
                AdMarvelUtils.enableLogging("release".contains("debug"));

                // The session counter restarts at zero on every init; onCloseInterstitialAd adds
                // one per closed ad.
                prefs.setIntForKey("ADMARVEL_SESSION_COUNTER_INTERSTITIAL", 0, true);
                // targeting parameters sent with every request
                defaultTargetParams = new HashMap<String, Object>();

                LocationManager locationMgr = (LocationManager) activity
                        .getSystemService(Context.LOCATION_SERVICE);

                // Uses the last known network fix only, with no updates requested. It may be null,
                // and then no location targeting is sent.
                Location location = null;
                try {
                    location = locationMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } catch (SecurityException e) {
                    // Without the location permission, likewise; the rest of init still runs.
                }

                if (location != null) {
                    defaultTargetParams.put("LOCATION_OBJECT", location);
                    defaultTargetParams.put("GEOLOCATION", location.getLatitude()
                            + "," + location.getLongitude());
                }

                boolean hasBought = prefs.getBooleanForKey("FIRST_PURCHASE");

                defaultTargetParams.put("HAVE_BOUGHT", (hasBought ? "1" : "0"));

                TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    String networkOperatorName = telephonyManager.getNetworkOperatorName();
                    // The carrier value is "operator.countryIso", e.g. "Op" and "us" give "Op.us".
                    // It is only sent when the operator name is non-empty.
                    String carrier = networkOperatorName + "."
                            + telephonyManager.getNetworkCountryIso();
                    if (networkOperatorName != null && !networkOperatorName.isEmpty()) {
                        defaultTargetParams.put("CARRIER", carrier);
                    }
                }

                adMarvelListener = new AdMarvelInterstitialAdListenerImpl(prefs, activity);
                AdMarvelInterstitialAds.setListener(adMarvelListener);

                AdMarvelInterstitialAds.setEnableClickRedirect(true);

                adMarvelInterstitialAds = new AdMarvelInterstitialAds(activity,
                        0, 7499117, 0xff00, 0);

            } catch (Exception e) {
                // A failure leaves every static field assigned after the failing step unset.
                e.printStackTrace();
            }
        }
    }

    protected static AdMarvelInterstitialAds adMarvelInterstitialAds;

    protected void show() {

        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                
                try {
                    // Stamped before display and reset to Long.MAX_VALUE if display throws.
                    // MAX_VALUE means no display in progress.
                    AdMarvelInterstitial.this.videoLaunchTime = System.currentTimeMillis();
                    // Tells the close callback which instance to reward, clear and resume.
                    adMarvelListener.currentBanner = AdMarvelInterstitial.this;
                    adMarvelInterstitialAds.displayInterstitial(
                            AdMarvelInterstitial.this.activity,
                            AdMarvelInterstitial.this.interParams.sdkAdNetwork,
                            AdMarvelInterstitial.this.interParams.publisherId,
                            AdMarvelInterstitial.this.interParams.adMarvelAd);
                } catch(Exception e) {
                    AdMarvelInterstitial.this.videoLaunchTime = Long.MAX_VALUE;
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One received ad as reported by the SDK. A non-null interParams is what marks an instance as
     * ready to show.
     */
    static class InterstitialParams {

        public InterstitialParams(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, String publisherId,
                AdMarvelAd adMarvelAd) {

            this.sdkAdNetwork = sdkAdNetwork;
            this.publisherId = publisherId;
            this.adMarvelAd = adMarvelAd;
        }

        public final AdMarvelUtils.SDKAdNetwork sdkAdNetwork;

        public final String publisherId;

        public final AdMarvelAd adMarvelAd;
    }

    /**
     * One listener for all subclasses. It routes each received ad to exactly one slot and, on
     * close, acts on whichever instance last called show().
     */
    static class AdMarvelInterstitialAdListenerImpl implements AdMarvelInterstitialAds.AdMarvelInterstitialAdListener {

        public AdMarvelInterstitial videoBanner;
        public AdMarvelInterstitial dailygiftBanner;
        public AdMarvelInterstitial staticBanner;
        public AdMarvelInterstitial sponsorshipBanner;
        public AdMarvelInterstitial currentBanner;

        private AdMarvelActivity adMarvelActivity;
        private AdMarvelVideoActivity adMarvelVideoActivity;

        /**
         * Matches by suffix; a null siteId is never a video site.
         */
        private boolean isVideoId(String siteId) {

            return siteId != null && (siteId.endsWith("119731") || siteId.endsWith("119732"));
        }
        
        public AdMarvelInterstitialAdListenerImpl(ZPreferences prefs, Activity activity) {

            this.prefs = prefs;
            this.activity = activity;
        }

        protected ZPreferences prefs;
        protected Activity activity;

        @Override
        public void onAdmarvelActivityLaunched(final AdMarvelActivity activity) {

            ZLog.d(TAG, "onAdmarvelActivityLaunched");
            this.adMarvelActivity = activity;
        }

        @Override
        public void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity) {

            ZLog.d(TAG, "onAdmarvelVideoActivityLaunched");
            this.adMarvelVideoActivity = activity;
        }

        @Override
        public void onClickInterstitialAd(String url) {

            ZLog.d(TAG, "InterstitialClickUrl: " + url);
        }

        @Override
        public void onCloseInterstitialAd() {

            ZLog.d(TAG, "onCloseInterstitialAd");
            
            try {
                // At most one of the two activities is finished per close, and the non-video one
                // is checked first.
                if (null != this.adMarvelActivity) {
                    this.adMarvelActivity.finish();
                    this.adMarvelActivity = null;
                } else if (null != this.adMarvelVideoActivity) {
                    this.adMarvelVideoActivity.finish();
                    this.adMarvelVideoActivity = null;
                }
                
                if (null != this.currentBanner) {
                    // Order matters: reward, then clear interParams, then request, then resume.
                    // Clearing here makes the instance unavailable even for subclasses whose
                    // doRequestAfterShow does nothing.
                    this.currentBanner.doRewardAfterShow();
                    this.currentBanner.interParams = null;
                    this.currentBanner.doRequestAfterShow();
                    this.currentBanner.doResumeAfterShow();
                    this.currentBanner = null;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Counters are bumped even if the cleanup above threw. Both are sent as targeting with
            // later requests.
            this.prefs.setIntForKey("ADMARVEL_SESSION_COUNTER_INTERSTITIAL",
                    this.prefs.getIntForKey("ADMARVEL_SESSION_COUNTER_INTERSTITIAL") + 1, true);
            this.prefs.setIntForKey("ADMARVEL_TOTAL_AD_COUNTER",
                    this.prefs.getIntForKey("ADMARVEL_TOTAL_AD_COUNTER") + 1, true);
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // restore the game's orientation: 0 = portrait, 1 = landscape
                        switch (nativeGetOrientation()) {
                        // Any other value from native code leaves the requested orientation
                        // unchanged.
                        case 0:
                            AdMarvelInterstitialAdListenerImpl.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                        case 1:
                            AdMarvelInterstitialAdListenerImpl.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            break;
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        public native int nativeGetOrientation();

        @Override
        public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String publisherId,
                int errorCode, AdMarvelUtils.ErrorReason errorReason) {

            ZLog.w(TAG, "failed to receive interstitial " + network + " with pubId "
                    + publisherId + "; " + "errorCode: " + errorCode + " errorReason: "
                    + errorReason.toString());
            
            // Failures are not matched to a requester. Daily gift and sponsorship both drop their
            // spinners on any failure, while video and static get no notice.
            if (null != this.dailygiftBanner) {
                this.dailygiftBanner.requestFailed();
            }
            
            if (null != this.sponsorshipBanner) {
                this.sponsorshipBanner.requestFailed();
            }
        }

        @Override
        public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String publisherId, AdMarvelAd ad) {

            ZLog.d(TAG, "interstitial received " + network + " " + publisherId + " " + ad);

            // Branch order decides ownership: Unity Ads to video, then the other video networks
            // and sites, then daily gift and sponsorship by siteId suffix, then static.
            if (null != this.videoBanner && network == AdMarvelUtils.SDKAdNetwork.UNITYADS) {
                this.videoBanner.interParams = new InterstitialParams(network, publisherId, ad);
            } else if (null != this.videoBanner && (
                        network == AdMarvelUtils.SDKAdNetwork.ADCOLONY ||
                        network == AdMarvelUtils.SDKAdNetwork.ADMARVEL     && publisherId != null && this.videoBanner.siteId != null && publisherId.endsWith(this.videoBanner.siteId) ||
                        network == AdMarvelUtils.SDKAdNetwork.MILLENNIAL   && ad != null       && isVideoId(ad.getSiteId()) ||
                        network == AdMarvelUtils.SDKAdNetwork.INMOBI       && ad != null       && isVideoId(ad.getSiteId())
                    )) {
            
                this.videoBanner.interParams = new InterstitialParams(network, publisherId, ad);
            } else if (null != this.dailygiftBanner && network == AdMarvelUtils.SDKAdNetwork.ADMARVEL && publisherId != null && this.dailygiftBanner.siteId != null && publisherId.endsWith(this.dailygiftBanner.siteId)) {
                this.dailygiftBanner.interParams = new InterstitialParams(network, publisherId, ad);
                // Shown at once on arrival. showSpecific now finds interParams set and goes
                // straight to show().
                this.dailygiftBanner.showSpecific(this.dailygiftBanner.name(), false);
            } else if (null != this.sponsorshipBanner && network == AdMarvelUtils.SDKAdNetwork.ADMARVEL && publisherId != null && this.sponsorshipBanner.siteId != null && publisherId.endsWith(this.sponsorshipBanner.siteId)) {
                this.sponsorshipBanner.interParams = new InterstitialParams(network, publisherId, ad);
                // name() carries the current location, so showSpecific selects the same siteId
                // again.
                this.sponsorshipBanner.showSpecific(this.sponsorshipBanner.name(), false);
            } else if (null != this.staticBanner) {
                this.staticBanner.interParams = new InterstitialParams(network, publisherId, ad);
            }
        }

        @Override
        public void onRequestInterstitialAd() {

            ZLog.d(TAG, "interstitial requested");
        }
    }

    protected static AdMarvelInterstitialAdListenerImpl adMarvelListener;

    static protected Map<String, Object> defaultTargetParams;
    
    protected ZPreferences prefs;
    protected InterstitialParams interParams;
    protected GLSurfaceView view;

    protected String siteId;

    protected long videoLaunchTime = Long.MAX_VALUE;

    @Override
    public boolean isAvailable(int kind) {

        // kind is a bitmask. E.g. this.kind 4 matches a request of 5 (4|1) but not 2.
        return ((this.kind & kind) != 0) && this.interParams != null;
    }

    @Override
    public boolean isAvailable() {

        return this.interParams != null;
    }
    
    /**
     * Default after a close: preload the next ad.
     */
    public void doRequestAfterShow() {
        
        this.requestNewAd();
    }
    
    public void doRewardAfterShow() {
        
    }

    public void requestFailed() {
        
    }
    
    @Override
    public void doResumeAfterShow() {
    
        // queueEvent runs the native resume on the GL render thread rather than the UI thread.
        this.view.queueEvent(new Runnable() {
            
            @Override
            public void run() {

                AdMarvelInterstitial.this.nativeResumeGameAfterShow(AdMarvelInterstitial.this.kind);
            }
        });
    }
    
    @Override
    public boolean show(int kind, boolean changePositionFlag) {

        // A matching kind with nothing loaded starts a request and still returns false, so the
        // caller has to try again later.
        if ((this.kind & kind) != 0) {
            
            if (this.interParams != null) {
                ZLog.d(TAG, "Show " + this.getClass().getSimpleName() + " with partner_id = YOUR_ADMARVEL_PARTNER_ID and site_id = " + this.siteId);
                this.show();
                return true;
            } else {
                this.requestNewAd();
            }
        }
        
        return false;
    }
    
    @Override
    public void requestNewAd() {

        ZLog.d(TAG, "request new ad");
        
        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    
                    try {
                        // Cleared first, so isAvailable is false until the listener stores the new
                        // ad.
                        AdMarvelInterstitial.this.interParams = null;
                        
                        String sessionId = Integer.toString(AdMarvelInterstitial.this.prefs.getIntForKey("GAME_SESSIONS_COUNT_"));
                        String sessionsCounter = Integer.toString(AdMarvelInterstitial.this.prefs.getIntForKey("ADMARVEL_SESSION_COUNTER_INTERSTITIAL"));
                        String adsCounter = Integer.toString(AdMarvelInterstitial.this.prefs.getIntForKey("ADMARVEL_TOTAL_AD_COUNTER", 0));
                        // Concatenating with "" turns a null string into the text "null".
                        String lastLevel = AdMarvelInterstitial.this.prefs.getStringForKey("PREFS_LAST_LEVEL") + "";
            
                        Map<String, Object> targetParams = new HashMap<String, Object>();
                        
                        // Copies per request so per-request keys stay out of the shared defaults.
                        // If init never created the defaults, putAll throws and the catch below
                        // swallows it.
                        targetParams.putAll(defaultTargetParams);
                        
                        int age = AdMarvelInterstitial.this.prefs.getIntForKey("PREFS_USER_AGE", 0);

                        targetParams.put("AGE", Integer.toString(age));
                        // Ages 1 to 12 give "1". Age 0 (the default when unset) and 13 or more
                        // give "0".
                        targetParams.put("COPPA", age > 0 && age < 13 ? "1" : "0");

                        targetParams.put("SESSION_ID", sessionId);
                        targetParams.put("SESSION_COUNTER", sessionsCounter);
                        targetParams.put("AD_COUNTER", adsCounter);
                        targetParams.put("GAME_LEVEL", lastLevel);

                        ZLog.d(TAG, targetParams.toString());
                        ZLog.d(TAG, "requested ad for siteId " + AdMarvelInterstitial.this.siteId);
                        adMarvelInterstitialAds.requestNewInterstitialAd(AdMarvelInterstitial.this.activity,
                                targetParams, "YOUR_ADMARVEL_PARTNER_ID", AdMarvelInterstitial.this.siteId);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}

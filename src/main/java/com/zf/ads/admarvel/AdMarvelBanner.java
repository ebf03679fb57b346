/*
 * Owns one AdMarvelView, created in the constructor with itself as the listener. setLayout and
 * setView must be called before showBanner, onDestroy or any ad callback, because those
 * dereference layout and view. showBanner adds the view to the layout once and then only toggles
 * visibility. hideBanner sets the view to GONE but keeps it attached, so a later show reuses it.
 * refreshBanner asks for a new ad, and the result comes back through onReceiveAd or
 * onFailedToReceiveAd.
 */
package com.zf.ads.admarvel;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.zf.ZPreferences;
import com.zf.ads.banner.AdBanner;
import com.zf.ads.banner.AdBanner.BannerType;
import com.zf.ads.banner.ZAbstractAdBanner;
import com.zf.utils.ZLog;

/**
 * One AdMarvel banner view in the game's layout. View work runs on the UI thread, and the engine
 * hears of each received or failed ad on the GL thread. With ads disabled it shows and requests
 * nothing.
 */
public class AdMarvelBanner extends ZAbstractAdBanner implements AdMarvelView.AdMarvelViewListener {

    private static final String TAG = AdMarvelBanner.class.getSimpleName();

    private final Activity activity;
    private final BannerType bannerType;
    private final String publisherId;
    private final String siteId;
    private final ZPreferences prefs;
    private final AdMarvelView adMarvelView;
    /**
     * Null until setLayout; the first posted show or destroy dereferences it on the UI thread.
     */
    private RelativeLayout layout;
    /**
     * Null until setView; both ad callbacks queue their work on it.
     */
    private GLSurfaceView view;

    public AdMarvelBanner(Activity activity, BannerType bannerType, String publisherId,
            String siteId, ZPreferences prefs) {

        this.activity = activity;
        this.bannerType = bannerType;
        this.publisherId = publisherId;
        this.siteId = siteId;
        this.prefs = prefs;
        this.adMarvelView = new AdMarvelView(activity);
        this.adMarvelView.setListener(this);
    }

    public BannerType getBannerType() {

        return this.bannerType;
    }

    private boolean isDisabled() {

        // An absent key reads as false, so ads stay enabled until this preference is stored as
        // true.
        return this.prefs.getBooleanForKey("PREFS_AD_DISABLED");
    }

    public boolean showBanner() {

        if (this.isDisabled()) {
            // Nothing is posted, and the false result tells the caller that no banner will appear.
            return false;
        }
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Added on the first show, at the bottom of the layout.
                if (AdMarvelBanner.this.adMarvelView.getParent() == null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    AdMarvelBanner.this.layout.addView(AdMarvelBanner.this.adMarvelView, params);
                }
                // Set on every show, undoing an earlier hideBanner.
                AdMarvelBanner.this.adMarvelView.setVisibility(View.VISIBLE);
            }
        });
        // True means the work was posted; the view changes later, on the UI thread.
        return true;
    }

    public void hideBanner() {

        // Posted even when ads are disabled; hiding is harmless either way.
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AdMarvelBanner.this.adMarvelView.setVisibility(View.GONE);
            }
        });
    }

    public void refreshBanner() {

        if (this.isDisabled()) {
            // When disabled, no request is made, so neither ad callback fires.
            return;
        }
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // The first argument is null; the publisher and site ids are those given at
                // construction.
                AdMarvelBanner.this.adMarvelView.requestNewAd(null, AdMarvelBanner.this.publisherId,
                        AdMarvelBanner.this.siteId);
            }
        });
    }

    public boolean isRichMedia() {

        // Read on the calling thread rather than posted to the UI thread.
        return this.adMarvelView.isRichMedia();
    }

    public void onDestroy() {

        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Removed from the layout before destroy, so the layout never keeps a destroyed
                // child.
                AdMarvelBanner.this.layout.removeView(AdMarvelBanner.this.adMarvelView);
                AdMarvelBanner.this.adMarvelView.destroy();
            }
        });
    }

    public void onPause() {

        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AdMarvelBanner.this.adMarvelView.pause();
            }
        });
    }

    public void onResume() {

        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AdMarvelBanner.this.adMarvelView.resume();
            }
        });
    }

    public void setLayout(RelativeLayout layout) {

        this.layout = layout;
    }

    public void setView(GLSurfaceView view) {

        this.view = view;
    }

    @Override
    public void onReceiveAd(AdMarvelView adMarvelView) {

        // The inherited bannerLoaded runs on the GL thread, not on the thread that delivered the
        // ad.
        this.view.queueEvent(new Runnable() {

            @Override
            public void run() {

                bannerLoaded();
            }
        });
    }

    @Override
    public void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode,
            AdMarvelUtils.ErrorReason errorReason) {

        // Logged on the callback's own thread before the engine is told.
        ZLog.w(TAG, "banner " + this.bannerType + " failed: " + errorCode + " " + errorReason);
        this.view.queueEvent(new Runnable() {

            @Override
            public void run() {

                // Sends the type's number, for example 4 for DIRECT and 8 for NETWORK.
                AdBanner.nativeBannerFailed(AdMarvelBanner.this.bannerType.value);
            }
        });
    }
}

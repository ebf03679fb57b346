/*
 * Holds up to two AdMarvelBanner objects, a DIRECT one and a NETWORK one, each created only when
 * its ID is non-empty. Calls that take an int banner type go to the banner whose type matches it.
 * setView keeps the GL surface so that refreshBanner can report a failure to native code on the GL
 * thread when no banner of the requested type exists. Lifecycle calls go to every banner, and
 * onDestroy and disableBanners empty the list, after which no lookup finds a banner.
 */
package com.zf.ads.admarvel;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.widget.RelativeLayout;

import com.zf.ZPreferences;
import com.zf.ads.banner.AdBanner;
import com.zf.ads.banner.AdBanner.BannerType;
import com.zf.ads.banner.ZAdBanner;

import java.util.ArrayList;

public class AdMarvelBannerController implements ZAdBanner {

    /**
     * Filled only by the constructor: DIRECT first, then NETWORK, at most one of each.
     */
    private ArrayList<AdMarvelBanner>   m_banners = new ArrayList<AdMarvelBanner>();
    /**
     * Null until setView is called; while null, refreshBanner cannot report a failure.
     */
    private GLSurfaceView               m_view;


    public AdMarvelBannerController(Activity activity, String publisherID,
                                    String directID, String networkID,
                                    ZPreferences prefs) {
        if (directID != null && !directID.isEmpty()) {
            m_banners.add(new AdMarvelBanner(activity, BannerType.DIRECT, publisherID, directID, prefs));
        }
        if (networkID != null && !networkID.isEmpty()) {
            m_banners.add(new AdMarvelBanner(activity, BannerType.NETWORK, publisherID, networkID, prefs));
        }
    }

    @Override
    public void setup() {
    }

    @Override
    public void show() {
        // show and hide always act on the DIRECT banner.
        showBanner(BannerType.DIRECT.value);
    }

    @Override
    public void hide() {
        hideBanner(BannerType.DIRECT.value);
    }

    @Override
    public void bannerLoaded() {
    }

    /**
     * Returns the result of the first matching banner. It returns false when none matches, for
     * example NETWORK when networkID was null or empty.
     */
    public boolean showBanner(int bannerType) {
        BannerType bt = BannerType.fromInt(bannerType);
        for (AdMarvelBanner b : m_banners) {
            if (b.getBannerType() == bt) {
                return b.showBanner();
            }
        }
        return false;
    }

    /**
     * Hides every banner of that type, whereas showBanner stops at the first match.
     */
    public void hideBanner(int bannerType) {
        BannerType bt = BannerType.fromInt(bannerType);
        for (AdMarvelBanner b : m_banners) {
            if (b.getBannerType() == bt) {
                b.hideBanner();
            }
        }
    }

    /**
     * bannerType is final so the Runnable below can capture it.
     */
    public void refreshBanner (final int bannerType) {
        boolean success = false;
        BannerType bt = BannerType.fromInt(bannerType);

        for (AdMarvelBanner b : m_banners) {
            if (b.getBannerType() == bt) {
                b.refreshBanner();
                success = true;
            }
        }

        // For example, refreshBanner(DIRECT.value) after onDestroy finds an empty list. If a view
        // was set, nativeBannerFailed(bannerType) is then queued to run on the GL thread.
        if (!success && m_view != null) {
            m_view.queueEvent (new Runnable(){
                @Override
                public void run () {
                    AdBanner.nativeBannerFailed(bannerType);
                }
            });
        }
    }

    /**
     * Returns false when no banner has the requested type.
     */
    public boolean isRichMedia (int bannerType) {
        BannerType bt = BannerType.fromInt(bannerType);
        for (AdMarvelBanner b : m_banners) {
            if (b.getBannerType() == bt) {
                return b.isRichMedia();
            }
        }
        return false;
    }

    public void onDestroy(Activity activity) {
        for (AdMarvelBanner b : m_banners) {
            b.onDestroy();
        }
        // After clearing, show, hide and lifecycle calls do nothing, and refreshBanner only
        // reports failure.
        m_banners.clear();
    }

    public void onPause(Activity activity) {
        for (AdMarvelBanner b : m_banners) {
            b.onPause();
        }
    }

    public void onResume(Activity activity) {
        for (AdMarvelBanner b : m_banners) {
            b.onResume();
        }
    }

    public void setLayout (RelativeLayout layout) {
        for (AdMarvelBanner b : m_banners) {
            b.setLayout(layout);
        }
    }

    public void setView (GLSurfaceView view) {
        m_view = view;
        for (AdMarvelBanner b : m_banners) {
            b.setView(view);
        }
    }


    /**
     * Each banner is hidden before onDestroy destroys it and empties the list.
     */
    public void disableBanners(Activity activity) {
        for (AdMarvelBanner b : m_banners) {
            b.hideBanner();
        }
        onDestroy(activity);
    }
}

/*
 * Stores the view, activity, layout, preferences, partner and site ids, debug flag and version it
 * is built with in protected fields. On its own it shows and requests nothing.
 */
package com.zf.ads.admarvel;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.zf.ZPreferences;
import com.zf.ZView;

/**
 * An engine service: the engine shows AdMarvel native ads in the game's layout through it.
 */
public class AdMarvelNativeBanner {

    protected ZView view;
    protected Activity activity;
    protected RelativeLayout layout;
    protected ZPreferences prefs;
    protected String partnerId;
    protected String siteId;
    protected boolean debug;
    protected String version;

    /**
     * Every argument is stored as given, with no check for null.
     */
    public AdMarvelNativeBanner(ZView view, Activity activity, RelativeLayout layout, ZPreferences prefs,
            String partnerId, String siteId, boolean debug, String version) {
        this.view = view;
        this.activity = activity;
        this.layout = layout;
        this.prefs = prefs;
        this.partnerId = partnerId;
        this.siteId = siteId;
        this.debug = debug;
        this.version = version;
    }
}

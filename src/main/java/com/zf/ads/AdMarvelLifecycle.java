/*
 * Initializes the AdMarvel SDK with a map of ad network IDs, unless the stored preference
 * PREFS_AD_DISABLED is true, and uninitializes it when the host calls zOnDestroy. The two static
 * flags are shared by every instance and exposed through isDisabled and isInitialized.
 * isInitialized becomes true only after initialize returns without throwing. Resume and pause do
 * nothing.
 */
package com.zf.ads;

import android.app.Activity;

import com.admarvel.android.ads.AdMarvelUtils;
import com.zf.ZLifecycle;
import com.zf.ZPreferences;

import java.util.HashMap;
import java.util.Map;

public class AdMarvelLifecycle implements ZLifecycle {
    private static boolean isInitialized    = false;
    private static boolean isDisabled       = false;

    private Activity activity;
    private Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds;

    public AdMarvelLifecycle (Activity activity, ZPreferences prefs) {
        // Returning here leaves activity and publisherIds null; zOnDestroy tests isDisabled first,
        // so it never reaches uninitialize with that null activity.
        if (prefs.getBooleanForKey("PREFS_AD_DISABLED")) {
            isDisabled = true;
            return;
        }

        this.activity = activity;

        publisherIds = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();

        // A network is added only when its ID string is non-empty, so an empty ID leaves that
        // network out of the map handed to initialize.
        if ("YOUR_INMOBI_PUBLISHER_ID".length() > 0) publisherIds.put(AdMarvelUtils.SDKAdNetwork.INMOBI, "YOUR_INMOBI_PUBLISHER_ID");
        if ("YOUR_HEYZAP_PUBLISHER_ID".length() > 0) publisherIds.put(AdMarvelUtils.SDKAdNetwork.HEYZAP, "YOUR_HEYZAP_PUBLISHER_ID");
        if ("YOUR_UNITYADS_GAME_ID".length() > 0) publisherIds.put(AdMarvelUtils.SDKAdNetwork.UNITYADS, "YOUR_UNITYADS_GAME_ID");
        if (    "YOUR_ADCOLONY_ZONE_ID".length() > 0 && "YOUR_ADCOLONY_ZONE_ID".length() > 0 &&
                "YOUR_ADCOLONY_APP_ID".length() > 0 && "YOUR_ADCOLONY_APP_ID".length() > 0)
        {
            String zoneid   = "YOUR_ADCOLONY_ZONE_ID";
            String appid    = "YOUR_ADCOLONY_APP_ID";
            // On tablets the IDs are reassigned before the packed value below is built.
            if (AdMarvelUtils.isTabletDevice(activity)) {
                zoneid = "YOUR_ADCOLONY_ZONE_ID";
                appid = "YOUR_ADCOLONY_APP_ID";
            }

            // The AdColony entry packs three pipe-separated fields in this order: "1.0.4", the app
            // ID, then the zone ID.
            publisherIds.put(AdMarvelUtils.SDKAdNetwork.ADCOLONY,
                    "1.0.4|" + appid + "|" + zoneid);
        }

        // A failing initialize is printed and swallowed, so isInitialized stays false and
        // zOnDestroy then skips uninitialize.
        try {
            AdMarvelUtils.initialize(activity, publisherIds);
            isInitialized = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isDisabled () {
        return isDisabled;
    }

    static public boolean isInitialized () {
        return isInitialized;
    }

    @Override
    public void zOnDestroy () {
        if (isDisabled) return;
        if (isInitialized)
            AdMarvelUtils.uninitialize(activity);
    }

    @Override
    public void zOnResume () {
    }

    @Override
    public void zOnPause () {
    }

}

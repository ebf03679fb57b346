package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the AdMarvel SDK's AdMarvelUtils. initialize makes the mediation adapter of each
 * network given whose class is on the class path
 * (com.admarvel.android.admarvel&lt;network&gt;adapter.AdMarvel&lt;Network&gt;Adapter) and keeps it
 * for the ads that name that network, until uninitialize. getPublisherIds tells a run the ids of
 * the last initialize, or null when uninitialised.
 */
public class AdMarvelUtils {

    public enum SDKAdNetwork {
        ADMARVEL("AdMarvel"),
        INMOBI("InMobi"),
        HEYZAP("Heyzap"),
        UNITYADS("UnityAds"),
        ADCOLONY("AdColony"),
        MILLENNIAL("Millennial");

        private final String name;

        SDKAdNetwork(String name) {
            this.name = name;
        }

        String adapterClassName() {
            return "com.admarvel.android.admarvel" + this.name.toLowerCase(Locale.ROOT) + "adapter.AdMarvel"
                    + this.name + "Adapter";
        }
    }

    public enum ErrorReason {
        NO_AD_FOUND,
        MISSING_SDK_PUBLISHER_ID
    }

    static final Map<SDKAdNetwork, AdMarvelAdapter> adapters = new HashMap<SDKAdNetwork, AdMarvelAdapter>();
    static Map<SDKAdNetwork, String> publisherIds;
    private static boolean loggingEnabled;

    public static void initialize(Activity activity, Map<SDKAdNetwork, String> publisherIds) {
        AdMarvelUtils.publisherIds = publisherIds;
        for (SDKAdNetwork network : publisherIds.keySet()) {
            try {
                AdMarvelAdapter adapter = (AdMarvelAdapter) Class.forName(network.adapterClassName())
                        .getDeclaredConstructor().newInstance();
                adapters.put(network, adapter);
                adapter.initialize(activity, publisherIds);
            } catch (ReflectiveOperationException e) {
                // no adapter for this network on the class path
            }
        }
    }

    public static void uninitialize(Activity activity) {
        for (AdMarvelAdapter adapter : adapters.values()) {
            adapter.uninitialize(activity, publisherIds);
        }
        adapters.clear();
        publisherIds = null;
    }

    public static Map<SDKAdNetwork, String> getPublisherIds() {
        return publisherIds;
    }

    public static boolean isTabletDevice(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void enableLogging(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * 306: the response names no SDK publisher id; any other code: no ad.
     */
    public static ErrorReason getErrorReason(int errorCode) {
        return errorCode == 306 ? ErrorReason.MISSING_SDK_PUBLISHER_ID : ErrorReason.NO_AD_FOUND;
    }
}

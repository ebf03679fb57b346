package com.unity3d.ads.android;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for Unity Ads 1.x's UnityAds: init fetches at once (onFetchCompleted), after which an
 * ad can always show; show plays it through (onShow, onVideoStarted, onVideoCompleted, onHide).
 * getGameId, getZone, getRewardItemKey and getShowOptions tell a run what it was given.
 */
public class UnityAds {

    private static String gameId;
    private static IUnityAdsListener listener;
    private static String zone;
    private static String rewardItemKey;
    private static Map showOptions;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.gameId = gameId;
        UnityAds.listener = listener;
        listener.onFetchCompleted();
    }

    public static void changeActivity(Activity activity) {
        // the stand-in shows nothing on screen
    }

    public static boolean canShow() {
        // True from init on, whether or not an ad was fetched, while Unity Ads 1.x answers true
        // only when a fetched campaign can play.
        return listener != null;
    }

    public static boolean canShowAds() {
        return listener != null;
    }

    public static void setDebugMode(boolean debugMode) {
        // the stand-in has no debug output
    }

    public static void setTestMode(boolean testMode) {
        // the stand-in's ads are all alike
    }

    public static void setZone(String zoneId) {
        setZone(zoneId, null);
    }

    public static void setZone(String zoneId, String rewardItemKey) {
        UnityAds.zone = zoneId;
        UnityAds.rewardItemKey = rewardItemKey;
    }

    public static void show() {
        show(null);
    }

    public static void show(Map options) {
        showOptions = options;
        listener.onShow();
        listener.onVideoStarted();
        listener.onVideoCompleted(rewardItemKey, false);
        listener.onHide();
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getZone() {
        return zone;
    }

    public static String getRewardItemKey() {
        return rewardItemKey;
    }

    public static Map getShowOptions() {
        return showOptions;
    }
}

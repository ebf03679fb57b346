package com.admarvel.android.util;

import android.util.Log;

/**
 * Stand-in for the AdMarvel SDK's Logging: writes to the Android log.
 */
public class Logging {

    public static void log(String message) {
        Log.d("AdMarvel", message);
    }
}

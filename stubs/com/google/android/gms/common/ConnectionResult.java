package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Google Play services' ConnectionResult: a failed connect, with the screen (an
 * Intent) that resolves it, or none.
 */
public class ConnectionResult {
    private final Intent resolution;

    public ConnectionResult(Intent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /**
     * Starts the resolution's screen for result with the request code.
     */
    public void startResolutionForResult(Activity activity, int requestCode) {
        // Starts the Intent itself with startActivityForResult and declares no exception, while
        // Play services' ConnectionResult sends its PendingIntent's IntentSender and can throw
        // IntentSender.SendIntentException.
        activity.startActivityForResult(resolution, requestCode);
    }
}

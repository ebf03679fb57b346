/*
 * Wraps one GoogleApiClient built by setup, which must run before onStart, onStop, sign-in or
 * sign-out, since all of them use the client. onStart connects automatically, up to
 * mMaxAutoSignInAttempts times, unless the player was connected at the last onStop.
 * beginUserInitiatedSignIn connects and marks the attempt as user-started. A failed connection
 * shows the resolution screen only for such an attempt, and its answer returns through
 * onActivityResult to reconnect. Every other failure, and every success, clears the flag and
 * reaches the listener.
 */
package com.zf.socialgamingnetwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.zf.utils.ZLog;

/**
 * Signs the player in to Play games services around a GoogleApiClient, and tells its listener how
 * the sign-in ends.
 */
public class ZGooglePlayServicesHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private static final String TAG = "ZGooglePlayServicesHelper";

    // Bits of clientsToUse
    static final int CLIENT_GAMES = 1;
    /**
     * clientsToUse of 3 sets both bits, so setup adds both the Games and the Plus APIs.
     */
    private static final int CLIENT_PLUS = 2;

    // Request code of the sign-in resolution, matched by ZGooglePlayServices too
    static final int RC_RESOLVE = 9001;

    private Activity mActivity;
    private final int mRequestedClients;
    private boolean mDebugLog = false;
    /**
     * Read only by setup, so setPlusApiOptions must be called before setup for the options to
     * apply.
     */
    private Plus.PlusOptions mPlusApiOptions = null;
    private GoogleApiClient mGoogleApiClient = null;
    private GameHelperListener mListener = null;
    /**
     * Zero until setMaxAutoSignInAttempts is called, so before that onStart connects only for a
     * player who was connected at the last stop.
     */
    private int mMaxAutoSignInAttempts;
    /**
     * Counts the starts that reached the limit check.
     */
    private int mAutoSignInAttempts = 0;

    // Set in onStop when the player was connected, so that onStart connects again
    private boolean mConnectOnStart = false;

    // True from a sign-in the user started until it ends
    public boolean mUserInitiatedSignIn = false;

    public ZGooglePlayServicesHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
        mRequestedClients = clientsToUse;
    }

    public void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
    }

    private void debugLog(String message) {
        if (mDebugLog) {
            ZLog.d(TAG, message);
        }
    }

    public void setPlusApiOptions(Plus.PlusOptions options) {
        mPlusApiOptions = options;
    }

    public void setMaxAutoSignInAttempts(int max) {
        mMaxAutoSignInAttempts = max;
    }

    /**
     * Builds the client with the APIs that clientsToUse asks for.
     */
    public void setup(GameHelperListener listener) {
        mListener = listener;

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
        if ((mRequestedClients & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API);
        }
        if ((mRequestedClients & CLIENT_PLUS) != 0) {
            builder.addApi(Plus.API, mPlusApiOptions);
        }
        mGoogleApiClient = builder.build();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public void onStart(Activity activity) {
        // Replaced on every start, so a later resolution screen opens from the current activity.
        mActivity = activity;

        // A player connected at the last stop is connected again; anyone else only while
        // automatic attempts remain.
        if (mConnectOnStart || mAutoSignInAttempts++ < mMaxAutoSignInAttempts) {
            // mAutoSignInAttempts grows only when mConnectOnStart is false, because of
            // short-circuiting. With a limit of 2, the first two such starts connect and the third
            // does not, while starts after a connected stop use up no attempts.
            debugLog("onStart: connecting");
            mGoogleApiClient.connect();
        }
    }

    public void onStop() {
        // Read before disconnect, which would otherwise make isConnected false.
        mConnectOnStart = mGoogleApiClient.isConnected();
        mGoogleApiClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        debugLog("beginUserInitiatedSignIn");
        // Set before connect, so onConnectionFailed sees a user-started attempt.
        mUserInitiatedSignIn = true;
        mGoogleApiClient.connect();
    }

    public void signOut() {
        debugLog("signOut");
        killConnections();
    }

    public void killConnections() {
        // The client is left disconnected, so the next onStop records false and onStart falls back
        // to the attempt limit.
        mGoogleApiClient.disconnect();
    }

    /**
     * The sign-in resolution comes back: RESULT_OK connects again, anything else fails the
     * sign-in. Other requests are not the helper's.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if (requestCode != RC_RESOLVE) {
            // Results for other request codes are ignored and change no state.
            return;
        }

        debugLog("onActivityResult: resolution response " + responseCode);
        if (responseCode == Activity.RESULT_OK) {
            // mUserInitiatedSignIn stays true, so if this connect fails again the resolution can
            // be shown again.
            mGoogleApiClient.connect();
        } else {
            signInFailed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        debugLog("onConnected");
        // Cleared before the listener runs, so a sign-in that the listener starts sets the flag
        // afresh.
        mUserInitiatedSignIn = false;
        mListener.onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only a sign-in the user started may show the resolution's screen
        if (mUserInitiatedSignIn && result.hasResolution()) {
            debugLog("onConnectionFailed: starting the resolution");
            // The answer arrives with RC_RESOLVE and reaches this helper only if the activity
            // passes its results to onActivityResult.
            result.startResolutionForResult(mActivity, RC_RESOLVE);
        } else {
            signInFailed();
        }
    }

    private void signInFailed() {
        ZLog.w(TAG, "sign-in failed");
        // Cleared before the listener runs, as on success, so the next connection failure without
        // a user-started sign-in fails quietly.
        mUserInitiatedSignIn = false;
        mListener.onSignInFailed();
    }
}

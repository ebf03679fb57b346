package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' GoogleApiClient: in memory, no network. The first connect
 * needs an account: it fails with a resolution (an account screen, ACTION_CHOOSE_ACCOUNT); every
 * connect after it succeeds. Callbacks are called at once, on the calling thread.
 */
public class GoogleApiClient {

    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.CHOOSE_ACCOUNT";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        // The stand-in serves every API, so the added ones are not kept.
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addApi(Api api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            // Builds even when addApi was never called, while Play services' Builder.build throws
            // IllegalStateException when no API was added.
            return new GoogleApiClient(callbacks, failedListener);
        }
    }

    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean accountAsked = false;
    private boolean connected = false;

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    public void connect() {
        if (!accountAsked) {
            accountAsked = true;
            failedListener.onConnectionFailed(new ConnectionResult(new Intent(ACTION_CHOOSE_ACCOUNT)));
        } else {
            connected = true;
            callbacks.onConnected(null);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * For the games stand-ins: a call while not connected throws, as it does on the real client.
     */
    public void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }
}

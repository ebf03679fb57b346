package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' PendingResult: the result is already there, and the callback
 * gets it at once, on the calling thread.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        // Every call hands over the same result, while Play services lets a result be taken once
        // and throws IllegalStateException on a second callback.
        callback.onResult(result);
    }
}

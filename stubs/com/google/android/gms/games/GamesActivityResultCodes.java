package com.google.android.gms.games;

/**
 * Stand-in for Play games services' GamesActivityResultCodes: what the games screens answer
 * besides RESULT_OK and RESULT_CANCELED.
 */
public final class GamesActivityResultCodes {
    // The player signed out inside a games screen
    public static final int RESULT_SIGN_OUT = 10001;
}

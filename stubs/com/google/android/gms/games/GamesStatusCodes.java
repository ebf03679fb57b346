package com.google.android.gms.games;

/**
 * Stand-in for Play games services' GamesStatusCodes: the status codes the stand-in answers.
 */
public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
    public static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;
}

package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play games services' Leaderboards: keeps the last score submitted to each
 * leaderboard, in memory, for the run or test to read through getSubmittedScore. Calls while the
 * client is not connected throw IllegalStateException.
 */
public class Leaderboards {

    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

    private final Map<String, Long> scores = new HashMap<String, Long>();

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent(ACTION_SHOW_LEADERBOARDS);
    }

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        client.checkConnected();
        // Keeps the last score even when it is worse than the one before, while a Play games
        // leaderboard keeps the player's best score.
        scores.put(leaderboardId, score);
    }

    /**
     * Hook for a run or test: the last score submitted to the leaderboard, or null.
     */
    public Long getSubmittedScore(String leaderboardId) {
        return scores.get(leaderboardId);
    }
}

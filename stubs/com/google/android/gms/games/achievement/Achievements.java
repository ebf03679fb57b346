package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Play games services' Achievements: the player's achievements, in memory. The game's
 * achievements are given by the run or test through setAchievements; unlock and increment change
 * them and load returns them. Calls while the client is not connected throw IllegalStateException;
 * results come at once (see PendingResult).
 */
public class Achievements {

    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    // By id, in the order given
    private final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();

    public static class LoadAchievementsResult {
        private final AchievementBuffer buffer;

        LoadAchievementsResult(AchievementBuffer buffer) {
            this.buffer = buffer;
        }

        public Status getStatus() {
            // Always STATUS_OK, even when no achievements were set, while Play services reports a
            // failed load through a non-OK status.
            return new Status(GamesStatusCodes.STATUS_OK);
        }

        public AchievementBuffer getAchievements() {
            return buffer;
        }

        /**
         * Does nothing, while in Play services release frees the result's achievement buffer.
         */
        public void release() {
        }
    }

    public static class UpdateAchievementResult {
        private final Status status;

        UpdateAchievementResult(int statusCode) {
            this.status = new Status(statusCode);
        }

        public Status getStatus() {
            return status;
        }
    }

    /**
     * Hook for a run or test: the game's achievements, replacing those held before.
     */
    public void setAchievements(Achievement... game) {
        achievements.clear();
        for (Achievement a : game) {
            achievements.put(a.getAchievementId(), a);
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent(ACTION_SHOW_ACHIEVEMENTS);
    }

    /**
     * forceReload is never read: every load copies the in-memory map, while Play services uses it
     * to bypass its cache.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        client.checkConnected();
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(
                new AchievementBuffer(new ArrayList<Achievement>(achievements.values()))));
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        client.checkConnected();
        Achievement a = achievements.get(id);
        if (a == null) {
            return result(GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN);
        }
        a.state = Achievement.STATE_UNLOCKED;
        return result(GamesStatusCodes.STATUS_OK);
    }

    /**
     * Adds the steps to an incremental achievement, up to its total, which unlocks it.
     */
    public PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id,
            int numSteps) {
        client.checkConnected();
        Achievement a = achievements.get(id);
        if (a == null) {
            return result(GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN);
        }
        if (a.getType() != Achievement.TYPE_INCREMENTAL) {
            return result(GamesStatusCodes.STATUS_ACHIEVEMENT_NOT_INCREMENTAL);
        }
        a.currentSteps = Math.min(a.getTotalSteps(), a.currentSteps + numSteps);
        if (a.currentSteps == a.getTotalSteps()) {
            a.state = Achievement.STATE_UNLOCKED;
        }
        return result(GamesStatusCodes.STATUS_OK);
    }

    private static PendingResult<UpdateAchievementResult> result(int statusCode) {
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(statusCode));
    }
}

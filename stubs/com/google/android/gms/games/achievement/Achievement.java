package com.google.android.gms.games.achievement;

/**
 * Stand-in for Play games services' Achievement: one of the game's achievements and the player's
 * progress on it. A new one is locked with no steps done.
 */
public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;

    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String id;
    private final int type;
    private final int totalSteps;
    // Changed by Achievements' unlock and increment
    int state = STATE_REVEALED;
    int currentSteps = 0;

    /**
     * @param totalSteps the steps that unlock an incremental achievement
     */
    public Achievement(String id, int type, int totalSteps) {
        this.id = id;
        this.type = type;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }
}

/*
 * Declares, with no behaviour of its own, what a game network implementation must answer: yes/no
 * queries about sign-in and what it supports, achievement reports by name as an unlock, a whole
 * value or a percentage, score reports under a category string, and calls that open its
 * leaderboard, achievement and sign-in screens.
 */
package com.zf.socialgamingnetwork;

/**
 * The game network that the engine calls for sign-in, achievements, scores and the network's screens.
 */
public interface ZSocialGamingNetwork {

    public boolean isPlayerLoggedIn();

    public boolean isSignInButtonNeeded();

    public boolean isNotificationHided();

    public boolean isIncremental();

    public boolean isPercentTypeAvailable();

    public boolean isSyncModeAvailable();

    public void resetAchievements();

    public boolean reportAchievementUnlock(String achievementName);

    public boolean reportAchievementValue(String achievementName, int value);

    public boolean reportAchievementPercent(String achievementName, double percent);

    public void reportScoreForCategory(int score, String categoryID);

    /**
     * @return the number of locked achievements, or -1 when unknown
     */
    public int getLockedAchievementsCount();

    public void showLeaderboardsView();

    public void showAchievementsView();

    public void signInButtonPressed();
}

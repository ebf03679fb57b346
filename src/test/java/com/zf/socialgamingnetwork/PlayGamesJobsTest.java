/*
 * Drives ZSocialGamingNetwork through a Robolectric activity the way the engine does, and checks
 * both its answers and the callbacks it sends back. The Native shadow turns ZGooglePlayServices'
 * native callbacks into entries in calls. Sign-in goes through the account screen, which is
 * started for result with code 9001; the achievements and leaderboards screens use 5001, and
 * answer replies to either. signIn installs one 20-step achievement in Games.Achievements before
 * signing in, so the report tests can read its steps and state directly.
 */
package com.zf.socialgamingnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.zf.TestEngine;
import com.zf.ZActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Play games jobs, driven as the engine drives them, against the games services' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayGamesJobsTest.Native.class)
public class PlayGamesJobsTest {

    /**
     * Synchronized because callbacks come from the GL thread while the test reads the list.
     */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    static final String ACH = "x.y.ach_first";

    @Implements(ZGooglePlayServices.class)
    public static class Native {
        @Implementation public void nativeScorerSignedIn() { calls.add("in"); }
        @Implementation public void nativeScorerSignedOut() { calls.add("out"); }
        @Implementation public void nativeUpdateAchievement(ZAchievement a) {
            // Records name, unlocked flag and the private value field, for example
            // "ach_first:false:5.0" for a locked achievement with five steps.
            calls.add(a.getName() + ":" + a.isUnlocked() + ":" + ReflectionHelpers.getField(a, "value"));
        }
    }

    ActivityController<ZActivity> controller;
    ZActivity activity;
    ZSocialGamingNetwork games;

    @Before
    public void start() {
        // Cleared first, since start() is also called again inside a test to begin over with a new
        // activity.
        calls.clear();
        controller = TestEngine.start();
        activity = controller.get();
        games = (ZSocialGamingNetwork) TestEngine.get(activity, "gameNetwork");
    }

    Intent answer(int requestCode, int result) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Checks which screen was started before replying to it with the given result and no data.
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, result, null);
        return started.intent;
    }

    // The game has one achievement of the type; the player signs in through the account screen.
    Achievement signIn(int type) throws Exception {
        // 20 is the total step count the percent tests work from: 60 percent of 20 is 12 steps.
        // The tests expect ACH to address this achievement.
        Achievement a = new Achievement("YOUR_ACHIEVEMENT_ID", type, 20);
        Games.Achievements.setAchievements(a);
        games.signInButtonPressed();
        answer(9001, Activity.RESULT_OK);
        // Lets the sign-in callback posted to the GL thread land in calls before the test goes on.
        TestEngine.waitForGlThread(activity);
        return a;
    }

    @Test
    public void signInThroughTheAccountScreenThenOut() throws Exception {
        // -1 is the answer while signed out, both before the session and after it; with one locked
        // achievement the count is 1.
        assertEquals(-1, games.getLockedAchievementsCount());
        signIn(Achievement.TYPE_STANDARD);
        assertTrue(games.isPlayerLoggedIn());
        assertEquals(1, games.getLockedAchievementsCount());

        // Pressing the button while signed in signs the player out.
        games.signInButtonPressed();
        TestEngine.waitForGlThread(activity);
        assertEquals(List.of("in", "out"), calls);
        assertFalse(games.isPlayerLoggedIn());
        assertEquals(-1, games.getLockedAchievementsCount());
    }

    @Test
    public void cancelledAccountScreenFailsTheSignInUnlessTheActivityStopped() throws Exception {
        games.signInButtonPressed();
        // A cancelled account screen reports a sign-out to the engine.
        answer(9001, Activity.RESULT_CANCELED);
        TestEngine.waitForGlThread(activity);
        assertEquals(List.of("out"), calls);

        start();
        games.signInButtonPressed();
        // When the activity has stopped before the answer arrives, the cancelled result gives no
        // callback at all.
        controller.pause().stop();
        answer(9001, Activity.RESULT_CANCELED);
        TestEngine.waitForGlThread(activity);
        assertEquals(List.of(), calls);
    }

    @Test
    public void signedInPlayerStaysConnectedAcrossStopAndStart() throws Exception {
        signIn(Achievement.TYPE_STANDARD);
        // The session survives the stop and start, so the unlock still succeeds and the locked
        // count drops to 0.
        controller.pause().stop().start().resume();
        assertTrue(games.reportAchievementUnlock(ACH));
        assertEquals(0, games.getLockedAchievementsCount());
    }

    @Test
    public void unlockAndIncrementChangeTheAchievementAndReload() throws Exception {
        Achievement a = signIn(Achievement.TYPE_INCREMENTAL);
        assertTrue(games.reportAchievementValue(ACH, 5));
        // The steps reach 5, but the achievement stays locked until the explicit unlock below.
        assertEquals(5, a.getCurrentSteps());
        assertEquals(1, games.getLockedAchievementsCount());

        assertTrue(games.reportAchievementUnlock(ACH));
        assertEquals(0, games.getLockedAchievementsCount());
        TestEngine.waitForGlThread(activity);
        // After each change the engine gets the achievement again: first locked with 5 steps, then
        // unlocked.
        assertEquals(List.of("in", "ach_first:false:5.0", "ach_first:true:5.0"), calls);
    }

    @Test
    public void reportsAnswerFalseWhileSignedOutOrForAnUnknownName() throws Exception {
        // While signed out every report answers false; after sign-in, so does a report for a name
        // with no achievement.
        assertFalse(games.reportAchievementUnlock(ACH));
        assertFalse(games.reportAchievementValue(ACH, 1));
        assertFalse(games.reportAchievementPercent(ACH, 50));
        signIn(Achievement.TYPE_INCREMENTAL);
        assertFalse(games.reportAchievementUnlock("x.y.ach_none"));
        assertFalse(games.reportAchievementValue("x.y.ach_none", 1));
        assertFalse(games.reportAchievementPercent("x.y.ach_none", 50));
    }

    @Test
    public void percentOfAnIncrementalOneSendsOnlyTheMissingSteps() throws Exception {
        Achievement a = signIn(Achievement.TYPE_INCREMENTAL);
        games.reportAchievementValue(ACH, 5);
        // 60 percent of 20 steps is 12, so from 5 only the 7 missing steps are added.
        assertTrue(games.reportAchievementPercent(ACH, 60));
        assertEquals(12, a.getCurrentSteps());

        // Ahead already: no call, the engine gets the steps done
        TestEngine.waitForGlThread(activity);
        calls.clear();
        // 10 percent of 20 is 2 steps, below the 12 already made, so the count stays at 12.
        games.reportAchievementPercent(ACH, 10);
        assertEquals(12, a.getCurrentSteps());
        TestEngine.waitForGlThread(activity);
        assertEquals(List.of("ach_first:false:12.0"), calls);
    }

    @Test
    public void percentUnlocksAStandardOneOnlyAbove99_9() throws Exception {
        Achievement a = signIn(Achievement.TYPE_STANDARD);
        // 99.9 is not above the threshold, so the achievement stays revealed; 99.95 unlocks it.
        games.reportAchievementPercent(ACH, 99.9);
        assertEquals(Achievement.STATE_REVEALED, a.getState());
        games.reportAchievementPercent(ACH, 99.95);
        assertEquals(Achievement.STATE_UNLOCKED, a.getState());

        // Unlocked already: the engine gets it unlocked
        TestEngine.waitForGlThread(activity);
        calls.clear();
        games.reportAchievementPercent(ACH, 10);
        TestEngine.waitForGlThread(activity);
        // The engine's copy of the unlocked standard achievement carries value 1.0.
        assertEquals(List.of("ach_first:true:1.0"), calls);
    }

    @Test
    public void scoreGoesToTheLeaderboardItsResourceNames() throws Exception {
        signIn(Achievement.TYPE_STANDARD);
        // The tests expect the resource-style name "x.y.lb_high_score" to lead to leaderboard
        // "YOUR_LEADERBOARD_ID".
        games.reportScoreForCategory(1234, "x.y.lb_high_score");
        assertEquals(Long.valueOf(1234), Games.Leaderboards.getSubmittedScore("YOUR_LEADERBOARD_ID"));
    }

    @Test
    public void screensStartForResultAndASignOutThereSignsOut() throws Exception {
        signIn(Achievement.TYPE_STANDARD);
        games.showAchievementsView();
        // Answering OK from the achievements screen keeps the player signed in.
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, answer(5001, Activity.RESULT_OK).getAction());
        assertTrue(games.isPlayerLoggedIn());

        games.showLeaderboardsView();
        assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARDS,
                answer(5001, GamesActivityResultCodes.RESULT_SIGN_OUT).getAction());
        TestEngine.waitForGlThread(activity);
        assertFalse(games.isPlayerLoggedIn());
        assertEquals(List.of("in", "out"), calls);
        assertEquals(-1, games.getLockedAchievementsCount());
    }
}

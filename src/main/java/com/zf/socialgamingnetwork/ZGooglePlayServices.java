/*
 * Connects a native game engine to Google Play Games achievements and leaderboards through a
 * sign-in helper. The report and show methods check the signed-in flag and turn a dotted name into
 * a Play Games ID by looking up an Android string resource. They then post the Games API call to
 * the UI thread. Completed updates reload the achievement list into a lock-guarded cache and queue
 * native notifications onto the GLSurfaceView's render thread. Sign-in state changes through the
 * helper's listener callbacks and through activity results, while the working and
 * skipCancelResolution flags let onStop and a late cancelled resolution cooperate.
 */
package com.zf.socialgamingnetwork;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.achievement.Achievements.LoadAchievementsResult;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;
import com.google.android.gms.plus.Plus;
import com.zf.ZLifecycle;
import com.zf.ZOnActivityResultListener;
import com.zf.utils.ZLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ZGooglePlayServices implements ZLifecycle, ZOnActivityResultListener,
        ZGooglePlayServicesHelper.GameHelperListener, ZSocialGamingNetwork {
    /**
     * Request code for the leaderboards and achievements screens; onActivityResult matches it to
     * detect a sign-out made from inside those screens.
     */
    private final int RC_REQUEST = 5001;
    private Activity mainActivity = null;
    private ZGooglePlayServicesHelper mHelper;
    private GLSurfaceView view = null;
    public static String TAG = "ZGooglePlayServices";
    /**
     * Volatile because it is written from sign-in callbacks and UI-thread runnables but read by
     * the report methods on the caller's thread.
     */
    private volatile boolean signedIn = false;

    // Tracks an in-progress sign-in so that a cancelled resolution
    // delivered after onStop can be ignored.
    private volatile boolean working = false;
    /**
     * Set by onStop while a sign-in is working, and cleared by zOnResume or by onActivityResult
     * when it swallows the cancelled resolution.
     */
    private volatile boolean skipCancelResolution = false;

    /**
     * Debug logging and Plus options are configured before setup(this), which hands this object to
     * the helper as its GameHelperListener; the auto sign-in attempt limit is set to zero only
     * after setup.
     */
    public ZGooglePlayServices(Activity activity, int clientsToUse, GLSurfaceView view) {
        mainActivity = activity;
        this.view = view;

        mHelper = new ZGooglePlayServicesHelper(activity, clientsToUse);
        mHelper.enableDebugLog(false);
        mHelper.setPlusApiOptions(Plus.PlusOptions.builder().build());
        mHelper.setup(this);
        mHelper.setMaxAutoSignInAttempts(0);
    }

    /**
     * Convenience form that asks the helper for the games client only.
     */
    public ZGooglePlayServices(Activity activity, GLSurfaceView view) {
        this(activity, ZGooglePlayServicesHelper.CLIENT_GAMES, view);
    }

    /**
     * Cache of achievements as last loaded or locally updated, named by resource name; an entry's
     * name is empty when its ID was never looked up through getStringResourceByName in this
     * process.
     */
    private final ArrayList<ZAchievement> achievements = new ArrayList<ZAchievement>();// guarded
                                                                                       // by
                                                                                       // achievementsLock
    private final Lock achievementsLock = new ReentrantLock();
    /**
     * Filled by getStringResourceByName on the game's thread and read on the UI thread, so they
     * are synchronized maps; achievementsLock does not guard them.
     */
    private final Map<String, String> nameToId = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<String, String> idToName = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Takes the lock because the load callback and getLockedAchievementsCount touch the same list
     * from other threads.
     */
    private void clearAchievementsData() {
        achievementsLock.lock();
        try {
            achievements.clear();
        } finally {
            achievementsLock.unlock();
        }
    }

    /**
     * The string resource's value is the Play Games ID. getIdentifier yields 0 for an unknown
     * name, so the method returns an empty string, which every caller treats as a wrong ID. Each
     * successful lookup records both directions, and this is the only way loaded achievements get
     * mapped back to their resource names.
     */
    private String getStringResourceByName(String name) {
        String packageName = mainActivity.getPackageName();
        int resId = mainActivity.getResources().getIdentifier(name, "string", packageName);
        if (resId == 0) {
            return "";
        } else {

            String result = mainActivity.getString(resId);

            nameToId.put(name, result);
            idToName.put(result, name);

            return result;
        }
    }

    /**
     * Queues the call on the GLSurfaceView's event queue, so native code receives the achievement
     * on the render thread rather than on the caller's thread.
     */
    private void invokeUpdateAchievement(final ZAchievement achievement) {
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeUpdateAchievement(achievement);
            }
        });
    }

    //
    // Callbacks
    private final ResultCallback<UpdateAchievementResult> loadAchievementsCallback = new ResultCallback<Achievements.UpdateAchievementResult>() {

            @Override
            public void onResult(UpdateAchievementResult result) {
                // A successful unlock or increment triggers a full reload that also notifies
                // native code; non-OK results are dropped without logging.
                if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                    loadAchievements(true);
                }
            }
        };

    /**
     * Loads every achievement and rebuilds the cache from scratch. The load request is made on the
     * UI thread with forceReload false, so the API may answer from its own cache. When
     * notifyNative is true, each achievement with a known name is pushed to native code.
     */
    private void loadAchievements(final boolean notifyNative) {
        final ResultCallback<LoadAchievementsResult> loadAchievements = new ResultCallback<Achievements.LoadAchievementsResult>() {

                @Override
                public void onResult(LoadAchievementsResult result) {
                    // A failed load releases the result and leaves the existing cache untouched.
                    if (result.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
                        Log.i(TAG, "unable to load achievements");
                        result.release();
                        return;
                    }

                    final AchievementBuffer buffer = result.getAchievements();
                    try {

                        achievementsLock.lock();
                        try {
                            // The list is cleared and rebuilt while the lock is held, so readers
                            // that take the lock never see a half-built list.
                            achievements.clear();

                            for (int i = 0, count = buffer.getCount(); i < count; i++) {
                                Achievement achievement = buffer.get(i);
                                String id = achievement.getAchievementId();
                                // Achievements whose IDs were never resolved get an empty name;
                                // they still count in getLockedAchievementsCount but are not sent
                                // to native code.
                                String name = idToName.containsKey(id) ? idToName.get(id) : "";
                                int state = achievement.getState();
                                // Standard achievements keep 0 steps; only incremental ones carry
                                // their current step count.
                                int steps = 0;

                                if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                    steps = achievement.getCurrentSteps();
                                }

                                ZLog.d(TAG, "achievement loaded: name = " + name + "; id = " + id);
                                achievements.add(new ZAchievement(name, state == Achievement.STATE_UNLOCKED, steps));
                            }

                            // invokeUpdateAchievement only queues events, so no native code runs
                            // while this lock is held.
                            if (notifyNative) {
                                for (ZAchievement a : achievements) {
                                    if (a.getName().length() > 0) {
                                        invokeUpdateAchievement(a);
                                    }
                                }
                            }

                        } finally {
                            achievementsLock.unlock();
                        }

                    } finally {
                        // Closes the buffer and releases the result even if building the list
                        // throws.
                        buffer.close();
                        result.release();
                    }
                }
            };

        // Any exception while building the request is logged and swallowed, and the cache stays as
        // it was.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    PendingResult<LoadAchievementsResult> p = Games.Achievements.load(getApiClient(), false);
                    p.setResultCallback(loadAchievements);
                } catch (Exception e) {
                    ZLog.e(TAG, "Failed to loadAchievements");
                }
            }

        });

    }

    protected GoogleApiClient getApiClient() {
        return mHelper.getApiClient();

    }

    /**
     * Sets working before starting, so signInButtonPressed ignores further presses until
     * onSignInSucceeded or onSignInFailed clears the flag.
     */
    protected void beginUserInitiatedSignIn() {
        ZLog.w(TAG, "signInButtonPressed, before signIn");
        working = true;
        mHelper.beginUserInitiatedSignIn();
    }

    /**
     * If the helper's sign-out throws, its connections are killed instead. Either way the local
     * flag and cache are reset and native code is told the player signed out.
     */
    private void signOut() {
        ZLog.w(TAG, "signInButtonPressed, before signOut");

        try {
            mHelper.signOut();

        } catch (Exception e) {
            ZLog.e(TAG, "signOutButtonPressed()", e);
            mHelper.killConnections();
        }

        signedIn = false;

        clearAchievementsData();

        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                ZLog.i(TAG, "before nativeScorerSignedOut");
                nativeScorerSignedOut();
            }
        });
    }

    //
    // ZLifeCycle
    @Override
    public void zOnResume() {
        // Once the activity resumes, a later cancelled resolution is no longer skipped and goes to
        // the helper as usual.
        skipCancelResolution = false;
    }

    @Override
    public void zOnPause() {

    }

    @Override
    public void zOnDestroy() {

    }

    //
    // ZSocialGamingNetwork
    @Override
    public boolean isPlayerLoggedIn() {
        return signedIn;
    }

    /**
     * The capability answers below are fixed for this backend: a sign-in button is needed,
     * increments are supported, and percent and sync modes are reported as unavailable.
     */
    @Override
    public boolean isSignInButtonNeeded() {
        return true;
    }

    @Override
    public boolean isNotificationHided() {
        return false;
    }

    @Override
    public boolean isIncremental() {
        return true;
    }

    @Override
    public boolean isPercentTypeAvailable() {
        return false;
    }

    @Override
    public boolean isSyncModeAvailable() {
        return false;
    }

    /**
     * Intentionally does nothing for this backend; no achievement state is reset.
     */
    @Override
    public void resetAchievements() {

    }

    /**
     * Uses the text after the last dot as the resource name, e.g. "game.ach.first_win" becomes
     * "first_win". A name with no dot gives lastIndexOf -1, so the whole string is used. Returns
     * true as soon as the request is posted, not when it succeeds. A throw during the API call
     * signs the player out.
     */
    @Override
    public boolean reportAchievementUnlock(final String achievementName) {
        if (!signedIn) {
            return false;
        }

        final String resourceName = achievementName.substring(achievementName.lastIndexOf(".") + 1);

        final String achievementId = getStringResourceByName(resourceName);

        if (achievementId.length() == 0) {
            ZLog.e(TAG, "Wrong achievement ID, " + resourceName);
            return false;
        }

        final Runnable sendAchievement = new Runnable() {
            public void run() {

                ZLog.i(TAG, "updateAchievement");
                try {
                    PendingResult<UpdateAchievementResult> p = Games.Achievements.unlockImmediate(getApiClient(),
                            achievementId);
                    p.setResultCallback(loadAchievementsCallback);
                } catch (Exception e) {
                    signOut();
                }
            }
        };

        mainActivity.runOnUiThread(sendAchievement);

        return true;
    }

    /**
     * value is sent as an increment to the step count, not as a total. Unlike unlock, a failure
     * here is only logged and does not sign out.
     */
    @Override
    public boolean reportAchievementValue(final String achievementName, final int value) {

        if (!signedIn) {
            return false;
        }

        final String resourceName = achievementName.substring(achievementName.lastIndexOf(".") + 1);

        final String achievementId = getStringResourceByName(resourceName);

        if (achievementId.length() == 0) {
            ZLog.e(TAG, "Wrong achievement ID, " + resourceName);
            return false;
        }

        final Runnable sendAchievement = new Runnable() {
            public void run() {

                ZLog.i(TAG, "updateAchievement, " + resourceName);
                try {
                    PendingResult<UpdateAchievementResult> p = Games.Achievements.incrementImmediate(getApiClient(),
                            achievementId, value);
                    p.setResultCallback(loadAchievementsCallback);
                } catch (Exception e) {
                    ZLog.e(TAG, "Failed to increment achievement \"" + resourceName + "\" by " + value);
                }
            }
        };

        mainActivity.runOnUiThread(sendAchievement);

        return true;
    }

    /**
     * First loads the achievement list to learn the current state, then picks an action. An
     * unlocked achievement is only re-reported. A standard one is unlocked only when percent
     * exceeds 99.9. An incremental one is incremented by the steps still missing, or re-reported
     * if it is already at or above the target. Returns true once the load is posted.
     */
    @Override
    public boolean reportAchievementPercent(final String achievementName, final double percent) {

        if (!signedIn) {
            return false;
        }

        final String resourceName = achievementName.substring(achievementName.lastIndexOf(".") + 1);

        final String achievementId = getStringResourceByName(resourceName);

        if (achievementId.length() == 0) {
            ZLog.e(TAG, "Wrong achievement ID, " + resourceName);
            return false;
        }

        final Runnable sendAchievement = new Runnable() {
            public void run() {
                try {
                    ResultCallback<LoadAchievementsResult> r = new ResultCallback<Achievements.LoadAchievementsResult>() {

                            @Override
                            public void onResult(LoadAchievementsResult ach) {
                                try {
                                    if (ach.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
                                        return;
                                    }

                                    AchievementBuffer buffer = ach.getAchievements();

                                    for (Achievement a : buffer) {

                                        if (a.getAchievementId().equals(achievementId)) {

                                            if (a.getState() == Achievement.STATE_UNLOCKED) {

                                                // Already unlocked: the cache and native code get an
                                                // unlocked entry, and no server call is made.
                                                updateAchievement(new ZAchievement(resourceName,
                                                        true, 1.0F));

                                            } else {

                                                if (a.getType() == Achievement.TYPE_STANDARD) {

                                                    if (percent > 99.9) {

                                                        PendingResult<UpdateAchievementResult> p = Games.Achievements.unlockImmediate(
                                                                getApiClient(), achievementId);
                                                        p.setResultCallback(loadAchievementsCallback);

                                                        ZLog.i(TAG, "unlocking achievement " + achievementId);

                                                    } else {

                                                        ZLog.i(TAG, "standard achievement " + achievementId
                                                                + " can not be unlocked by "
                                                                + Double.toString(percent) + " percent");
                                                    }

                                                } else {

                                                    double stepsNow = a.getCurrentSteps();

                                                    // Example: with 20 total steps and 5 current,
                                                    // percentNow is 100 * 5 / 20 = 25.
                                                    double percentNow = 100 * stepsNow / a.getTotalSteps();

                                                    if (percentNow < percent) {

                                                        // Continuing the example, a target of 60 percent
                                                        // gives round((60 - 25) * 20 / 100) = round(7.0) = 7
                                                        // steps to add.
                                                        long steps = Math.round((percent - percentNow) * a.getTotalSteps()
                                                                / 100);

                                                        // Rounding can leave zero steps. For example, with
                                                        // 10 total and 5 current (50 percent), a target of
                                                        // 54 gives round(0.4) = 0, and nothing is sent.
                                                        if (steps > 0) {
                                                            ZLog.i(TAG, "updating achievement " + achievementId
                                                                    + " ("
                                                                    + Double.toString(stepsNow) + " steps) by "
                                                                    + Double.toString(steps) + "steps");

                                                            PendingResult<UpdateAchievementResult> p = Games.Achievements.incrementImmediate(
                                                                    getApiClient(), achievementId, (int) steps);
                                                            p.setResultCallback(loadAchievementsCallback);
                                                        }

                                                    } else {

                                                        // The target is not above current progress, so
                                                        // native code is only re-sent the current step count
                                                        // under the resource name, which matches the names
                                                        // the cache uses.
                                                        updateAchievement(new ZAchievement(resourceName,
                                                                false, (int) stepsNow));

                                                    }
                                                }
                                            }

                                            // Only the first matching ID is handled; if no
                                            // achievement matches, nothing is reported.
                                            break;
                                        }
                                    }

                                    buffer.close();
                                } catch (Exception e) {
                                    ZLog.e(TAG, "Failed to reportAchievementPercent");
                                } finally {
                                    // Frees the loaded data on every path, a failed load included.
                                    ach.release();
                                }
                            }

                        };
                    PendingResult<LoadAchievementsResult> p = Games.Achievements.load(getApiClient(), false);
                    p.setResultCallback(r);

                } catch (Exception e) {
                    ZLog.e(TAG, "Failed to reportAchievementPercent");
                }

            }
        };

        mainActivity.runOnUiThread(sendAchievement);

        return true;
    }

    /**
     * Replaces the first cached entry with the same name, or appends one, then queues the native
     * update while still holding the lock.
     */
    private void updateAchievement(ZAchievement achievement) {

        achievementsLock.lock();
        try {
            for (int i = 0; i < achievements.size(); ++i) {
                if (achievements.get(i).getName().equals(achievement.getName())) {

                    achievements.remove(i);
                    break;
                }
            }

            achievements.add(achievement);
            invokeUpdateAchievement(achievement);

        } finally {
            achievementsLock.unlock();
        }

    }

    /**
     * Resolves the leaderboard ID the same way as achievements and submits without waiting for a
     * result. A throw during submission signs the player out, and an unknown ID only logs.
     */
    @Override
    public void reportScoreForCategory(final int score, final String categoryID) {
        if (signedIn) {
            final String leaderboardName = categoryID.substring(categoryID.lastIndexOf(".") + 1);

            final String leaderboardID = getStringResourceByName(leaderboardName);

            if (leaderboardID.length() == 0) {
                ZLog.e(TAG, "Wrong leaderboard ID, " + categoryID);
                return;
            }

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        Games.Leaderboards.submitScore(getApiClient(), leaderboardID, score);
                    } catch (Exception e) {
                        signOut();
                    }

                }
            });
        }
    }

    /**
     * Returns -1 when the lock is not acquired within 500 ms, when the wait is interrupted, or
     * when the cache is empty (not yet loaded, or cleared at sign-out), so -1 means unknown rather
     * than zero. Example: with three cached entries and one unlocked, it returns 2.
     */
    @Override
    public int getLockedAchievementsCount() {

        try {
            if (achievementsLock.tryLock(500, TimeUnit.MILLISECONDS) == false) {
                return -1;
            }

            try {
                if (achievements.size() <= 0) {
                    return -1;
                }

                int lockedAchievementsCount = 0;
                for (ZAchievement achievement : achievements) {
                    lockedAchievementsCount += achievement.isUnlocked() ? 0 : 1;
                }

                return lockedAchievementsCount;
            } finally {
                achievementsLock.unlock();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return -1;

    }

    /**
     * Launched with RC_REQUEST so onActivityResult can catch a sign-out made from the leaderboards
     * screen; an exception while building the intent signs out.
     */
    @Override
    public void showLeaderboardsView() {

        if (!signedIn) {
            ZLog.e(TAG, "showAchievements error, not signed in");
            return;
        }

        Runnable action = new Runnable() {
            public void run() {
                try {
                    mainActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),
                            RC_REQUEST);
                } catch (Exception e) {
                    signOut();
                }
            }
        };
        mainActivity.runOnUiThread(action);

    }

    /**
     * Same flow as the leaderboards view, also using RC_REQUEST so a sign-out from the
     * achievements screen is detected.
     */
    @Override
    public void showAchievementsView() {
        if (!signedIn) {
            ZLog.e(TAG, "showAchievements error, not signed in");
            return;
        }

        Runnable action = new Runnable() {
            public void run() {
                try {
                    mainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
                            RC_REQUEST);
                } catch (Exception e) {
                    signOut();
                }
            }
        };
        mainActivity.runOnUiThread(action);
    }

    /**
     * Acts as a toggle: it does nothing while a sign-in is in progress, signs out when signed in,
     * and otherwise starts a user-initiated sign-in. Both actions run on the UI thread.
     */
    @Override
    public void signInButtonPressed() {
        if (working) {
            ZLog.w(TAG, "signInButtonPressed, working");

        } else if (signedIn) {
            Runnable action = new Runnable() {
                public void run() {
                    signOut();
                }
            };
            mainActivity.runOnUiThread(action);

        } else {
            Runnable action = new Runnable() {
                public void run() {
                    beginUserInitiatedSignIn();
                }
            };
            mainActivity.runOnUiThread(action);

        }
    }

    /**
     * Handles three cases. A cancelled resolution that arrives after onStop during sign-in is
     * swallowed: the method returns true and clears the skip flag and the helper's user-initiated
     * flag. A sign-out result from the Play Games screens kills connections, resets state and
     * notifies native code. Every other result is forwarded to the helper.
     */
    @Override
    public boolean onActivityResult(int request, int response, Intent data) {
        if (skipCancelResolution && working && request == ZGooglePlayServicesHelper.RC_RESOLVE && response == Activity.RESULT_CANCELED) {
            ZLog.i(TAG, "skipCancelResolution");
            skipCancelResolution = false;
            mHelper.mUserInitiatedSignIn = false;
            return true;

        } else if (request == RC_REQUEST && response == GamesActivityResultCodes.RESULT_SIGN_OUT) {
            mHelper.killConnections();

            signedIn = false;

            clearAchievementsData();

            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeScorerSignedOut();
                }
            });
            return false;

        } else {
            mHelper.onActivityResult(request, response, data);
            return false;
        }
    }

    //
    // GameHelperListener
    @Override
    public void onSignInFailed() {
        // Native code is notified of sign-out on every failure, even if the player was not signed
        // in before.
        ZLog.w(TAG, "onSignInFailed");
        signedIn = false;
        working = false;

        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeScorerSignedOut();
            }
        });
    }

    @Override
    public void onSignInSucceeded() {
        ZLog.w(TAG, "onSignInSucceeded");
        loadAchievements(true);

        working = false;

        if (!signedIn) {
            signedIn = true;

            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    ZLog.i(TAG, "before nativeScorerSignedIn");
                    nativeScorerSignedIn();
                }
            });
        }
    }

    public void onStart() {
        mHelper.onStart(mainActivity);
    }

    /**
     * If a sign-in is still in progress when the activity stops, a cancelled resolution delivered
     * later will be skipped by onActivityResult.
     */
    public void onStop() {
        mHelper.onStop();

        if (working) {
            skipCancelResolution = true;
        }
    }

    public ZGooglePlayServicesHelper getServicesHelper() {
        return mHelper;
    }

    /**
     * Native entry points; this class calls each of the three only through view.queueEvent, so
     * they always run on the render thread.
     */
    public native void nativeUpdateAchievement(ZAchievement achievement);

    public native void nativeScorerSignedIn();

    public native void nativeScorerSignedOut();

};

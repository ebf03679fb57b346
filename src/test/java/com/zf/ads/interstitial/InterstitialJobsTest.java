/*
 * Drives the cycling interstitial a started activity registers as adInterstitial, with the
 * engine's callbacks recorded in calls, telephony reporting carrier "Op" in "us", and the coarse
 * location permission granted unless a test denies it. Tests load ads by giving the ad server a
 * response for a site and calling requestNewAd, show them by kind mask or by name, and close them
 * by pressing back in the AdMarvelActivity the show started. They cover network initialisation,
 * request targeting, Unity Ads options, the daily gift and sponsorship variants, the cycle's order
 * and how received ads are routed.
 */
package com.zf.ads.interstitial;

import static com.admarvel.android.ads.AdMarvelUtils.SDKAdNetwork.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAdServer;
import com.admarvel.android.ads.AdMarvelUtils;
import com.unity3d.ads.android.UnityAds;
import com.zf.TestEngine;
import com.zf.ZActivity;
import com.zf.ZPreferences;
import com.zf.ads.AdMarvelLifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The interstitial jobs, with the test as the engine and the stand-in ad server's responses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { InterstitialJobsTest.Engine.class, InterstitialJobsTest.Static.class, InterstitialJobsTest.Video.class,
        InterstitialJobsTest.Gift.class, InterstitialJobsTest.Sponsorship.class, InterstitialJobsTest.Locations.class })
public class InterstitialJobsTest {

    // Callbacks may arrive on the GL thread, hence the synchronized list; here no thread marker is
    // added.
    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    // Records the shown callback and the kind passed when the game resumes after an ad, e.g.
    // "resume2" after a video.
    @Implements(ZAdInterstitial.class)
    public static class Engine {
        @Implementation public void nativeResumeGameAfterShow(int kind) { calls.add("resume" + kind); }
        @Implementation public void nativeStaticShown() { calls.add("static"); }
    }

    // Robolectric keeps a class's shadow across test classes unless that class's own shadow
    // changes, so each interstitial class gets one too.
    @Implements(AdMarvelStaticInterstitial.class)
    public static class Static extends Engine {
    }

    @Implements(AdMarvelVideoInterstitial.class)
    public static class Video extends Engine {
        @Implementation public void nativeVideoShown() { calls.add("video"); }
    }

    @Implements(AdMarvelDailyGiftInterstitial.class)
    public static class Gift extends Engine {
    }

    @Implements(AdMarvelSponsorshipInterstitial.class)
    public static class Sponsorship extends Engine {
    }

    /** As on a device: without a location permission the last known location is refused. */
    @Implements(LocationManager.class)
    public static class Locations extends ShadowLocationManager {
        /**
         * Throws when coarse location is not granted and otherwise defers to Robolectric's
         * location shadow, so code reading the location must cope with the exception.
         */
        @Implementation
        @Override
        protected Location getLastKnownLocation(String provider) {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("no location permission");
            }
            return super.getLastKnownLocation(provider);
        }
    }

    ActivityController<ZActivity> controller;
    ZActivity activity;
    CycleSwitchInterstitial ads;

    @Before
    public void start() {
        calls.clear();
        AdMarvelAdServer.reset();
        // Operator name and country code are joined into the request's CARRIER target, "Op.us".
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperatorName("Op");
        shadowOf(phone).setNetworkCountryIso("us");
        // Granted before start, so the default activity sees the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = TestEngine.start();
        activity = controller.get();
        ads = (CycleSwitchInterstitial) TestEngine.get(activity, "adInterstitial");
        ads.setup();
    }

    @After
    public void enableAds() {
        // AdMarvelLifecycle keeps isDisabled for the process.
        ReflectionHelpers.setStaticField(AdMarvelLifecycle.class, "isDisabled", false);
    }

    // Requests accumulate in the server's log until it is reset, so the last entry is the most
    // recent request.
    AdMarvelAdServer.Request lastRequest() {
        List<AdMarvelAdServer.Request> requests = AdMarvelAdServer.getRequests();
        return requests.get(requests.size() - 1);
    }

    /** Closes the AdMarvel ad just shown, as its activity's close does. */
    AdMarvelActivity closeShownAd() throws Exception {
        // The shown ad is the next activity the game started; building it from that intent and
        // pressing back closes it, and the GL-thread wait lets callbacks posted there reach calls.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        AdMarvelActivity ad = Robolectric.buildActivity(AdMarvelActivity.class, shown).setup().get();
        ad.onBackPressed();
        TestEngine.waitForGlThread(activity);
        return ad;
    }

    @Test
    public void initialisesTheNetworksAndUninitialisesOnDestroyUnlessDisabled() {
        Map<AdMarvelUtils.SDKAdNetwork, String> ids = AdMarvelUtils.getPublisherIds();
        // Start registers publisher ids for exactly these four networks and hands Unity Ads its
        // game id; a full teardown clears the ids.
        assertEquals(EnumSet.of(INMOBI, HEYZAP, UNITYADS, ADCOLONY), ids.keySet());
        assertEquals("1.0.4|YOUR_ADCOLONY_APP_ID|YOUR_ADCOLONY_ZONE_ID", ids.get(ADCOLONY));
        assertEquals("YOUR_UNITYADS_GAME_ID", UnityAds.getGameId());
        controller.pause().stop().destroy();
        assertNull(AdMarvelUtils.getPublisherIds());

        // With ads disabled, start initialises nothing, and ids set by hand afterwards survive the
        // disabled activity's destroy, so destroy uninitialises only when ads are enabled.
        activity.getSharedPreferences("tmpl", Context.MODE_PRIVATE).edit().putBoolean("PREFS_AD_DISABLED", true).commit();
        ActivityController<ZActivity> disabled = TestEngine.start();
        assertNull(AdMarvelUtils.getPublisherIds());
        AdMarvelUtils.initialize(activity, ids);
        disabled.pause().stop().destroy();
        assertSame(ids, AdMarvelUtils.getPublisherIds());
    }

    @Test
    public void staticRequestsWithTargetingShowsAndClosesThroughTheEngine() throws Exception {
        // With nothing loaded, show fails but asks site 120586 for an ad, targeting age 9 from
        // preferences, zero counters, the string "null" for the game level and the carrier.
        activity.getSharedPreferences("tmpl", Context.MODE_PRIVATE).edit().putInt("PREFS_USER_AGE", 9).commit();
        assertFalse(ads.show(1, false));
        assertEquals("120586", lastRequest().siteId);
        assertEquals(Map.of("AGE", "9", "COPPA", "1", "SESSION_ID", "0", "SESSION_COUNTER", "0", "AD_COUNTER", "0",
                "GAME_LEVEL", "null", "HAVE_BOUGHT", "0", "CARRIER", "Op.us"), lastRequest().targeting);

        // Once loaded, kind 1 shows; closing it reports static then resume1, finishes the ad's
        // activity, empties the slot and issues exactly one new request, which cannot load since
        // the response was cleared first.
        AdMarvelAdServer.setResponse("120586", "<ad/>");
        ads.requestNewAd();
        assertTrue(ads.isAvailable(1));
        assertTrue(ads.show(1, false));
        AdMarvelAdServer.setResponse("120586", null);
        int requests = AdMarvelAdServer.getRequests().size();
        AdMarvelActivity ad = closeShownAd();
        assertEquals(List.of("static", "resume1"), calls);
        assertTrue(ad.isFinishing());
        assertFalse(ads.isAvailable(1));
        assertEquals(requests + 1, AdMarvelAdServer.getRequests().size());
        ZPreferences prefs = new ZPreferences(activity, "tmpl");
        // Closing also counts one interstitial in the session and in the total, and leaves the
        // game's orientation at portrait.
        assertEquals(1, prefs.getIntForKey("ADMARVEL_SESSION_COUNTER_INTERSTITIAL"));
        assertEquals(1, prefs.getIntForKey("ADMARVEL_TOTAL_AD_COUNTER"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void staticWorksWithoutTheLocationPermission() throws Exception {
        // Restarted with the permission denied, the location read throws, yet the request still
        // carries the carrier and the ad shows and closes as usual.
        controller.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = TestEngine.start().get();
        ads = (CycleSwitchInterstitial) TestEngine.get(activity, "adInterstitial");
        ads.setup();
        AdMarvelAdServer.setResponse("120586", "<ad/>");
        ads.requestNewAd();
        assertEquals("Op.us", lastRequest().targeting.get("CARRIER"));
        assertTrue(ads.show(1, false));
        closeShownAd();
        assertEquals(List.of("static", "resume1"), calls);
    }

    /** Loads a Unity Ads video with these attributes and shows it. */
    void showUnityVideo(String attributes) {
        // Loads kind 2 from the video site, here through Unity Ads with app id g1.
        AdMarvelAdServer.setResponse("119731", "<ad network=\"unityads\" appid=\"g1\" " + attributes + "/>");
        ads.requestNewAd();
        assertTrue(ads.isAvailable(2));
        assertTrue(ads.show(2, false));
    }

    @Test
    public void unityVideoShowsWithItsZoneAndOptionsAndClosesThroughTheEngine() throws Exception {
        // Percent-encoded values are decoded: "zone%201" becomes the zone "zone 1" and "p%3D1" the
        // sid show option "p=1", while the reward key is taken as is.
        showUnityVideo("zoneid=\"zone%201\" rewarditemkey=\"coins\" gamersidkey=\"p%3D1\"");
        assertEquals("zone 1", UnityAds.getZone());
        assertEquals("coins", UnityAds.getRewardItemKey());
        assertEquals(Map.of("sid", "p=1"), UnityAds.getShowOptions());
        // The video callbacks arrive after a GL-thread wait, shown first and then resume with kind
        // 2.
        TestEngine.waitForGlThread(activity);
        assertEquals(List.of("video", "resume2"), calls);

        ShadowLog.clear();
        // Without an app id the response does not load, leaving kind 2 unavailable and logging
        // error code 306 under the AdMarvelInterstitial tag.
        AdMarvelAdServer.setResponse("119731", "<ad network=\"unityads\" zoneid=\"z\"/>");
        ads.requestNewAd();
        assertFalse(ads.isAvailable(2));
        assertTrue(ShadowLog.getLogsForTag("AdMarvelInterstitial").stream().anyMatch(l -> l.msg.contains("errorCode: 306")));
    }

    @Test
    public void unityZoneAndOptionsFollowTheResponse() {
        // The two flags become show options under their own names with string values, and no
        // reward key leaves it null.
        showUnityVideo("zoneid=\"z\" mutevideosounds=\"true\" noofferscreenkey=\"false\"");
        assertEquals("z", UnityAds.getZone());
        assertNull(UnityAds.getRewardItemKey());
        assertEquals(Map.of("muteVideoSounds", "true", "noOfferScreen", "false"), UnityAds.getShowOptions());
        // A response with no attributes keeps the last zone, "z", and clears the show options to
        // null.
        showUnityVideo("");
        assertEquals("z", UnityAds.getZone());
        assertNull(UnityAds.getShowOptions());
    }

    @Test
    public void dailyGiftShowsOnArrivalUnderTheSpinner() throws Exception {
        // The gift is added to the cycle and set up by hand; showSpecific by its name succeeds
        // even with nothing to show, leaving a spinner dialog that is not showing.
        AdMarvelDailyGiftInterstitial gift = new AdMarvelDailyGiftInterstitial(activity, TestEngine.view(activity),
                new ZPreferences(activity, "tmpl"));
        ads.add(gift);
        gift.setup();
        assertTrue(ads.showSpecific("admarvel_dailygift", false));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With a response ready, the spinner shows until the ad closes; closing requests nothing
        // new and reports only resume with kind 4, with no shown callback.
        AdMarvelAdServer.setResponse("", "<ad/>");
        assertTrue(ads.showSpecific("admarvel_dailygift", false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        int requests = AdMarvelAdServer.getRequests().size();
        closeShownAd();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(requests, AdMarvelAdServer.getRequests().size());
        assertEquals(List.of("resume4"), calls);
    }

    @Test
    public void sponsorshipShowsOnArrivalAtAKnownLocation() throws Exception {
        // The name after the sponsorship prefix picks a location: "nowhere" is refused, and "TUBE"
        // shows once a response is ready, resuming with kind 8.
        AdMarvelSponsorshipInterstitial sponsorship = new AdMarvelSponsorshipInterstitial(activity,
                TestEngine.view(activity), new ZPreferences(activity, "tmpl"));
        ads.add(sponsorship);
        sponsorship.setup();
        assertFalse(ads.showSpecific("admarvel_sponsorship_nowhere", false));
        AdMarvelAdServer.setResponse("", "<ad/>");
        assertTrue(ads.showSpecific("admarvel_sponsorship_TUBE", false));
        closeShownAd();
        assertEquals(List.of("resume8"), calls);
    }

    @Test
    public void cycleTakesTheLoadedInTurn() {
        // With both sites loaded, mask 3 takes kinds 1 and 2 in turn, 1 then 2 then 1 again, as
        // the shared listener's current banner shows.
        AdMarvelAdServer.setResponse("120586", "<ad/>");
        AdMarvelAdServer.setResponse("119731", "<ad/>");
        ads.requestNewAd();
        for (int kind : new int[] { 1, 2, 1 }) {
            assertTrue(ads.show(3, false));
            assertEquals(kind, AdMarvelInterstitial.adMarvelListener.currentBanner.kind);
        }
    }

    @Test
    public void isAvailableMatchesTheKindMask() {
        // Here a mask matches when a loaded kind shares a bit with it: with only kind 1 loaded, 1
        // and 3 (1|2) match while 2 and 12 (4|8) do not.
        assertFalse(ads.isAvailable(1));
        AdMarvelAdServer.setResponse("120586", "<ad/>");
        ads.requestNewAd();
        assertTrue(ads.isAvailable(1));
        assertTrue(ads.isAvailable(3));
        assertFalse(ads.isAvailable(2));
        assertFalse(ads.isAvailable(12));
    }

    String route(AdMarvelUtils.SDKAdNetwork network, String publisherId, String siteId) {
        // Clears both slots' parameters, hands the listener a received ad, and names the slot that
        // took it, or neither.
        AdMarvelInterstitial.AdMarvelInterstitialAdListenerImpl listener = AdMarvelInterstitial.adMarvelListener;
        listener.videoBanner.interParams = null;
        listener.staticBanner.interParams = null;
        listener.onReceiveInterstitialAd(network, publisherId, new AdMarvelAd(siteId));
        return listener.videoBanner.interParams != null ? "video" : listener.staticBanner.interParams != null ? "static" : "";
    }

    @Test
    public void listenerRoutesEachAdToItsSlot() {
        // Unity Ads always goes to video; for AdMarvel the publisher id decides rather than the
        // site; for the other networks the site decides, and a null site goes to static.
        assertEquals("video", route(UNITYADS, "g1", "120586"));
        assertEquals("video", route(ADMARVEL, "p_119731", "119731"));
        assertEquals("static", route(ADMARVEL, "p_120586", "119731"));
        assertEquals("video", route(INMOBI, "i", "9_119731"));
        assertEquals("video", route(MILLENNIAL, "m", "119732"));
        assertEquals("static", route(INMOBI, "i", "120586"));
        assertEquals("static", route(MILLENNIAL, "m", null));
    }
}

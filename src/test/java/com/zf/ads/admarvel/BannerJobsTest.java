/*
 * Drives the AdMarvel banner controller a started activity registers as adBanner, recording the
 * banners' loaded and failed calls to the engine, and reads the ad server's request log and the
 * AdMarvelView children of the view's parent layout to see what was asked for and shown. Each test
 * resets the server and the call list and starts a new activity.
 */
package com.zf.ads.admarvel;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.admarvel.android.ads.AdMarvelAdServer;
import com.admarvel.android.ads.AdMarvelView;
import com.zf.TestEngine;
import com.zf.ZActivity;
import com.zf.ZPreferences;
import com.zf.ads.banner.AdBanner;
import com.zf.ads.banner.AdBanner.BannerType;
import com.zf.ads.banner.ZAbstractAdBanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The banner jobs, with the test as the engine and the stand-in ad server's responses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { BannerJobsTest.Loaded.class, BannerJobsTest.Banner.class, BannerJobsTest.Failed.class })
public class BannerJobsTest {

    // The site every banner on a phone-sized screen requests; a screen at least 600dp wide
    // requests the tablet site instead.
    static final String PHONE = "ADMARVEL_BANNER_SITE_ID_PHONE";
    static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    // Appends "@gl" for calls made on a thread whose name starts with GLThread, so assertions also
    // check which thread reported.
    static void record(String call) {
        calls.add(call + (Thread.currentThread().getName().startsWith("GLThread") ? "@gl" : ""));
    }

    @Implements(ZAbstractAdBanner.class)
    public static class Loaded {
        @Implementation protected void nativeBannerLoaded() { record("loaded"); }
    }

    // Robolectric keeps a class's shadow across test classes unless that class's own shadow
    // changes, so the banner class gets one too.
    @Implements(AdMarvelBanner.class)
    public static class Banner extends Loaded {
    }

    // Records the failing banner type, so "failed8@gl" is a type 8 failure reported on the GL
    // thread.
    @Implements(AdBanner.class)
    public static class Failed {
        @Implementation public static void nativeBannerFailed(int type) { record("failed" + type); }
    }

    ZActivity activity;
    AdMarvelBannerController banners;
    RelativeLayout layout;

    @Before
    public void start() {
        calls.clear();
        AdMarvelAdServer.reset();
        activity = TestEngine.start().get();
        banners = (AdMarvelBannerController) TestEngine.get(activity, "adBanner");
        // Banners are added beside the view in its parent, so bannerViews searches that layout.
        layout = (RelativeLayout) TestEngine.view(activity).getParent();
    }

    List<String> requestedSites() {
        List<String> sites = new ArrayList<String>();
        for (AdMarvelAdServer.Request request : AdMarvelAdServer.getRequests()) {
            sites.add(request.siteId);
        }
        return sites;
    }

    List<AdMarvelView> bannerViews() {
        List<AdMarvelView> views = new ArrayList<AdMarvelView>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof AdMarvelView) {
                views.add((AdMarvelView) layout.getChildAt(i));
            }
        }
        return views;
    }

    @Test
    public void startMakesADirectAndANetworkBannerForTheScreensSite() {
        // The start made two banners, refreshed as types 4 and 8, and both ask for the phone site.
        banners.refreshBanner(4);
        banners.refreshBanner(8);
        assertEquals(List.of(PHONE, PHONE), requestedSites());

        // A second activity under the sw600dp qualifier requests the tablet site; the server log
        // was not reset, so its request is the third.
        RuntimeEnvironment.setQualifiers("sw600dp");
        ((AdMarvelBannerController) TestEngine.get(TestEngine.start().get(), "adBanner")).refreshBanner(4);
        assertEquals("ADMARVEL_BANNER_SITE_ID_TABLET", requestedSites().get(2));
    }

    @Test
    public void showPutsTheBannerInTheLayoutAndHideHidesIt() {
        // show adds one visible view, hide sets it GONE, and showBanner fails for type 1, which no
        // banner has.
        banners.show();
        assertEquals(1, bannerViews().size());
        assertEquals(View.VISIBLE, bannerViews().get(0).getVisibility());
        banners.hide();
        assertEquals(View.GONE, bannerViews().get(0).getVisibility());
        assertFalse(banners.showBanner(1));
    }

    @Test
    public void refreshReportsEachAdToTheEngineOnTheGlThread() throws Exception {
        // A rich-media response loads type 4 and reports loaded; with no response type 8 fails,
        // and type 1, with no banner at all, is still reported failed, all on the GL thread.
        AdMarvelAdServer.setResponse(PHONE, "<ad richmedia=\"true\"/>");
        banners.refreshBanner(4);
        assertTrue(banners.isRichMedia(4));
        AdMarvelAdServer.setResponse(PHONE, null);
        banners.refreshBanner(8);
        assertFalse(banners.isRichMedia(8));
        banners.refreshBanner(1);
        TestEngine.waitForGlThread(activity);
        assertEquals(List.of("loaded@gl", "failed8@gl", "failed1@gl"), calls);
    }

    @Test
    public void disabledBannersAreGoneAndReportFailures() throws Exception {
        banners.show();
        AdMarvelView view = bannerViews().get(0);
        // Disabling removes the view from the layout and destroys it; afterwards showBanner fails
        // and a refresh reports failure instead of loading.
        banners.disableBanners(activity);
        assertEquals(List.of(), bannerViews());
        assertEquals("destroyed", view.getState());
        assertFalse(banners.showBanner(4));
        banners.refreshBanner(4);
        TestEngine.waitForGlThread(activity);
        assertEquals(List.of("failed4@gl"), calls);
    }

    @Test
    public void lifecycleReachesEachBannersView() {
        // Both shown types' views get each lifecycle call, so pause, resume and destroy reach
        // every banner.
        banners.showBanner(4);
        banners.showBanner(8);
        List<AdMarvelView> views = bannerViews();
        banners.onPause(activity);
        assertEquals(List.of("paused", "paused"), states(views));
        banners.onResume(activity);
        assertEquals(List.of("resumed", "resumed"), states(views));
        banners.onDestroy(activity);
        assertEquals(List.of("destroyed", "destroyed"), states(views));
    }

    List<String> states(List<AdMarvelView> views) {
        List<String> states = new ArrayList<String>();
        for (AdMarvelView view : views) {
            states.add(view.getState());
        }
        return states;
    }

    @Test
    public void adsDisabledShowsAndRequestsNothing() throws Exception {
        // Set directly in preferences after start, the flag alone stops showing, requests and
        // engine calls; unlike disableBanners, nothing is reported as failed.
        activity.getSharedPreferences("tmpl", Context.MODE_PRIVATE).edit().putBoolean("PREFS_AD_DISABLED", true).commit();
        assertFalse(banners.showBanner(4));
        banners.refreshBanner(4);
        TestEngine.waitForGlThread(activity);
        assertEquals(List.of(), bannerViews());
        assertEquals(List.of(), requestedSites());
        assertEquals(List.of(), calls);
    }

    @Test
    public void showTakesTheFirstBannerOfTheTypeWhileHideAndRefreshTakeEvery() {
        // A second direct banner with site "second" is appended to the controller's list, so type
        // 4 now matches two banners.
        AdMarvelBanner second = new AdMarvelBanner(activity, BannerType.DIRECT, "p", "second",
                new ZPreferences(activity, "tmpl"));
        second.setLayout(layout);
        second.setView(TestEngine.view(activity));
        ReflectionHelpers.<List<AdMarvelBanner>>getField(banners, "m_banners").add(second);
        // showBanner shows only the first match, one view; hideBanner hides both, and
        // refreshBanner requests each matching banner's site in list order.
        banners.showBanner(4);
        assertEquals(1, bannerViews().size());
        second.showBanner();
        banners.hideBanner(4);
        for (AdMarvelView view : bannerViews()) {
            assertEquals(View.GONE, view.getVisibility());
        }
        banners.refreshBanner(4);
        assertEquals(List.of(PHONE, "second"), requestedSites());
    }
}

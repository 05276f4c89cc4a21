/*
 * Runs the real AndroidLauncher under Robolectric with a fresh US config server per test and
 * checks its results through preferences, started intents, static GameContext and GameState fields
 * and captured log lines. Billing answers come from BillingService.answerPaid. tearDown puts the
 * static ad and billing state back, because it outlives each test within the process.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import billing.BillingService;
import server.GameServer;

/**
 * The launcher's jobs L1 and L7 to L11, through the real AndroidLauncher under Robolectric, with
 * the stand-in config server and behind the package checks (messages 150-152).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20Driver.class)
public class AndroidLauncherTest {
    private GameServer server;
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(new File("stubs/server"), "US", 0).start().applySettings();
    }

    @After
    public void tearDown() {
        // Puts the billing answer back to unpaid, which the paid test changes.
        BillingService.answerPaid(false);
        // the game's ad state is static: leave the ads on for later tests
        GameContext.adFreeState.set(-1);
        GameContext.adFreePending.set(-1);
        GameState.noAds = false;
        if (host != null && !host.finished())
            host.destroy();
        server.stop();
    }

    /**
     * Counts lines of one tag whose message starts with the prefix; a match later in the message
     * does not count.
     */
    private int countLogs(String tag, String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.startsWith(prefix))
                n++;
        return n;
    }

    /**
     * The newest matching line, or null when there is none.
     */
    private String lastLog(String tag, String prefix) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.startsWith(prefix))
                found = item.msg;
        return found;
    }

    @Test
    public void startCountsRuns() {
        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        SharedPreferences prefs = host.activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals(1L, prefs.getLong("runCount", 0));
        // The expected first-run date is taken in the Los Angeles time zone as year * 10000 +
        // month * 100 + day, with one added because Calendar's months start at 0.
        Calendar la = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
        long today = la.get(Calendar.YEAR) * 10000L + (la.get(Calendar.MONTH) + 1) * 100L + la.get(Calendar.DAY_OF_MONTH);
        assertEquals(today, prefs.getLong("firstRunDate", 0));
        assertEquals(0L, GameContext.previousRunCount);
        assertEquals("Main Game Screen", host.view.getContentDescription());

        // Preferences survive the relaunch in this process, so the second launch must see runCount
        // 2 and the same first-run date.
        host.destroy();
        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        prefs = host.activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals(2L, prefs.getLong("runCount", 0));
        assertEquals(today, prefs.getLong("firstRunDate", 0));
        assertEquals(1L, GameContext.previousRunCount);
    }

    @Test
    public void eventCarriesScoreParameters() throws Exception {
        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        host.frames(2);
        // Stage 4 is set only for the event and then restored; the event reports it as level 5.
        int stage = GameState.stage.get();
        GameState.stage.set(4);
        GameContext.showAbout();
        GameState.stage.set(stage);
        // The JSON follows the logged prefix directly.
        JSONObject json = new JSONObject(lastLog("EventTracker", "logEvent about ").substring("logEvent about ".length()));
        assertEquals(5, json.getInt(":lvl"));
        assertEquals(GameState.score.get(), json.getLong(":score_now"));
        assertTrue(json.has(":score_best_day"));
        assertTrue(lastLog("FirebaseAnalytics", "logEvent about ").contains("g_lvl=5"));
        assertEquals("log about", lastLog("CrashLogger", "log about"));
    }

    @Test
    public void referrerIsRecordedOnce() throws Exception {
        // The store package is installed before launch; the test expects the referrer lookup once
        // it is present.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);

        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(host.activity);
        assertTrue(host.waitFor(5, () -> defaults.getString("referrer.google", null) != null));
        assertEquals("utm_source=google-play&utm_medium=organic", defaults.getString("referrer.google", null));
        JSONObject start = new JSONObject(lastLog("EventTracker", "logEvent App.Start ").substring("logEvent App.Start ".length()));
        assertEquals("google-play", start.getString("utm_source"));
        assertEquals("organic", start.getString("utm_medium"));

        host.destroy();
        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        host.frames(2);
        // The second launch must not connect again, since the referrer is already saved in the
        // default preferences.
        assertEquals(1, countLogs("ReferrerClient", "connect"));
    }

    @Test
    public void unpaidPurchaseReportsFailure() {
        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        // billing starts once the tracker's device id is known, polled every second
        assertTrue(host.waitFor(5, () -> countLogs("BillingService", "connect") > 0));
        host.frames(2);
        // Startup may have changed the ad-free and purchase state, so it is reset before each
        // purchase is started.
        GameContext.adFreeState.set(-1);
        GameContext.adFreePending.set(-1);
        GameContext.purchaseInProgress = false;
        int failed = GameContext.purchaseFailCount;
        GameContext.startPurchase();
        assertTrue(host.waitFor(2, () -> GameContext.purchaseFailCount == failed + 1));
        assertEquals("launchPurchase sku.game10.no_ads", lastLog("BillingService", "launchPurchase"));
        assertFalse(GameContext.purchaseInProgress);
        // 1920 is the pending value the paid test turns into adFreeState; an unpaid answer must
        // not reach it.
        assertNotEquals(1920, GameContext.adFreeState.get());
        assertTrue(lastLog("EventTracker", "logEvent iap:failed ").contains("\"reason_text\":\"unpaid\""));
    }

    @Test
    public void paidDiscountPurchaseRemovesAds() {
        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        assertTrue(host.waitFor(5, () -> countLogs("BillingService", "connect") > 0));
        host.frames(2);
        BillingService.answerPaid(true);
        GameContext.adFreeState.set(-1);
        // With 1920 pending, the launched product must be the discount one, as asserted below.
        GameContext.adFreePending.set(1920);
        GameContext.purchaseInProgress = false;
        GameContext.startPurchase();
        assertTrue(host.waitFor(2, () -> GameContext.adFreeState.get() == 1920));
        assertEquals("launchPurchase sku.game10.no_ads_discount", lastLog("BillingService", "launchPurchase"));
        assertTrue(GameState.noAds);
    }

    @Test
    public void linkOpensItsUrl() {
        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        // Message 9 carries a link, which the launcher must open as an ACTION_VIEW intent.
        LauncherBridge.postMessage(9, 0, "https://www.games.example/link");
        host.frames(2);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.games.example/link", intent.getDataString());
    }

    @Test
    public void rateOpensStorePage() {
        host = GameHost.launch(AndroidLauncher.class).behindIntegrityChecks();
        // With an empty rateUrl the store page is built from the package name.
        GameContext.rateUrl = "";
        GameContext.openAppStore();
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("market://details?id=" + host.activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void backIsSwallowedWhileScreenReady() throws Exception {
        // the game screen is ready for Back while its skins shop is open: Back leaves the shop
        ScreenRig rig = new ScreenRig();
        // ScreenRig has its own host, which tearDown does not destroy, so it is stopped here even
        // when an assert fails.
        try {
            rig.tap("shopButton");
            // State 11 is the shop; the state must be 5 again once Back is handled.
            rig.waitFor("the shop", 5, () -> rig.state() == 11);
            rig.host.activity.onBackPressed();
            assertFalse(rig.host.activity.isFinishing());
            assertEquals(5, rig.state());
        } finally {
            rig.stop();
        }
    }
}

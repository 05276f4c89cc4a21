/*
 * Drives the real launcher through AdsTestRun or ScreenRig and watches ad behaviour from the
 * outside, through static GameContext flags, launcher messages and log lines. Tests cover rewarded
 * grants on AdMob and Unity, banner hiding after ads are removed, when interstitials and promo
 * pages take their turn at a level end, and the switch from AdMob to Unity after repeated load
 * failures. Each test polls with waitFor, because loads finish on other threads.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.services.banners.BannerView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** L6: ads on the game's messages, through AdMobManager (AdMob). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20Driver.class)
public class AdsTest {
    private AdsTestRun run;

    @After
    public void tearDown() {
        // adFreeState is static: later runs in this process start with ads again.
        GameContext.adFreeState.set(-1);
        if (run != null)
            run.stop();
    }

    @Test
    public void rewardedAdGrantsItsRewardToTheGame() throws Exception {
        run = new AdsTestRun("US\n");
        // Both conditions are needed: rewardedReady is static and could still be set by code
        // running before this run's controller exists.
        run.waitFor("a rewarded ad", 20, () -> run.launcher.adsController != null && GameContext.rewardedReady);
        int before = GameContext.secondChanceCount;

        // The test expects reporting the level to set off the rewarded show, with the level number
        // logged as the prize id.
        GameContext.reportLevel(12);
        // before is copied to a local so the lambda compares against the count from before the
        // show.
        run.waitFor("the reward", 5, () -> GameContext.secondChanceCount != before);

        assertEquals(before + 1, GameContext.secondChanceCount);
        assertTrue(AdsTestRun.logLine("EventTracker", "logEvent ads_rewarded_shown ").contains("\"id\":12"));
    }

    @Test
    public void unityRewardedAdGrantsItsRewardToTheGame() throws Exception {
        // A Russian answer selects Unity, so this covers UnityRewardedShowListener's completion
        // path.
        run = new AdsTestRun("RU\n");
        run.waitFor("a Unity rewarded ad", 20, () -> run.launcher.adsController instanceof UnityAdsManager
                && GameContext.rewardedReady);
        int before = GameContext.secondChanceCount;

        GameContext.reportLevel(5);
        run.waitFor("the reward", 5, () -> GameContext.secondChanceCount != before);

        assertEquals(before + 1, GameContext.secondChanceCount);
        assertTrue(AdsTestRun.logLine("EventTracker", "logEvent ads_rewarded_shown ").contains("\"id\":5"));
    }

    @Test
    public void bannerStaysHiddenOnceAdsAreRemoved() throws Exception {
        run = new AdsTestRun("US\n");
        run.waitFor("the ads to start", 15, () -> run.launcher.adsController instanceof AdMobManager
                && ((AdMobManager) run.launcher.adsController).secondBanner != null);
        AdMobManager ads = (AdMobManager) run.launcher.adsController;

        // The first run loads no banner at start: the first show request loads one, the next
        // shows it.
        LauncherBridge.postEmptyMessage(0);
        run.waitFor("a banner", 5, () -> AdMobManager.secondBannerLoaded);
        LauncherBridge.postEmptyMessage(0);
        run.waitFor("the banner shown", 5, () -> GameContext.bannerVisible);
        assertEquals(View.VISIBLE, ads.secondBanner.getVisibility());

        // Message 1 is the hide request.
        LauncherBridge.postEmptyMessage(1);
        run.waitFor("the banner hidden", 5, () -> !GameContext.bannerVisible);

        GameContext.removeAds();
        LauncherBridge.postEmptyMessage(0);
        // Frames run for a fixed second rather than through waitFor, because the check is that
        // nothing turns visible.
        run.host.seconds(1);
        assertFalse(GameContext.bannerVisible);
        assertEquals(View.GONE, ads.secondBanner.getVisibility());
    }

    @Test
    public void loadedInterstitialShowsWhenTheWaitHasRunOutAtALevelEnd() throws Exception {
        ScreenRig rig = new ScreenRig();
        run = rig.run;
        run.waitFor("an interstitial", 20, () -> GameContext.interstitialReady);
        // The news has had its turn as the first offer, and a promo its turn (retryCount 2).
        run.waitFor("the news", 20, () -> PromoNotifier.pickBanner(1) != null);
        // Marking the news as shown once, with retryCount 2, leaves the interstitial as the next
        // offer.
        PromoNotifier.pickBanner(1).shownCount++;
        GameContext.retryCount = 2;
        passWithTheWaitRunOut(rig);

        run.waitFor("the interstitial shown", 5, () -> AdsTestRun.logIndex("MobileAdsStub", "InterstitialAd.show") >= 0);
        // No not-ready event means the interstitial was already loaded when the level end asked
        // for it.
        assertEquals(-1, AdsTestRun.logIndex("EventTracker", "logEvent ads_interstitial_not_ready "));
    }

    @Test
    public void unseenPromoGetsItsPageAgainAfterTwoInterstitials() throws Exception {
        ScreenRig rig = new ScreenRig();
        run = rig.run;
        run.waitFor("the news and a promo", 20, () -> PromoNotifier.pickBanner(1) != null
                && PromoNotifier.pickBanner(2) != null && PromoNotifier.pickBanner(2).request.response != null);
        PromoNotifier.pickBanner(1).shownCount++;
        // A promo has just shown; the promo here is still unseen.
        GameContext.retryCount = 2;
        // The next interstitial loads as soon as one is dismissed.
        Field nextDelay = AndroidLauncher.class.getDeclaredField("interstitialLoadNextDelay");
        nextDelay.setAccessible(true);
        nextDelay.setInt(null, 0);
        // The first two level ends must give state 3 and one more interstitial each; the third
        // must give state 10 with adMode 1, the unseen promo's page.
        for (int levelEnd = 1; levelEnd <= 3; levelEnd++) {
            run.waitFor("an interstitial", 20, () -> GameContext.interstitialReady && rig.state() == 5);
            passWithTheWaitRunOut(rig);
            run.waitFor("the level end's offer", 5, () -> rig.state() == 3 || rig.state() == 10);
            if (levelEnd == 3)
                break;
            assertEquals("the interstitial's turn", 3, rig.state());
            // Copied into a final local for the lambda, since levelEnd changes each pass.
            final int shown = levelEnd;
            run.waitFor("interstitial " + shown, 5, () -> interstitialsShown() == shown);
        }
        assertEquals(10, rig.state());
        assertEquals(1, rig.get("adMode"));
    }

    /** Passes a level past the ad delay and taps on with the game's ad wait run out. */
    private static void passWithTheWaitRunOut(ScreenRig rig) {
        rig.startPlay();
        rig.pass();
        // One stage past adSkipTillStage puts the level beyond the stages that skip ads.
        GameState.stage.set(GameContext.adSkipTillStage.get() + 1);
        rig.tapOnToNextLevel(-2f);
    }

    private static long interstitialsShown() {
        // Counts matching lines under every tag, so each InterstitialAd.show call adds one.
        return ShadowLog.getLogs().stream().filter(item -> item.msg.contains("InterstitialAd.show")).count();
    }

    @Test
    public void admobFailingOnBothKindsSwitchesToUnityAds() throws Exception {
        run = new AdsTestRun("US\n");
        // adsController is set on the main thread just before its reset of the ready flags.
        run.waitFor("both ads loaded", 20, () -> run.launcher.adsController != null
                && GameContext.interstitialReady && GameContext.rewardedReady);
        AdMobManager ads = (AdMobManager) run.launcher.adsController;
        // Code 3 is AdMob's no-fill error.
        LoadAdError noFill = new LoadAdError(3, "no fill");

        // A failure of the first ad unit only falls back to the second; the second's failures
        // count. Three counted failures of each kind, with the country known, switch networks.
        for (int i = 0; i < 4; i++)
            ads.rewardedLoadCallback.onAdFailedToLoad(noFill);
        for (int i = 0; i < 3; i++)
            ads.interstitialLoadCallback.onAdFailedToLoad(noFill);
        assertTrue(run.launcher.adsController == ads);
        ads.interstitialLoadCallback.onAdFailedToLoad(noFill);

        assertTrue(run.launcher.adsController instanceof UnityAdsManager);
        assertTrue(AdsTestRun.logIndex("EventTracker", "logEvent ads_switch ") >= 0);

        // A second switch after the first has set up: the layout keeps only the newest banner.
        UnityAdsManager unity = (UnityAdsManager) run.launcher.adsController;
        run.waitFor("the Unity banner", 5, () -> unity.banner != null);
        // A second Unity setup; the count below must find exactly one AdView or BannerView in the
        // root layout.
        run.launcher.initUnityAds();
        run.waitFor("the next Unity banner", 5, () -> ((UnityAdsManager) run.launcher.adsController).banner != null);
        int banners = 0;
        for (int i = 0; i < AndroidLauncher.rootLayout.getChildCount(); i++)
            if (AndroidLauncher.rootLayout.getChildAt(i) instanceof AdView
                    || AndroidLauncher.rootLayout.getChildAt(i) instanceof BannerView)
                banners++;
        assertEquals(1, banners);
    }
}

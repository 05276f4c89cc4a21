/*
 * Tests the game screen's features by driving a ScreenRig, with GL calls handled by
 * ShadowGLES20Driver, through taps, frames and waits on conditions. Screen states and phases are
 * compared as numbers read from the screen, such as phase 5 for the free revive, 6 for the second
 * chance and 2 for play again, and state 5 for the game. GameState and GameContext are static and
 * live across tests in one process, so each test first sets the counters, flags and timers it
 * depends on. Each test builds its own rig, and tearDown stops it even when an assertion failed.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Rectangle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game screen's jobs (G5, G7-G13) through its own touch handling. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20Driver.class)
public class GameScreenTest {
    /**
     * Kept in a field so tearDown can stop it after a failing test.
     */
    private ScreenRig rig;

    @After
    public void tearDown() {
        // null when a test threw before it built its rig.
        if (rig != null)
            rig.stop();
    }

    /** G5: a failed run offers the free revive first, then the second chance paid in coins. */
    @Test
    public void failedRunOffersReviveThenSecondChanceForCoins() throws Exception {
        rig = new ScreenRig();
        rig.startPlay();
        rig.fail();
        assertEquals("free revive offered", 5, rig.phase());
        rig.tapAt(600f, 1000f);
        rig.waitFor("revived", 5, () -> rig.phase() == 2);

        ((SecureNumbers.SecureInt) rig.get("reviveTimer")).set(21);
        // 1000 coins covers a price of at least 150, and the wait below expects exactly 1000 minus
        // that price to remain.
        GameState.coins.set(1000L);
        rig.fail();
        assertEquals("second chance offered", 6, rig.phase());
        int price = ((SecureNumbers.SecureInt) rig.get("revivePrice")).get();
        assertTrue("a real price", price >= 150);
        rig.tap("dialogBottomButton");
        rig.waitFor("play again", 5, () -> rig.phase() == 2);
        // The payment is awaited rather than asserted at once, since the coins can change after
        // the phase does.
        rig.waitFor("the price paid", 5, () -> GameState.coins.get() == 1000L - price);
    }

    /** G5: with no coins, a tap on the offer plays the rewarded ad, whose reward revives. */
    @Test
    public void secondChanceByRewardedAd() throws Exception {
        rig = new ScreenRig();
        // Waits up to 20 s for a loaded rewarded ad before play starts, so the tap on the offer
        // has an ad to show.
        rig.waitFor("a rewarded ad", 20, () -> GameContext.rewardedReady && GameContext.isAdReady());
        rig.startPlay();
        ((SecureNumbers.SecureInt) rig.get("reviveTimer")).set(21);
        GameState.coins.set(0L);
        // With zero coins the tap takes the ad path; the count is kept so any change to it marks
        // the reward.
        int chances = GameContext.secondChanceCount;
        rig.fail();
        assertEquals("second chance offered", 6, rig.phase());
        rig.tapAt(600f, 1400f);
        rig.waitFor("the reward", 10, () -> GameContext.secondChanceCount != chances);
        rig.waitFor("play again", 5, () -> rig.phase() == 2);
    }

    /** G7: a mission met when its time runs out pays its coins through the coin counter. */
    @Test
    public void missionPaysCoins() throws Exception {
        rig = new ScreenRig();
        MissionWidget mission = (MissionWidget) rig.get("missionWidget");
        mission.setMission(0, new SecureNumbers.SecureInt(0), new SecureNumbers.SecureInt(1),
                new SecureNumbers.SecureFloat(4f), new SecureNumbers.SecureInt(100));
        // The coins start at 10 and the mission pays 100, and a booster costs 50 while the counter
        // still counts up, so the final wait expects 10 + 100 - 50 = 60.
        GameState.coins.set(10L);
        rig.startPlay();
        // Holding smashes slabs (each a block of rule 0) once the mission tips are closed.
        rig.host.press(540f, 1000f);
        // Presses for up to 600 frames, clearing the sliders before each one, until the screen's
        // fired counter is above zero.
        for (int f = 0; f < 600 && (Integer) rig.get("fired") == 0; f++) {
            rig.clearSliders();
            rig.host.frames(1);
        }
        rig.host.release(540f, 1000f);
        assertTrue("a block smashed", (Integer) rig.get("fired") > 0);
        // Met: the folded icon reopens on a tap, and the next press takes the outcome.
        rig.waitFor("the mission met", 5, () -> mission.isPending() && mission.isClosing());
        // The tap goes to the centre of the folded icon's bounds.
        Rectangle icon = mission.getIconBounds();
        rig.tapAt(icon.x + icon.width * 0.5f, icon.y + icon.height * 0.5f);
        rig.host.seconds(1f);
        rig.host.press(540f, 1000f).seconds(0.5f).release(540f, 1000f);
        // A booster bought while the counter still counts the reward up costs only its price.
        rig.waitFor("the reward counting", 10, () -> GameState.coins.get() > 10L);
        ((CoinCounterView) rig.get("coinCounter")).addCoins(0.75f, -50);
        rig.waitFor("the reward paid", 10, () -> GameState.coins.get() == 60L);
    }

    /** G8: the shop equips an owned skin, and unlocks a locked one for its price in coins. */
    @Test
    public void shopEquipsOwnedSkinAndUnlocksOneForCoins() throws Exception {
        rig = new ScreenRig();
        rig.tap("shopButton");
        rig.waitFor("the shop", 5, () -> rig.state() == 11);
        // Bits 0 and 3 set (value 9): skins 0 and 3 are owned, so slot 3 equips at once.
        GameState.skinsOwned.set(1L | 1L << 3);
        rig.tapSlot(3);
        assertEquals("owned skin equipped", 3, GameState.skinIndex.get());

        GameState.coins.set(5000L);
        // Skin 5 is not owned, so the tap only previews it and skinIndex stays 3.
        rig.tapSlot(5);
        assertEquals("locked skin only previewed", 3, GameState.skinIndex.get());
        rig.tap("unlockButton");
        // Bit 5 (value 32) is now set, and with 5000 coins the 2000 price leaves 3000.
        assertTrue("unlocked", GameState.skinsOwned.and(1 << 5) != 0L);
        assertEquals(5, GameState.skinIndex.get());
        rig.waitFor("the price paid", 5, () -> GameState.coins.get() == 5000L - 2000L);

        rig.tap("menuButton");
        rig.waitFor("back in the game", 5, () -> rig.state() == 5);
        // After going back, the ball's index shows the equipped skin.
        assertEquals("the ball wears the skin", 5, rig.ball().index);
    }

    /** G8: a fresh game's first level earns no skin; a mission met at a level's end earns its skin. */
    @Test
    public void skinMissionEarnsItsSkinOnlyWhenMet() throws Exception {
        // The counters that missions read, as a new process has them before the first-run seeding.
        GameState.loadState = -1;
        // These are set before the rig is built, so the screen it starts reads them.
        GameState.stage.set(-3);
        GameState.daysCount.set(-3);
        GameState.daysInRow.set(-4);
        GameState.winStreak.set(-11);
        GameState.score.set(-3L);
        rig = new ScreenRig();
        rig.startPlay();
        rig.pass();
        assertEquals("only skin 0, owned from the start", 1L, GameState.skinsOwned.get());
        assertFalse("no unlock to show", (Boolean) rig.get("skinUnlocked"));

        // A save one level short of skin 1's mission, 5 levels passed.
        GameState.stage.set(4);
        rig.tapOnToNextLevel(0f);
        rig.waitFor("the next level", 10, () -> rig.state() == 5);
        rig.startPlay();
        rig.pass();
        // Only bits 0 and 1 (value 3): skin 1's mission was met by this level, and no other skin
        // was earned.
        assertEquals(1L | 1L << 1, GameState.skinsOwned.get());
    }

    /** G9: once its timer has run out, the gift opens from the level-passed screen and pays. */
    @Test
    public void giftOpensAfterItsTimerAndPays() throws Exception {
        rig = new ScreenRig();
        rig.startPlay();
        rig.pass();
        // A negative timer makes the gift available at once; the id is kept to check that it
        // advances by exactly one.
        GameState.freeGiftTimer = -1f;
        int gift = GameState.freeGiftId;
        rig.tap("giftButton");
        rig.waitFor("the gift", 5, () -> rig.state() == 12);
        GiftScreen round = (GiftScreen) rig.get("giftScreen");
        // The gift screen's own state and panel are private fields, read reflectively with read.
        rig.waitFor("the gift's panels", 10, () -> (Integer) read(round, "state") == 5);
        long coins = GameState.coins.get();
        Rectangle collect = (Rectangle) read(round, "bottomPanel");
        rig.tapAt(collect.x + collect.width * 0.5f, collect.y + collect.height * 0.5f);
        rig.waitFor("the gift paid", 10, () -> GameState.coins.get() > coins);
        rig.waitFor("the gift's end", 10, () -> (Integer) read(round, "state") == 8);
        rig.tapAt(600f, 1000f);
        rig.waitFor("back in the game", 5, () -> rig.state() == 5);
        assertEquals(gift + 1, GameState.freeGiftId);
    }

    /** G10: the no-ads button opens the premium screen, whose buy button asks the store, which answers unpaid. */
    @Test
    public void premiumBuyButtonReachesTheStore() throws Exception {
        rig = new ScreenRig();
        rig.startPlay();
        rig.pass();
        rig.tap("noAdsButton");
        assertEquals("the premium screen", 6, rig.state());
        // Waits until BillingService has logged a connect, so the buy tap reaches a connected
        // store.
        rig.waitFor("the store", 5, () -> AdsTestRun.logIndex("BillingService", "connect") >= 0);
        // Static across the process: the plain SKU, with no purchase left in flight.
        GameContext.adFreePending.set(-1);
        GameContext.purchaseInProgress = false;
        int failed = GameContext.purchaseFailCount;
        rig.tap("dialogTopButton");
        // A failure count one higher is the store's unpaid answer; after it no purchase stays in
        // progress and the premium screen stays open.
        rig.waitFor("the store's answer", 5, () -> GameContext.purchaseFailCount == failed + 1);
        assertEquals("launchPurchase sku.game10.no_ads", AdsTestRun.logLine("BillingService", "launchPurchase"));
        assertFalse(GameContext.purchaseInProgress);
        assertEquals("still on the premium screen", 6, rig.state());
    }

    /** G11: each button of the info screen opens the link its label names. */
    @Test
    public void infoLinksOpenTheirUrls() throws Exception {
        rig = new ScreenRig();
        rig.tap("aboutMenuButton");
        rig.waitFor("the info screen", 5, () -> rig.state() == 7);
        // Takes any link opened earlier, so each later openedLink returns only what its own button
        // opened.
        rig.openedLink();
        String[] buttons = {"dialogTopButton", "dialogMiddleButton", "dialogBottomButton", "aboutLeftButton", "aboutRightButton"};
        // Parallel to buttons: button i is expected to open links[i].
        String[] links = {GameContext.siteUrls[0], GameContext.privacyUrls[0], GameContext.marketUrls[0],
                "fb://page/000000000000/", "https://twitter.com/examplegames"};
        for (int i = 0; i < buttons.length; i++) {
            rig.tap(buttons[i]);
            // Six frames let the tap take effect before the opened link is read.
            rig.host.frames(6);
            assertEquals(buttons[i], links[i], rig.openedLink());
        }
        rig.tapAt(600f, 1500f);
        rig.waitFor("back in the game", 5, () -> rig.state() == 5);
    }

    /** G12: with rateus.method 0 a like leads on to the rate prompt, whose button opens the store. */
    @Test
    public void likePromptLeadsToRatingInTheStore() throws Exception {
        // The launcher's config thread sets rateus.method (1 in the served config) in real time,
        // maybe after the level is passed: wait for it, so it can't undo the 0 set below.
        GameContext.rateMethod = -1;
        openLikePrompt();
        rig.waitFor("the served config", 20, () -> GameContext.rateMethod == 1);
        // Set only after the served value has arrived, so the config thread cannot overwrite it
        // before the tap.
        GameContext.rateMethod = 0;
        rig.tap("dialogTopButton");
        assertEquals("the rate prompt", 9, rig.state());
        rig.openedLink();
        rig.tap("dialogTopButton");
        rig.host.frames(6);
        assertTrue("rated", GameState.likeRated);
        assertTrue("the store page", rig.openedLink().startsWith("market://details?id="));
        rig.waitFor("back in the game", 10, () -> rig.state() == 5);
    }

    /** Passes a level with the like prompt due and taps on to it. */
    private void openLikePrompt() throws Exception {
        rig = new ScreenRig();
        rig.startPlay();
        rig.pass();
        // likeInterval 0 makes the prompt due; the skin-unlock and shop-hint flags are cleared so
        // the tap goes on to state 8, as the wait expects.
        GameState.likeInterval = 0;
        GameState.likeRated = false;
        rig.set("skinUnlocked", false);
        rig.set("shopHint", false);
        rig.tapAt(600f, 1500f);
        rig.waitFor("the like prompt", 5, () -> rig.state() == 8);
    }

    /** G12: a dislike closes the prompt and asks again only after the dislike interval. */
    @Test
    public void dislikeDefersThePromptByItsInterval() throws Exception {
        openLikePrompt();
        // Takes any earlier link, so the later check sees only what the dislike opened.
        rig.openedLink();
        rig.tap("dialogMiddleButton");
        // The dislike sets likeInterval to the configured dislikeInterval.
        assertEquals(GameContext.dislikeInterval, GameState.likeInterval);
        assertEquals("nothing opened", null, rig.openedLink());
        rig.waitFor("back in the game", 10, () -> rig.state() == 5);
    }

    /** G13: the news from the config shows in the bottom strip, and a tap opens its link. */
    @Test
    public void promoStripShowsConfigNewsAndOpensIt() throws Exception {
        rig = new ScreenRig();
        rig.startPlay();
        rig.pass();
        rig.tapOnToNextLevel(0f);
        rig.waitFor("the next level", 10, () -> rig.state() == 5 && (Long) rig.get("lastTimeA") > 0L);
        // Posts message 1 to the launcher, then waits up to 20 s for banner 1 to exist with its
        // icon texture loaded.
        LauncherBridge.postEmptyMessage(1);
        rig.waitFor("the news", 20, () -> PromoNotifier.pickBanner(1) != null && PromoNotifier.pickBanner(1).icon.texture != null);
        PromoNotifier.AdBanner news = PromoNotifier.pickBanner(1);
        // An earlier screen of this process may have taken it from the strip: queue it again.
        if (rig.get("adSlot") != news)
            PromoNotifier.showBanner(1, news.target);
        // Passes only once the strip holds this exact banner and GameContext.bannerVisible is
        // false.
        rig.waitFor("the news in the strip", 5, () -> !GameContext.bannerVisible && rig.get("adSlot") == news);
        assertEquals("News Game", news.title);
        rig.openedLink();
        // A tap at 600,65 must open the banner's store link and take the banner out of the strip.
        rig.tapAt(600f, 65f);
        rig.host.frames(6);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.news.game", rig.openedLink());
        assertNotEquals(news, rig.get("adSlot"));
    }

    /**
     * Reads a field declared on the owner's runtime class only, not on its superclasses. Unlike
     * GameRun.field, a missing field fails the test with an AssertionError.
     */
    private static Object read(Object owner, String field) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

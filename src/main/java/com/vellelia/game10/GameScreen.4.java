package com.vellelia.game10;

import app.text.BaseScreen;
import app.text.InputHandler;
import app.text.PointSpriteBatch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gameplay screen that picks timed missions, tunes difficulty after each round, offers reward and
 * promo ads, and unlocks skins from posted actions.
 */
public final class GameScreen extends BaseScreen {

    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private PointSpriteBatch batch;
    private BoardRenderer hud;
    private Ball ball;
    private int attemptCount;
    private long bestTime;
    private boolean isReady;
    private SecureNumbers.SecureInt flags = new SecureNumbers.SecureInt(47);
    private AtomicInteger pendingAction = new AtomicInteger(0);
    private Animation2 audioController;

    private Vector3 cameraOffset2 = new Vector3(0.0F, 2.2195065F, -1.1695696F);
    private boolean consumed, inputReady;
    private com.badlogic.gdx.InputProcessor inputHandler = null;
    private int screenState = 1;
    private int phase = 0;
    private InputHandler iconC = null;
    private Camera2 choiceWheel;
    private ParticleEmitter gradientTheme;
    private float countdown;

    private boolean adShown = false;
    private float cameraOffset, cameraSpeed = 0f;
    private float swipeOffset = 0.0F;

    private int currentStage = -1;
    private boolean adsEnabled = GameState.runCount > 0;
    private int adMode = 0;
    private int previousState = 0;
    private PromoNotifier.AdBanner adSlot = null;

    private int lastRandomSlot = 0;
    private boolean isRestarting = false;
    private boolean hasSecondChance = false;
    private int extraCost = 0;
    CoinCounterView renderer;

    private int adIndex = 0;
    private float bannerTopY;
    private Rectangle areaSoundButton;
    private Rectangle areaWideBanner;
    private float bottomTextY;
    private float bottomBannerY;
    private float bottomBannerHeight;
    private int fired = 0;
    private Color colorBallLight = new Color();
    private float animTime;
    private Color accentColor = new Color(0.7647059F, 0.15294118F, 0.20392157F, 0.98F);
    private int activeUpgradeMask = 0x00;
    private SecureNumbers.SecureInt bounceTimer = new SecureNumbers.SecureInt(-3);

    private static EffectLayer[] effectLayers;
    private static final Vector3 defaultUp;
    /**
     * House promo links, indexed by adIndex (0 to 4). Entries 0 to 3 already carry a query, so
     * openStoreLink appends with '&'. Entry 4 has none and gets '?'. Both arrays must keep five
     * entries in the same order.
     */
    private static final String[] storeLinksMarket = {
            "market://details?id=com.example.app1",
            "market://details?id=com.example.app2",
            "market://details?id=com.example.app3",
            "market://details?id=com.example.app4",
            "https://www.developer.example"
    };

    private static final String[] storeLinksApple = {
            "https://itunes.apple.com/app/apple-store/id0000000001",
            "https://itunes.apple.com/app/apple-store/id0000000002",
            "https://itunes.apple.com/app/apple-store/id0000000003",
            "https://itunes.apple.com/app/apple-store/id0000000004",
            "https://www.developer.example"
    };
    private Color backdropColorA;

    /**
     * Values of currentStage below 4, including the initial -1, give 1500.
     */
    private int getRewardAmount() {
        int stage = currentStage;
        if (stage < 4)  return 1500;
        if (stage < 8)  return 2000;
        if (stage < 12) return 2500;
        if (stage < 16) return 3000;
        return 4000;
    }

    /**
     * Old effect layers are reset before the new one starts, and only when both the current-skin
     * and new-stage layers exist. newStage must stay below 32 for the bit masks below.
     */
    private void switchStage(int newStage, int mode) {

        if (effectLayers!=null) {
            if (effectLayers[GameState.skinIndex.get()] != null && effectLayers[newStage] != null) {
                effectLayers[currentStage].reset();
                effectLayers[GameState.skinIndex.get()].reset();
                effectLayers[newStage].start();
            }
        }
        GameState.skinIndex.set(newStage);
        // The XOR only runs when the bit is set, so it acts as a clear.
        if ((activeUpgradeMask & (1 << newStage)) != 0) {
            activeUpgradeMask ^= (1 << newStage);
        }
        currentStage = newStage;
        GameState.skinsOwned.setBit(1 << newStage);
        // Mode 1 records an ad unlock. Any other mode records a coin unlock.
        if (mode == 1) GameState.skinsAdUnlocked.setBit(1 << currentStage);
        else GameState.skinsCoinUnlocked.setBit(1 << currentStage);

        GameState.missions[currentStage].state = mode;
        // Both flags are raised before save() runs.
        GameState.needsSave = true;
        GameState.saveInProgress = true;
        GameState.save();
        swipeOffset = 0;
        cameraSpeed = 0;
    }

    private void reloadLevel() {
        screenState = previousState;
        // The ball is reloaded only when the skin changed since the last reload.
        if (lastRandomSlot != GameState.skinIndex.get()) {
            lastRandomSlot = GameState.skinIndex.get();
            if (ball != null) {
                ball.load(GameState.getCurrentSkinPath());
                ball.index = GameState.skinIndex.get();
                ball.initialized = false;
                ball.state = 0;
                // Blocks until the new skin has loaded, so computeBounds measures the loaded
                // asset.
                GameAssets.assetManager.finishLoading();
                ball.computeBounds();
                GameContext.showSkinSelect();
            }
        }
        GameContext.handleAdResult(true);
    }

    /**
     * Weights are 10 for missions 0-3 and 10-12, and 0 for 4-9, so missions 4-9 are never picked.
     */
    private void generateWave() {
        int totalMissions = 13;
        int[] weights = new int[totalMissions];
        for (int i = 0; i < totalMissions; i++) {
            weights[i] = (i < 4 || i >= 10) ? 10 : 0;
        }

        int stage = GameState.stage.get();
        // Below stage 3 no mission is set at all.
        if (stage < 3) {
            return;
        }

        float p2 = 25, p3 = 100;

        // Early players (stage under 10, fewer than 2 days) lose missions 3, 10, 11 and 12,
        // leaving only 0, 1 and 2. A stage under 10 with 2 or more days falls into the next
        // branch.
        if (stage < 10 && GameState.getDaysCount() < 2) {
            weights[totalMissions - 3] -= 10;
            weights[totalMissions - 2] -= 10;
            weights[totalMissions - 1] -= 10;
            weights[3] -= 10;
        } else if (stage < 25) {
            weights[totalMissions - 3] -= 5;
            weights[totalMissions - 2] -= 5;
            weights[totalMissions - 1] -= 5;
            weights[3] -= 5;
        } else {
            // From stage 25 on, a higher session mean makes missions 10-12 more likely.
            if (GameState.sessionMean.getMean() > 2.0f) {
                weights[totalMissions - 3] += 8;
                weights[totalMissions - 2] += 4;
                weights[totalMissions - 1] += 6;
            } else if (GameState.sessionMean.getMean() > 1.0f) {
                weights[totalMissions - 3] += 5;
                weights[totalMissions - 2] += 1;
                weights[totalMissions - 1] += 3;
            }
        }

        SecureNumbers.SecureInt targetLevels = new SecureNumbers.SecureInt(-5);
        targetLevels.add(5);
        SecureNumbers.SecureInt targetLevelsDisplay = new SecureNumbers.SecureInt(-15);
        targetLevelsDisplay.add(15);
        SecureNumbers.SecureFloat timeLimit = new SecureNumbers.SecureFloat(-35.0F);
        timeLimit.add(35.0F);
        SecureNumbers.SecureInt coinReward = new SecureNumbers.SecureInt(-10);
        coinReward.add(10);

        int idx = DrawUtils.pickWeightedIntIndex(weights);

        // Coin mission. The rate is the mean of the latest and average blocks/sec, or 2 with no
        // history.
        if (idx == 2 || idx == totalMissions - 1) {
            float avgBPS = GameState.blocksPerSecStat.getMean();
            float newBPS = avgBPS > 0 ? (GameState.blocksPerSecStat.getLatest() + avgBPS) * 0.5f : 2f;
            int failCount = GameState.missionDoneFailCounts[idx];
            // Zero fails gives factor 1. Each fail adds 0.2, e.g. 3 fails gives 1.6.
            float failFactor = 1 + (failCount > 0 ? failCount * 0.2f : failCount * 0.1f);
            newBPS *= failFactor;
            int randomStage = DrawUtils.random.nextInt(5);
            float blocks = randomStage * 30f;
            timeLimit.add(blocks + 60f);
            // Example: rate 2, randomStage 1 (30 blocks), stage 10 gives 60*10 + 120*10 = 1800,
            // and x1.2 gives 2160.
            float coins = (int) (blocks * newBPS) * stage + (int) (newBPS * 60f) * stage;
            coins *= 1.2f;
            int denom = 5;
            if (coins < 100)    denom = 5;
            else if (coins < 1000)   denom = 10;
            else if (coins < 5000)   denom = 50;
            else if (coins < 10000)  denom = 100;
            else                     denom = 500;
            // round to the nearest multiple of denom
            float ratio = coins / denom;
            // A remainder of exactly 0.5 rounds down. Example: 2160 / 50 = 43.2, giving 2150.
            int floatPart = (int) ratio;
            int frac = ratio - floatPart > 0.5f ? floatPart + 1 : floatPart;
            coins = frac * denom;
            targetLevelsDisplay.add((int) coins);
            if (idx == totalMissions - 1) { p2 = 35; p3 = 125; }
            // Reward is 25*randomStage+100, or 35*randomStage+125 for mission 12. For randomStage
            // 1 that is 125 or 160.
            coinReward.add((int) (p2 * randomStage + p3));
        } else if (idx == 1 || idx == totalMissions - 2) {
            float avgLPS = GameState.levelsPerSecStat.getMean();
            float newLPS = 0.05f;
            if (avgLPS > 0) newLPS = (GameState.levelsPerSecStat.getLatest() + avgLPS) * 0.5f;
            else if (idx != totalMissions - 2) newLPS = 0.0588f;
            int failCount = GameState.missionDoneFailCounts[idx];
            float failFactor = 1 + (failCount > 0 ? failCount * 0.2f : failCount * 0.1f);
            newLPS *= failFactor;
            float extra = 30f;
            if (idx == totalMissions - 2) extra = 20f;
            float base = idx == totalMissions - 2 ? 60f : 90f;
            int randomStage = DrawUtils.random.nextInt(5);
            float timeBonus = extra * randomStage;
            timeLimit.add(base + timeBonus);
            // Example for mission 1: randomStage 2 gives 150 s; at 0.0588 that is 8.82, so the
            // target is 9 levels.
            float totalLevels = timeBonus * newLPS + base * newLPS;
            targetLevelsDisplay.add(Math.round(totalLevels));
            if (idx == totalMissions - 2) { p2 = 35; p3 = 125; }
            coinReward.add((int) (p2 * randomStage + p3));
        } else if (idx == 0 || idx == totalMissions - 3) {
            float avgBPS = GameState.blocksPerSecStat.getMean();
            float newBPS = avgBPS > 0 ? (GameState.blocksPerSecStat.getLatest() + avgBPS) * 0.5f : 2f;
            int failCount = GameState.missionDoneFailCounts[idx];
            float failFactor = 1 + (failCount > 0 ? failCount * 0.2f : failCount * 0.1f);
            newBPS *= failFactor;
            int randomStage = DrawUtils.random.nextInt(5);
            float blocks = randomStage * 30f;
            timeLimit.add(blocks + 60f);
            // Example: rate 2, randomStage 2 gives 120 + 120 = 240 coins and a 120 s limit.
            float coins = (int) (newBPS * 60f) + (int) (blocks * newBPS);
            int quotient = 5;
            // round to the nearest multiple of quotient
            float ratio = coins / quotient;
            int floatPart = (int) ratio;
            int frac = ratio - floatPart > 0.5f ? floatPart + 1 : floatPart;
            coins = frac * quotient;
            targetLevelsDisplay.add((int) coins);
            if (idx == totalMissions - 3) { p2 = 35; p3 = 125; }
            coinReward.add((int) (p2 * randomStage + p3));
        } else if (idx == 3) {
            float avgLPS = GameState.levelsPerSecStat.getMean();
            float newLPS = avgLPS > 0 ? (GameState.levelsPerSecStat.getLatest() + avgLPS) * 0.5f : 0.0588f;
            int failCount = GameState.missionDoneFailCounts[idx];
            float failFactor = 1 + (failCount > 0 ? failCount * 0.2f : failCount * 0.1f);
            newLPS *= failFactor;
            int randomStage = DrawUtils.random.nextInt(5);
            float timeBonus = randomStage * 20f;
            timeLimit.add(timeBonus + 90f);
            float totalLevels = timeBonus * newLPS + 90f * newLPS;
            targetLevelsDisplay.add(Math.round(totalLevels));
            // Here idx is 3, so p2 and p3 stay 25 and 100.
            if (idx == totalMissions - 2) { p2 = 35; p3 = 125; }
            coinReward.add((int) (p2 * randomStage + p3));
        }

        audioController.setMission(idx, targetLevels, targetLevelsDisplay, timeLimit, coinReward);
    }

    /**
     * Thresholds use the coin total plus victories.
     */
    private void adjustDifficulty(long victories) {
        long totalWins = GameState.coins.total() + victories;
        if (totalWins < 150) {
            bounceTimer.set(153);
            bounceTimer.add(-3);
        } else if (totalWins < 250) {
            bounceTimer.set(256);
            bounceTimer.add(-6);
        } else if (totalWins < 350) {
            bounceTimer.set(366);
            bounceTimer.add(-16);
        } else if (totalWins < 500) {
            bounceTimer.set(587);
            bounceTimer.add(-87);
        } else {
            bounceTimer.set(555);
            bounceTimer.add(-5);
        }
    }

    /**
     * A true argument ends the win streak, extends lostStreak and moves A down by 0.2 (floor 0.1)
     * and B up by 0.25 (cap 2.85). False does the reverse.
     */
    private static void adjustSpeed(boolean gameWon) {
        StairLevel.resetCamera();
        StairLevel.afterburnActive = false;
        StairLevel.afterburnLevel = 0;
        if (GameState.soundOn && GameAssets.fireSound != null) GameAssets.fireSound.stop();
        if (gameWon) {
            if (GameState.winStreak.isPositive()) {
                GameState.lastWinStreak = GameState.winStreak.get();
                GameState.winStreak.reset();
            }
            GameState.lostStreak.increment();
            GameState.winLostFactor.decrement();
            GameState.sessionMean.addValue(-1);
            StairLevel.difficultyScaleA -= 0.2f;
            StairLevel.difficultyScaleB += 0.25f;
            if (StairLevel.difficultyScaleA < 0.1f) StairLevel.difficultyScaleA = 0.1f;
            if (StairLevel.difficultyScaleB > 2.85f) StairLevel.difficultyScaleB = 2.85f;
        } else {
            GameState.winStreak.increment();
            if (GameState.lostStreak.isPositive()) {
                GameState.lastLostStreak = GameState.lostStreak.get();
                GameState.lostStreak.reset();
            }
            GameState.winLostFactor.increment();
            GameState.sessionMean.addValue(1);
            // A may climb to 1.0 in the first 3 days and to 1.25 after that. A value already above
            // the limit is left as is.
            float limit = GameState.daysCount.get() < 3 ? 1.0f : 1.25f;
            if (StairLevel.difficultyScaleA < limit) {
                StairLevel.difficultyScaleA += 0.15f;
                if (StairLevel.difficultyScaleA > limit) StairLevel.difficultyScaleA = limit;
            }
            if (StairLevel.difficultyScaleB > 1.0f) {
                StairLevel.difficultyScaleB -= 0.2f;
                if (StairLevel.difficultyScaleB < 1.0f) StairLevel.difficultyScaleB = 1.0f;
            }
        }

        GameState.winStreak.get();
        GameState.lostStreak.get();
        GameState.winLostFactor.get();
        GameState.sessionMean.getMean();
    }

    private void updateTimers() {
        GameState.lastScore.copyFrom(GameState.score);
        if (GameState.bestScoreToday.total() < GameState.lastScore.total()) {
            GameState.bestScoreToday.copyFrom(GameState.lastScore);
        }
        // Holds the previous best, read before bestScore is replaced.
        bestTime = GameState.bestScore.total();
        // A tie does not count as a new best.
        if (GameState.bestScore.total() < GameState.lastScore.total()) {
            GameState.bestScore.copyFrom(GameState.lastScore);
            isReady = true;
        } else isReady = false;
    }

    private void tryOfferReward() {
        // The first offer is a kind-1 banner with a response that has never been shown.
        if (GameState.stage.get() > GameContext.adDelayZero.get() && GameContext.isAdTimedOut()) {
            PromoNotifier.AdBanner rewardSlot = PromoNotifier.pickBanner(1);
            if (rewardSlot != null && rewardSlot.request.response != null && rewardSlot.shownCount == 0) {
                adSlot = rewardSlot;
                GameAssets.beginSoundSuppression();
                screenState = 10;
                adMode = 2;
                cameraOffset = 2.0f;
                // Counted before opening, so this slot is not offered again.
                adSlot.shownCount++;
                GameContext.openNewGameScreen(adSlot.id);
                return;
            }
            // At screen width 1920 only the first offer is tried.
            if (GameContext.screenWidth.get() != 1920) {
                if (GameContext.preferGift) rewardSlot = PromoNotifier.pickFallback();
                else rewardSlot = PromoNotifier.pickBanner(2);
                if (rewardSlot != null && rewardSlot.request.response != null) {
                    // When ads are blocked, a slot still shows if retryCount has run out and the
                    // slot is unseen. Showing resets retryCount to 2.
                    if (!GameContext.blockedAds || (GameContext.retryCount <= 0 && rewardSlot.shownCount == 0)) {
                        adSlot = rewardSlot;
                        GameAssets.beginSoundSuppression();
                        screenState = 10;
                        adMode = 1;
                        cameraOffset = 2.0f;
                        adSlot.shownCount++;
                        GameContext.retryCount = 2;
                        if (!GameContext.blockedAds) GameContext.reportAdNotReady(0);
                        GameContext.openCrossPromoScreen(adSlot.id);
                        return;
                    }
                }
                if (!GameContext.blockedAds) {
                    screenState = 10;
                    adMode = 0;
                    cameraOffset = 2.0f;
                    GameContext.reportAdNotReady(0);
                    return;
                }
                // Blocked and nothing shown: the current state is kept for resumeState.
                previousState = screenState;
                screenState = 3;
                countdown = 0;
            }
        }
    }

    static void openStoreLink(GameScreen self, boolean isBanner) {
        if (self.adMode == 0) {
            if (GameContext.isAndroid()) {
                if (self.adIndex < 4) {
                    if (isBanner) {
                        GameContext.openUrl(storeLinksMarket[self.adIndex] + "&referrer=utm_source%3Dgame10%26utm_medium%3Dbanner10");
                    } else {
                        GameContext.openUrl(storeLinksMarket[self.adIndex] + "&referrer=utm_source%3Dgame10%26utm_medium%3Dinter10");
                    }
                } else {
                    if (isBanner) {
                        GameContext.openUrl(storeLinksMarket[self.adIndex] + "?utm_source=inapp-android&utm_medium=banner10x&utm_campaign=game10");
                    } else {
                        GameContext.openUrl(storeLinksMarket[self.adIndex] + "?utm_source=inapp-android&utm_medium=inter10x&utm_campaign=game10");
                    }
                }
            } else {
                if (self.adIndex < 4) {
                    if (isBanner) {
                        GameContext.openUrl(storeLinksApple[self.adIndex] + "?pt=PROVIDER_TOKEN&ct=game10banner&mt=8");
                    } else {
                        GameContext.openUrl(storeLinksApple[self.adIndex] + "?pt=PROVIDER_TOKEN&ct=game10inter&mt=8");
                    }
                } else {
                    if (isBanner) {
                        GameContext.openUrl(storeLinksApple[self.adIndex] + "?pt=PROVIDER_TOKEN&ct=game10bannerx&mt=8");
                    } else {
                        GameContext.openUrl(storeLinksApple[self.adIndex] + "?pt=PROVIDER_TOKEN&ct=game10interx&mt=8");
                    }
                }
            }
            // Android cycles 0,2,3,4,0 and skips entry 1. Other platforms cycle 0 to 4.
            self.adIndex++;
            if (GameContext.isAndroid() && self.adIndex == 1) self.adIndex = 2;
            if (self.adIndex >= 5) self.adIndex = 0;
        } else if (self.adSlot != null) {
            self.adMode = 0;
            if (self.adSlot.kind == 1) {
                GameContext.openNewGameButton(self.adSlot.getTarget());
                PromoNotifier.markShown(1, self.adSlot.id);
            } else {
                GameContext.openCrossPromoButton(self.adSlot.getTarget());
                PromoNotifier.markShown(2, self.adSlot.id);
            }
            self.adSlot = null;
        }
    }

    final void updateGradient() {
        ParticleEmitter gt = gradientTheme;
        gt.startColors[0].a = 0.9f;
        Color bc = StairLevel.bgTopColor;
        // A bright background (RGB sum over 2.56) gets a darker start and a transparent darker
        // end. Example: 0.9 grey gives start 0.65 and end 0.45.
        if (bc.r + bc.g + bc.b > 2.56f) {
            gt.startColors[0].r = bc.r - 0.25f;
            gt.startColors[0].g = bc.g - 0.25f;
            gt.startColors[0].b = bc.b - 0.25f;
            gt.endColors[0].a = 0.0f;
            gt.endColors[0].r = bc.r - 0.45f;
            gt.endColors[0].g = bc.g - 0.45f;
            gt.endColors[0].b = bc.b - 0.45f;
        } else {
            // A darker background gets a lighter start fading to transparent white.
            gt.startColors[0].r = bc.r + 0.15f;
            gt.startColors[0].g = bc.g + 0.15f;
            gt.startColors[0].b = bc.b + 0.15f;
            gt.endColors[0].a = 0.0f;
            gt.endColors[0].r = 1.0f;
            gt.endColors[0].g = 1.0f;
            gt.endColors[0].b = 1.0f;
        }
    }

    @Override
    public final void dispose() {
        // Fields are nulled so a second dispose skips them.
        if (shapeRenderer != null) {
            shapeRenderer.dispose();
            shapeRenderer = null;
        }
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
        // The handler is removed under MainGame.LOCK.
        synchronized (GameContext.LOCK) {
            if (inputHandler != null) {
                GameContext.screenManager.removeInput(inputHandler);
                inputHandler = null;
            }
        }
        StairLevel.clearObjects();
    }

    @Override
    public final void onHide() {

    }

    @Override
    public final void updatePhase() {
        if (phase == 6 && !GameContext.menuOpen) {
            // Example: attemptCount 2 gives interval 7, so countdown is raised to at least 6.
            // Anything under 5 is replaced by 4.25.
            float interval = 9.0f - attemptCount;
            if (interval < 5.0f) interval = 4.25f;
            if (interval - countdown > 1.0f) countdown = interval - 1.0f;
        }
    }

    @Override
    public final void resumeState() {
        // Only states 3 and 4 return to the saved state.
        if (screenState == 3 || screenState == 4) {
            screenState = previousState;
            previousState = 0;
        }
    }

    @Override
    public final boolean handleBackKey() {
        if (screenState == 11) {
            reloadLevel();
            return true;
        }
        return false;
    }

    @Override
    public final void resumeFromAd() {
        if (GameContext.screenWidth.get() == 1920 && screenState == 6) {
            GameAssets.playTick();
            GameAssets.endSoundSuppression();
            screenState = 5;
        }
    }

    @Override
    public final void processPendingAction() {
        OrthographicCamera cam = GameContext.orthoCamera;
        // Reads and clears the action in one step, so each posted action runs once. 0 is both the
        // cleared value and the second-chance code.
        int action = pendingAction.getAndSet(0);
        if (action == 0) { // second chance
            ball.launch();
            int lowest = StairLevel.state;
            // Always adds a non-positive amount. Below -2.5, diskDifficulty is clamped and
            // speedFactor's sign flips.
            float negAmount = GameState.speedFactor.get();
            if (negAmount > 0) negAmount = -negAmount;
            if (GameState.diskDifficulty.addAndGet(negAmount) < -2.5f) {
                GameState.diskDifficulty.set(-2.5f);
                GameState.speedFactor.negate();
            }
            ArrayList<GameBase> blockList = StairLevel.objects;
            int blockCount = blockList.size();
            // Every object past stairBaseIndex must be a SwingSegment, or the cast throws.
            for (int i = StairLevel.stairBaseIndex + 1; i < blockCount; i++) {
                SwingSegment segment = (SwingSegment) blockList.get(i);
                float sx = segment.speeds[0];
                float sy = segment.speeds[1];
                // Speeds beyond ±0.1 are cut to 80%, e.g. 0.5 becomes 0.4. Smaller ones are left
                // alone.
                if (sx > 0.1f || sx < -0.1f) segment.speeds[0] = sx * 0.8f;
                if (sy > 0.1f || sy < -0.1f) segment.speeds[1] = sy * 0.8f;
                String msg = "SecondChance speed[0] before:" + sx + " after:" + segment.speeds[0]
                        + "speed[1] before:" + sy + " after:" + segment.speeds[1];
                System.out.println("GameObjectBlock: " + msg);
            }
            GameContext.startGame("second chance");
            GameAssets.endSoundSuppression();
            phase = 2;
            flags.increment();
            isReady = false;
        } else if (action == 1) { // unlock a random skin
            float[] unlockPriority = new float[GameState.skinCount];
            for (int l = 0; l < GameState.skinCount; l++) {
                // Owned skins get weight 0. Skins 0-11 weigh 1.0, 12-15 weigh 0.6, and 16 and up
                // weigh 0.3.
                if (GameState.skinsOwned.andMask(1 << l) != 0) unlockPriority[l] = 0.0f;
                else if (l > 15) unlockPriority[l] = 0.3f;
                else if (l > 11) unlockPriority[l] = 0.6f;
                else unlockPriority[l] = 1.0f;
            }
            int newSlot = DrawUtils.pickWeightedIndex(unlockPriority);
            switchStage(newSlot, 1);
        } else if (action == 2) {
            choiceWheel.startCount();
        }
        // Reset after every action, whichever branch ran.
        consumed = false;
        inputReady = false;
        GameContext.limitFrames = false;
    }
}

package com.vellelia.game10;

import app.text.BaseScreen;
import app.text.InputHandler;
import app.text.PointSpriteBatch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class GameScreen extends BaseScreen {
    private static Texture backgroundTexture;
    private static Effect[] effectLayers;
    private static final String[] shareMessages = {"Ehi, guardate! Ecco un altro gioco divertente", "Ehi, guardate! Ecco un altro gioco divertente", "Ehi, guardate! Ecco un altro gioco divertente", "Ehi, guardate! Ecco un altro gioco divertente", "La casa di tutti i miei giochi"};
    private static final String[] storeUrls = {"https://itunes.apple.com/app/apple-store/idAPP_ID_1", "https://itunes.apple.com/app/apple-store/idAPP_ID_2", "https://itunes.apple.com/app/apple-store/idAPP_ID_3", "https://itunes.apple.com/app/apple-store/idAPP_ID_4", "https://www.developer.example"};
    private static final Vector3 originVector = new Vector3();
    private static final Vector3 defaultUp;
    
    private float cameraShakeTime;
    private float cameraTargetHeight;
    private float countRevives;
    private float bottomBannerHeight;
    private float animTime;
    private float cameraOffset;
    private int screenState = 1;
    private int previousState = 0;
    private int adMode = 0;
    private int phase = 0;
    private float cameraDistance = -19.692198F;
    private float cameraHeight = 8.9908905F;
    private Vector3 cameraOffset2 = new Vector3(0.0F, 2.2195065F, -1.1695696F);
    private Vector3 cameraTarget = new Vector3(-0.01749875F, -0.3030064F, 0.0F);
    private Ball ball = null;
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private BoardRenderer hud = null;
    private PointSpriteBatch batch = null;
    private boolean isReady = false;
    private int attemptCount = 0;
    private long startTime = 0L;
    private long lastTimeA = 0L;
    private long bestTime = 0L;
    private SecureNumbers.SecureInt flags = new SecureNumbers.SecureInt(47);
    private int dayIndexOne = 1;
    private int dayIndexGift = 50;
    private int cursor = 0;
    private int[] pendingStages = {0, 0, 0};
    private SecureNumbers.SecureInt reviveTimer = new SecureNumbers.SecureInt(20);
    private int freeReviveCount = 0;
    private PromoNotifier.AdBanner adSlot = null;
    private boolean bricksVisible = true;
    private boolean adVisible = false;
    private float gravity = -3.35F;
    private ParticleEmitter gradientTheme = null;
    private ParticleEmitter endParticles = null;
    private DrawUtils.Bouncer bounceAnim = new DrawUtils.Bouncer(0.0F, 0.4F, 1.0F, 2);
    private DrawUtils.Bouncer borderStyle = new DrawUtils.Bouncer(0.0F, 10.0F, 25.0F, -1);
    private InputHandler iconA = null;
    private InputHandler iconB = null;
    private InputHandler iconC = null;
    private boolean adShown = false;
    private int bestIndex = -1;
    private float cameraSpeed = 0.0F;
    private float swipeOffset = 0.0F;
    private int currentStage = -1;
    private int activeUpgradeMask = 0;
    private boolean hasSecondChance = false;
    private boolean isRestarting = false;
    private boolean adsEnabled = GameState.promoShownAt > 0L;
    private AtomicInteger pendingAction = new AtomicInteger(0);
    private int lastRandomSlot = 0;
    private int extraCost = 0;
    private boolean consumed = false;
    private boolean inputReady = false;
    private long stateEnteredAt = 0L;
    private int adIndex = 0;
    private SecureNumbers.SecureInt bounceTimer = new SecureNumbers.SecureInt(-3);
    private int fired = 0;
    private int blinkFrame = 0;
    private Color colorPink;
    private Color colorBlack;
    private Color colorBottom;
    private Color colorAccent;
    private float cameraZoom;
    private Rectangle areaTop;
    private Rectangle areaTopRight;
    private Rectangle areaTitle;
    private Rectangle areaBall;
    private Rectangle areaLeftButton;
    private Rectangle areaMenuButton;
    private Rectangle areaSoundButton;
    
    CoinCounterView renderer;
    private Animation2 audioController;
    private BoosterButton bonusPanel;
    
    private Rectangle areaWideLeft;
    private Rectangle areaWideRight;
    private Rectangle areaBannerLow;
    private Rectangle areaWideBanner;
    private Rectangle[] levelBoxes;
    private Rectangle areaPanel;
    private Rectangle areaPanelAlt;

    private float countdown;

    // Advances the current screen state by one frame; returns true while the game scene (state 5)
    // or the unlock effects (state 11) are running.
    @Override
    public final boolean update(float deltaTime) {
        // Grows every frame in every state. States 3 and 6 read it as seconds elapsed, so each
        // path into them sets it to 0 first (phase 6 may also start at 10).
        countdown += deltaTime;
        // The free-gift timer runs down in every screen state except 12.
        if (screenState != 12) {
            GameState.freeGiftTimer -= deltaTime;
        }
        // Runs only while no banner is held, so a banner is requested at most once per screen;
        // adMode becomes 2 at the same time.
        if (PromoNotifier.isAvailable() && adSlot == null) {
            adSlot = PromoNotifier.obtainBanner(1);
            adMode = 2;
        }
        int state = screenState;
        if (state == 5) {
            boolean moved = false;
            // Shift + arrow keys move the camera target, arrow keys alone rotate the camera offset
            if (Gdx.input.isKeyPressed(59) && Gdx.input.isKeyPressed(19)) {
                Vector3 vector3 = cameraTarget;
                vector3.y += deltaTime * 0.5f;
                moved = true;
            } else if (Gdx.input.isKeyPressed(59) && Gdx.input.isKeyPressed(20)) {
                cameraTarget.y -= deltaTime * 0.5f;
                moved = true;
            } else if (Gdx.input.isKeyPressed(59) && Gdx.input.isKeyPressed(21)) {
                Vector3 vector32 = cameraTarget;
                vector32.x += deltaTime * 0.5f;
                moved = true;
            } else if (Gdx.input.isKeyPressed(59) && Gdx.input.isKeyPressed(22)) {
                cameraTarget.x -= deltaTime * 0.5f;
                moved = true;
            } else if (Gdx.input.isKeyPressed(19)) {
                cameraDistance += deltaTime * 10.0f;
                moved = true;
            } else if (Gdx.input.isKeyPressed(20)) {
                cameraDistance -= deltaTime * 10.0f;
                moved = true;
            } else if (Gdx.input.isKeyPressed(21)) {
                cameraHeight += deltaTime * 10.0f;
                moved = true;
            } else if (Gdx.input.isKeyPressed(22)) {
                cameraHeight -= deltaTime * 10.0f;
                moved = true;
            }
            // Shared static scratch vector, overwritten every frame. The offset is rotated about X
            // by cameraDistance and then about Y by cameraHeight. Swapping the two rotations gives
            // a different camera position.
            Vector3 adjustment = originVector;
            adjustment.set(cameraOffset2);
            adjustment.rotate(cameraDistance, 1.0f, 0.0f, 0.0f);
            adjustment.rotate(cameraHeight, 0.0f, 1.0f, 0.0f);
            if (moved) {
                Vector3 offset = cameraOffset2;
                OrthographicCamera orthographicCamera = GameContext.orthoCamera;
                float offsetX = offset.x;
                float targetX = cameraTarget.x;
            }
            // Camera target and look-at point are both raised by the ball's peak height, so the
            // camera keeps the same framing as the ball climbs.
            GameContext.perspectiveCamera.position.set(cameraTarget.x, cameraTarget.y + this.ball.getPeakY(), cameraTarget.z);
            GameContext.perspectiveCamera.position.add(adjustment);
            GameContext.perspectiveCamera.lookAt(cameraTarget.x, cameraTarget.y + this.ball.getPeakY(), cameraTarget.z);
            // Set after lookAt so the view keeps a level horizon; it must come before update() to
            // take effect.
            GameContext.perspectiveCamera.up.set(0.0f, 1.0f, 0.0f);
            GameContext.perspectiveCamera.update();
            // One press rebuilds the level and picks a new gradient.
            if (Gdx.input.isButtonJustPressed(1)) {
                StairLevel.refreshLevel();
                updateGradient();
            }
            // Flight lasts only while input is held in phase 2. Otherwise a hooked ball is
            // released, the level camera is reset and the fly loop stops.
            if (!this.inputReady || this.phase != 2) {
                Ball ball2 = this.ball;
                if (ball2.hooked) {
                    ball2.hooked = false;
                    StairLevel.resetCamera();
                    if (GameState.soundOn && GameAssets.flySound != null) {
                        GameAssets.flySound.stop();
                    }
                }
            } else if (this.bricksVisible || !this.audioController.isDone()) {
                this.bricksVisible = false;
                this.audioController.checkMissionOutcome();
            } else {
                Ball ball3 = this.ball;
                // The hook starts only from ball state 3 and only when not already hooked, so the
                // trail emitter is configured once per flight, not every frame.
                if (!ball3.hooked && ball3.state == 3) {
                    ball3.hooked = true;
                    int levelState = StairLevel.state;
                    GameAssets.loopFly();
                    // A large negative duration timer keeps the emitter running for the whole
                    // flight.
                    ball3.mainBody.durationTimer = -1000.0f;
                    ball3.mainBody.setRate(88);
                    ball3.mainBody.velocityMode = 1;
                    ball3.mainBody.duration = 0.5f;
                    ball3.mainBody.useOffset = false;
                    ball3.mainBody.position.set(ball3.getPosition());
                    ball3.mainBody.position.y -= 0.3f;
                    ball3.mainBody.spread.set(ball3.bounds.getWidth() * 1.2f, ball3.bounds.getWidth() * 0.25f, ball3.bounds.getWidth() * 1.2f);
                    ball3.mainBody.initialVelocity.set(0.0f, 0.1f, 0.0f);
                    ball3.mainBody.velocitySpread.set(0.1f, 0.1f, 0.1f);
                    ball3.mainBody.velocity.set(0.0f, 0.0f, 0.0f);
                    ball3.mainBody.gravity.y = -1.0f;
                    ball3.mainBody.gravityMin = -0.01f;
                    ball3.mainBody.gravityAccel = -0.01f;
                    ball3.mainBody.minSpeed = 0.25f;
                    ball3.mainBody.speedRange = 0.1f;
                    ball3.mainBody.startScale = GameContext.scaleWidth * 29.2f;
                    ball3.mainBody.endScale = GameContext.scaleWidth * 7.3f;
                    ball3.mainBody.scaleVariance = GameContext.scaleWidth * 1.0f;
                    // End colour is the start colour at zero alpha, so trail particles fade out
                    // without changing hue.
                    ball3.mainBody.endColors[0].set(ball3.mainBody.startColors[0].r, ball3.mainBody.startColors[0].g, ball3.mainBody.startColors[0].b, 0.0f);
                    ball3.mainBody.stopped = false;
                }
            }
            // Runs after the hook logic so the world sees this frame's hooked flag.
            StairLevel.updateWorld(deltaTime, this.hud);
            // The gradient follows the ball's peak, offset by gravity (default -3.35), so it stays
            // below the ball.
            this.gradientTheme.position.y = this.ball.getPeakY() + this.gravity;
            this.gradientTheme.update(deltaTime);
            int currentPhase = this.phase;
            if (currentPhase == 2) {
                this.animTime += deltaTime;
                // Ball states above 7 count as a failed run. The fail check runs before the win
                // check, so if both match in one frame, phase 8 wins.
                if (this.ball.state > 7) {
                    this.inputReady = false;
                    this.phase = 4;
                    this.audioController.advanceHighRule();
                    // Integer percentage, e.g. stairOffset 30 of totalStairs 120 gives 25.
                    // totalStairs must not be 0.
                    int nextProgress = (StairLevel.stairOffset * 100) / StairLevel.totalStairs;
                    GameContext.reportFail(nextProgress, StairLevel.stairOffset, this.animTime);
                    adjustSpeed(true);
                    GameContext.handleAdResult(true);
                    this.bonusPanel.startPulse();
                }
                // The run is won when the base index reaches the last entry of StairLevel.objects.
                if (StairLevel.stairBaseIndex == StairLevel.objects.size() - 1) {
                    if (GameState.soundOn && GameAssets.magicSound != null) {
                        GameAssets.magicSound.play(1.0f, 0.5f, 0.0f);
                    }
                    this.phase = 8;
                    GameContext.reportLevelComplete(this.animTime);
                    this.audioController.advanceRule();
                    adjustSpeed(false);
                    ArrayList<GameBase> extraObjects = StairLevel.extraObjects;
                    int extraCount = extraObjects.size();
                    for (int i7 = 0; i7 < extraCount; i7++) {
                        ((ModelSprite) extraObjects.get(i7)).state = 4;
                    }
                    OrthographicCamera orthographicCamera2 = GameContext.orthoCamera;
                    // Difficulty adapts only after stage 4. A win streak above 1 moves
                    // diskDifficulty by speedFactor, clamped to ±2.5, and hitting a bound flips
                    // speedFactor so the next win moves it back.
                    if (GameState.stage.get() > 4) {
                        if (GameState.winStreak.get() > 1) {
                            // Past stage 15 with a streak above 3, a falling trend is turned into
                            // a rising one.
                            if (GameState.stage.get() > 15 && GameState.winStreak.get() > 3 && GameState.speedFactor.get() < 0.0f) {
                                GameState.speedFactor.negate();
                            }
                            float difficulty = GameState.diskDifficulty.add(GameState.speedFactor.get());
                            if (difficulty > 2.5f) {
                                GameState.diskDifficulty.set(2.5f);
                                GameState.speedFactor.negate();
                            } else if (difficulty < -2.5f) {
                                GameState.diskDifficulty.set(-2.5f);
                                GameState.speedFactor.negate();
                            }
                        } else if (GameState.lastLostStreak > 1) {
                            if (GameState.speedFactor.get() > 0.0f) {
                                GameState.speedFactor.negate();
                            }
                            if (GameState.diskDifficulty.add(GameState.speedFactor.get() * 0.85f * ((float) GameState.lastLostStreak)) < -2.5f) {
                                GameState.diskDifficulty.set(-2.5f);
                                GameState.speedFactor.negate();
                            }
                        }
                    }
                    GameState.diskDifficulty.get();
                    GameState.diskDifficulty.get();
                    GameState.speedFactor.get();
                    this.ball.softened = true;
                    this.inputReady = false;
                    // The burst starts at the ball, raised by 30% of the emitter's vertical
                    // spread. Phase 8 treats suppressInitialSpawn == false as "burst still
                    // playing".
                    this.endParticles.position.set(this.ball.getPosition());
                    this.endParticles.position.y += this.endParticles.spread.y * 0.3f;
                    this.endParticles.durationTimer = 2.2f;
                    this.endParticles.suppressInitialSpawn = false;
                    this.endParticles.stopped = true;
                    this.endParticles.spawnBurst(550);
                    GameContext.handleAdResult(true);
                }
                // Frames are sampled only while the frame rate is not limited.
                if (!GameContext.limitFrames) {
                    GameContext.frameStats.addSample(Gdx.graphics.getFramesPerSecond(), deltaTime * 2.0f);
                }
            } else if (currentPhase == 3) {
                if (this.inputReady) {
                    this.phase = 2;
                    this.consumed = false;
                    this.inputReady = false;
                }
            } else if (currentPhase == 4) {
                // Three outcomes after a fail. A revive (phase 5) needs a nonzero score and
                // reviveTimer below 21. A second chance (phase 6) needs a ready ad or coins at
                // least bounceTimer. Otherwise the run restarts (phase 7).
                if (GameState.score.get() != 0 && 21 > this.reviveTimer.get()) {
                    this.phase = 5;
                    this.reviveTimer.get();
                    if ((GameContext.premiumState.get() != 1920 || this.cursor != 0) && (getStep(this.cursor) != 3 || GameContext.currentDay != this.dayIndexGift) && (getStep(this.cursor) != 2 || GameContext.currentDay != this.dayIndexOne) && getStep(this.cursor) == 1) {
                        GameState.daysCount.isOne();
                    }
                    this.countdown = 0.0f;
                } else if (GameContext.isAdReady() || GameState.coins.get() >= this.bounceTimer.get()) {
                    this.phase = 6;
                    GameContext.reportSecondChance();
                    if (GameContext.isAdReady()) {
                        this.countdown = 0.0f;
                    } else {
                        this.countdown = 10.0f;
                    }
                } else {
                    this.phase = 7;
                    this.attemptCount++;
                    this.flags.set(47);
                    GameContext.reportAdNotReady(1);
                    GameContext.startGame("restart");
                    updateTimers();
                    this.startTime = GameState.score.get();
                    // Score ends at 0 before saving; startTime keeps the score from before the
                    // reset.
                    GameState.score.set(-6L);
                    GameState.score.add(6L);
                    GameState.save();
                    this.swipeOffset = 0.0f;
                    this.cameraSpeed = 0.0f;
                }
            } else if (currentPhase == 5) {
                if (!this.consumed && this.inputReady) {
                    this.ball.launch();
                    this.reviveTimer.get();
                    // The event name is chosen by the same conditions that filled pendingStages in
                    // state 1, checked in the same order.
                    if (GameContext.premiumState.get() == 1920 && this.cursor == 0) {
                        GameContext.startGame("revive_premium");
                    } else if (getStep(this.cursor) == 3 && GameContext.currentDay == this.dayIndexGift) {
                        GameContext.startGame("revive_notify_gift_01");
                    } else if (getStep(this.cursor) == 2 && GameContext.currentDay == this.dayIndexOne) {
                        GameContext.startGame("revive_notify_day1");
                    } else if (getStep(this.cursor) == 1 && GameState.daysCount.isOne()) {
                        GameContext.startGame("revive_day0");
                    } else {
                        GameContext.startGame("revive_daily");
                    }
                    GameContext.limitFrames = false;
                    GameAssets.endSoundSuppression();
                    this.phase = 2;
                    // On stage 0 the first two revives are free: they advance neither reviveTimer
                    // nor cursor.
                    if (GameState.stage.isZero() && this.freeReviveCount <= 1) {
                        this.freeReviveCount++;
                    } else {
                        this.reviveTimer.increment();
                        this.cursor++;
                    }
                    this.isReady = false;
                    this.consumed = false;
                    this.inputReady = false;
                }
            } else if (currentPhase == 6) {
                // The second-chance window is 9 seconds minus one per attempt, dropping to 4.25
                // once it would go under 5. For example 0 attempts gives 9, 4 gives 5, 5 gives
                // 4.25.
                float newTimeA = 9.0f - ((float) this.attemptCount);
                if (newTimeA < 5.0f) {
                    newTimeA = 4.25f;
                }
                // Times out only when coins cannot cover the cost. With enough coins the offer
                // waits for input.
                if (GameState.coins.get() < this.bounceTimer.get() && newTimeA - this.countdown < 0.0f) {
                    this.phase = 7;
                    this.startTime = GameState.score.get();
                    updateTimers();
                    GameState.score.set(-6L);
                    GameState.score.add(6L);
                    GameState.save();
                } else if (!this.consumed && this.inputReady) {
                    this.consumed = false;
                    this.inputReady = false;
                    this.pendingAction.set(0);
                    GameContext.reportLevel(0);
                }
            } else if (currentPhase == 7) {
                this.borderStyle.update(deltaTime);
                if (!this.consumed && this.inputReady) {
                    GameState.winStreak.get();
                    GameState.lostStreak.get();
                    GameState.winLostFactor.get();
                    // Objects below preservedCount survive a restart. Index 0 must hold the Ball,
                    // and every later object a StepObject.
                    StairLevel.stairBaseIndex = StairLevel.preservedCount;
                    StairLevel.stairOffset = 0;
                    ArrayList<GameBase> objects = StairLevel.objects;
                    int objectCount = objects.size();
                    for (int i3 = StairLevel.preservedCount; i3 < objectCount; i3++) {
                        ((SwingSegment) objects.get(i3)).resetStep();
                    }
                    ((Ball) objects.get(0)).resetBall();
                    ArrayList<GameBase> extraObjects = StairLevel.extraObjects;
                    int extraCount = extraObjects.size();
                    for (int i4 = 0; i4 < extraCount; i4++) {
                        ((ModelSprite) extraObjects.get(i4)).getClass();
                    }
                    GameState.score.set(-6L);
                    GameState.score.add(6L);
                    GameState.save();
                    GameContext.startGame("restart");
                    GameContext.limitFrames = false;
                    GameAssets.endSoundSuppression();
                    this.phase = 2;
                    this.isReady = false;
                    this.adVisible = false;
                    this.borderStyle.reset();
                    this.bounceAnim.restart(2);
                    this.consumed = false;
                    this.inputReady = false;
                    this.animTime = 0.0f;
                    // adIndex cycles through 0..4. On Android the value 1 is skipped, giving 0, 2,
                    // 3, 4, 0.
                    this.adIndex++;
                    if (GameContext.isAndroid() && this.adIndex == 1) {
                        this.adIndex = 2;
                    }
                    if (this.adIndex >= 5) {
                        this.adIndex = 0;
                    }
                    tryOfferReward();
                }
            } else if (currentPhase == 8) {
                if (!this.endParticles.suppressInitialSpawn) {
                    this.endParticles.update(deltaTime);
                }
                // Moves on once the burst has no live particles. Stats divide by animTime, which
                // counts the whole run and must be above 0.
                if (this.endParticles.suppressInitialSpawn || this.endParticles.getActiveCount() == 0) {
                    this.phase = 9;
                    this.inputReady = false;
                    this.endParticles.reset();
                    this.endParticles.suppressInitialSpawn = true;
                    GameState.blocksPerSecStat.addValue(((float) this.fired) / this.animTime);
                    GameState.levelsPerSecStat.addValue(1.0f / this.animTime);
                    this.animTime = 0.0f;
                    this.fired = 0;
                    this.bonusPanel.reset();
                    int lastLevel = GameState.stage.get();
                    if (!adsEnabled && lastLevel >= 2 && GameContext.isAdReady()) {
                        isRestarting = true;
                    }
                    boolean missionCompleted = false;
                    int fallbackMission = -1;
                    float bestProgress = 0.0f;
                    float fallbackProgress = 0.0f;
                    if (GameState.missions != null) {
                        // SaveData.missions needs at least skinCount entries. A completed mission
                        // grants its skin bit.
                        for (int i5 = 0; i5 < GameState.skinCount; i5++) {
                            UnitSlot mission = GameState.missions[i5];
                            if (mission != null) {
                                if (mission.update(false)) {
                                    GameContext.reportSkinReady(i5);
                                    GameState.skinsOwned.orBits(1 << i5);
                                    hasSecondChance = true;
                                    activeUpgradeMask |= 1 << i5;
                                    swipeOffset = 0.0f;
                                    cameraSpeed = 0.0f;
                                    GameState.needsSave = true;
                                    GameState.saveInProgress = true;
                                    missionCompleted = true;
                                }
                                // Once any mission has completed in this pass, progress is no
                                // longer tracked for later missions.
                                if (!hasSecondChance) {
                                    float progress = ((float) GameState.missions[i5].progress.get()) / GameState.missions[i5].goal.get();
                                    int mode = GameState.missions[i5].mode;
                                    // Modes 2 and 4 are preferred for the progress bar. Other
                                    // modes count only when neither of those has progress.
                                    if (mode != 2 && mode != 4) {
                                        if (progress < 1.0f && fallbackProgress < progress) {
                                            fallbackMission = i5;
                                            fallbackProgress = progress;
                                        }
                                    } else if (progress < 1.0f && bestProgress < progress) {
                                        bestIndex = i5;
                                        bestProgress = progress;
                                    }
                                }
                            }
                        }
                    }
                    if (hasSecondChance && GameState.soundOn && GameAssets.dingSound != null) {
                        GameAssets.dingSound.play(1.5f, 1.0f, 0.0f);
                    }
                    if (bestIndex < 0 && fallbackMission >= 0) {
                        bestIndex = fallbackMission;
                        bestProgress = fallbackProgress;
                    }
                    // The bar animates only when best progress rose by about 5 points or more. For
                    // example 0.30 to 0.35 animates, 0.30 to 0.34 does not.
                    if (!missionCompleted && bestProgress < 1.0f && swipeOffset + 0.0499f <= bestProgress) {
                        swipeOffset = bestProgress;
                        adShown = true;
                    }
                    OrthographicCamera orthographicCamera = GameContext.orthoCamera;
                }
            } else if (currentPhase == 9) {
                this.borderStyle.update(deltaTime);
                if (this.hasSecondChance) {
                    this.bounceAnim.update(deltaTime);
                }
                if (this.adShown) {
                    float previousSpeed = this.cameraSpeed;
                    float targetSpeed = this.swipeOffset;
                    if (previousSpeed < targetSpeed) {
                        int previousPercent = (int) (previousSpeed * 100.0f);
                        // The bar fills at twice the remaining gap per second, at least 0.05 per
                        // second, and is clamped at the target. A tick sounds for each whole
                        // percent passed, except when a skin was unlocked.
                        float step = (targetSpeed - previousSpeed) * 2.0f;
                        this.cameraSpeed = deltaTime * (step < 0.05f ? 0.05f : step) + previousSpeed;
                        if (this.cameraSpeed > targetSpeed) {
                            this.cameraSpeed = targetSpeed;
                        }
                        if (!this.hasSecondChance && ((int) (this.cameraSpeed * 100.0f)) - previousPercent > 0 && GameState.soundOn && GameAssets.tickSound != null) {
                            GameAssets.tickSound.play(0.85f, 2.0f, 0.0f);
                        }
                    }
                }
                if (this.inputReady && !this.consumed) {
                    if (this.audioController.isIdle()) {
                        generateWave();
                    }
                    GameState.stage.get();
                    boolean screenChanged;
                    // An unlock or a pending restart offer opens the unlock effects (state 11).
                    // previousState 1 records where to return.
                    if (this.hasSecondChance || this.isRestarting) {
                        this.previousState = 1;
                        this.screenState = 11;
                        this.extraCost = 1;
                        if (this.areaPanelAlt.y < GameContext.adCounter) {
                            GameContext.handleAdResult(false);
                        }
                        this.lastRandomSlot = GameState.skinIndex.get();
                        this.hasSecondChance = false;
                        this.adShown = false;
                        this.isRestarting = false;
                        this.adsEnabled = true;
                        if (this.currentStage < 0) {
                            this.currentStage = this.lastRandomSlot;
                        }
                        if (effectLayers != null) {
                            for (Effect effect : effectLayers) {
                                effect.start();
                            }
                        }
                        screenChanged = true;
                    } else {
                        this.screenState = 1;
                        screenChanged = false;
                    }
                    this.phase = 0;
                    this.inputReady = false;
                    this.adVisible = false;
                    this.borderStyle.reset();
                    this.bounceAnim.restart(2);
                    this.adShown = false;
                    this.adIndex++;
                    if (GameContext.isAndroid() && this.adIndex == 1) {
                        this.adIndex = 2;
                    }
                    if (this.adIndex >= 5) {
                        this.adIndex = 0;
                    }
                    // The rating countdown advances only when no other screen was opened this tap;
                    // at 0 it opens state 8 and mutes sounds.
                    if (!GameState.likeRated && !screenChanged) {
                        if (GameState.likeInterval > 0) {
                            GameState.likeInterval--;
                        } else {
                            this.screenState = 8;
                            GameAssets.beginSoundSuppression();
                            screenChanged = true;
                        }
                    }
                    if (!screenChanged && GameContext.rewardsEnabled) {
                        tryOfferReward();
                    }
                }
            } else if (this.inputReady) {
                this.phase = 2;
                this.blinkFrame++;
            } else {
                this.phase = 1;
            }
            // The game scene always reports true; other states return false unless noted.
            return true;
        }
        if (state == 2) {
            // Loads assets with a 1 ms budget per frame; the rest of this block runs once loading
            // is complete.
            if (GameAssets.assetManager.update(1)) {
                StairLevel.releaseResources();
                updateGradient();
                if (this.gradientTheme != null) {
                    float pastY = this.gravity;
                    // Particles are shifted by the same amount as the emitter, so the gradient's
                    // layout is kept when it snaps to the new height.
                    float diff = pastY - this.gradientTheme.position.y;
                    this.gradientTheme.position.y = pastY;
                    for (int i6 = 0; i6 < this.gradientTheme.particles.length; i6++) {
                        this.gradientTheme.particles[i6].position.y += diff;
                    }
                }
                // Seven one-second steps pre-warm the gradient so it appears already populated.
                this.gradientTheme.update(1.0f);
                this.gradientTheme.update(1.0f);
                this.gradientTheme.update(1.0f);
                this.gradientTheme.update(1.0f);
                this.gradientTheme.update(1.0f);
                this.gradientTheme.update(1.0f);
                this.gradientTheme.update(1.0f);
                backgroundTexture = null;
                // nextInt(7) yields only 0..6, so every case sets a texture.
                switch (DrawUtils.random.nextInt(7)) {
                    case 0:
                        backgroundTexture = GameAssets.particle04Texture;
                        break;
                    case 1:
                        backgroundTexture = GameAssets.particle05Texture;
                        break;
                    case 2:
                        backgroundTexture = GameAssets.particle06Texture;
                        break;
                    case 3:
                        backgroundTexture = GameAssets.particle07Texture;
                        break;
                    case 4:
                        backgroundTexture = GameAssets.particle08Texture;
                        break;
                    case 5:
                        backgroundTexture = GameAssets.particle09Texture;
                        break;
                    case 6:
                        backgroundTexture = GameAssets.particle10Texture;
                        break;
                    default:
                        backgroundTexture = GameAssets.particle07Texture;
                        break;
                }
                if (effectLayers != null) {
                    // effectLayers must have at least skinCount entries; only finished layers are
                    // reset.
                    for (int i7 = 0; i7 < GameState.skinCount; i7++) {
                        if (effectLayers[i7] != null && effectLayers[i7].isFinished()) {
                            effectLayers[i7].reset();
                        }
                    }
                }
                System.currentTimeMillis();
                OrthographicCamera orthographicCamera3 = GameContext.orthoCamera;
                this.countdown = 0.0f;
                this.screenState = 5;
                GameContext.limitFrames = false;
            }
        } else if (state == 1) {
            // The first pass creates the ball; later passes rebuild the level and reset the
            // existing ball.
            this.hud.reset();
            if (this.ball != null) {
                GameContext.startGame("next");
                StairLevel.startLevel(true);
                this.ball.resetBall();
            } else {
                GameContext.startGame("new");
                this.ball = StairLevel.startLevel(false);
            }
            StairLevel.resetCamera();
            StairLevel.afterburnActive = false;
            StairLevel.afterburnLevel = 0.0f;
            if (GameState.soundOn && GameAssets.fireSound != null) {
                GameAssets.fireSound.stop();
            }
            this.lastTimeA = (long) GameState.stage.get();
            layoutText();
            this.flags.set(47);
            this.cursor = 0;
            // Starts at 21 and drops by one for each bonus source below. Each drop allows one
            // revive, since phase 4 revives only below 21. For example premium plus the gift day
            // gives 19, so two revives.
            this.reviveTimer.set(21);
            // Next free slot in pendingStages. At most two sources write before the last one, so
            // the index stays within the three slots.
            int step = 0;
            if (GameContext.premiumState.get() == 1920) {
                this.reviveTimer.decrement();
                this.pendingStages[0] = 0;
                step = 0 + 1;
            }
            if (GameContext.currentDay == this.dayIndexGift) {
                this.reviveTimer.decrement();
                this.pendingStages[step] = 3;
                step++;
            }
            if (GameState.daysCount.isOne() || GameState.daysInRow.isAboveOne() || GameContext.currentDay == this.dayIndexOne) {
                this.reviveTimer.decrement();
                // Stores 1 when daysCount is one, otherwise 2.
                this.pendingStages[step] = GameState.daysCount.isOne() ^ true ? 2 : 1;
            }
            this.screenState = 2;
        } else if (state == 11) {
            if (effectLayers != null) {
                for (int i8 = 0; i8 < GameState.skinCount; i8++) {
                    if (effectLayers[i8] != null) {
                        effectLayers[i8].update(deltaTime);
                    }
                }
            }
            return true;
        } else if (state == 3) {
            // State 3 lasts 0.85 s of countdown. State 4 then waits 1850 ms of wall-clock time.
            if (countdown > 0.85f) {
                countdown = 0.0f;
                this.screenState = 4;
                this.stateEnteredAt = System.currentTimeMillis();
                GameContext.checkAdTimeout();
            }
        } else if (state == 4) {
            if (System.currentTimeMillis() - this.stateEnteredAt > 1850) {
                // Returns to the state saved before entering and clears the saved value.
                this.screenState = this.previousState;
                this.previousState = 0;
            }
        } else if (state == 10) {
            cameraOffset -= deltaTime;
        } else if (state == 0) {
            // State 0 moves straight to state 1 with a fresh countdown.
            countdown = 0.0f;
            screenState = 1;
        }
        return false;
    }
}

/*
 * Runs one libGDX screen for a ball game in which holding a press smashes the ball down through
 * swinging stair segments, along with its menus, ad pages, skin shop and gift round. The
 * constructor lays out rectangles in a 1200 by 1920 space and registers an input processor. Its
 * touchDown marks a press as consumed when it lands on a live button, its touchUp performs that
 * button's action, and taps on empty space leave inputReady set for update. update advances
 * screenState (1 builds a level, 2 loads assets, 5 plays) and, within state 5, a phase machine for
 * play, fail, revive, second chance, restart and results. render draws whichever state is current.
 */
package com.vellelia.game10;

import app.text.BaseScreen;
import app.text.HslColor;
import app.text.ProgressRing;
import app.text.IntListener;
import app.text.LocalizedStrings;
import app.text.PointSpriteBatch;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import util.MathUtil;

/**
 * Single screen holding cross-promotion data, camera, game state, input, colours and layout. Every
 * rectangle is null until assigned in the constructor.
 * <p>
 * The constructor builds the camera, colour palette, layout rectangles, particle emitters and
 * the touch handling that drives the menu states. layoutText caches text positions and sizes in
 * fields, drawFrames paints the round buttons, and drawParticles packs ball, segment, background
 * and end particles into the point batch. The screen picks timed missions, tunes difficulty after
 * each round, offers reward and promo ads, and unlocks skins from posted actions. render draws
 * each of the game's screens; screen 5 is the game itself.
 */
public final class GameScreen extends BaseScreen
{

    /**
     * Picked at random from seven particle textures each time a level finishes loading in update
     * state 2. drawParticles packs the background emitter's points with this texture only when it
     * is non-null, so no background particles are drawn before the first load completes. Being
     * static, it is shared by every GameScreen instance.
     */
    private static Texture backgroundTexture;
    /**
     * Indexed by skin number, up to GameState.skinCount; null entries are skipped when drawing.
     */
    private static SkinPreview[] effectLayers;

    // ================== CROSS-PROMOTION ==================
    /**
     * gameTitles, the six tagline arrays, androidStoreUrls and storeUrls are parallel: entry i of
     * each describes the same promoted item, and the last entry is the website. Keep all of them
     * the same length and order.
     */
    private static final String[] gameTitles = {
            "Hit Ball 2020",
            "Rise On Top",
            "Tank Combat : Iron Forces Battlezone",
            "Gunner : Space Defender",
            "www.mygames.example"
    };

    /**
     * render chooses one tagline array by GameState.language, 0 through 5 in the order these
     * arrays are declared, and indexes it with adIndex. This happens both on the bottom promo
     * strip and on the full-page promo of state 10.
     */
    private static final String[] taglinesEnglish = {
            "Hey look! Here's another fun game",
            "Hey look! Here's another fun game",
            "Hey look! Here's another fun game",
            "Hey look! Here's another fun game",
            "The home of all my games"
    };

    private static final String[] taglinesRussian = {
            "Смотри! Еще одна залипательная игра",
            "Смотри! Еще одна увлекательная игра",
            "Смотри! Еще одна интересная игра",
            "Смотри! Еще одна интересная игра",
            "Вот тут все мои игры"
    };

    private static final String[] taglinesSpanish = {
            "¡Oye, mira! Aquí hay otro juego divertido",
            "¡Oye, mira! Aquí hay otro juego divertido",
            "¡Oye, mira! Aquí hay otro juego divertido",
            "¡Oye, mira! Aquí hay otro juego divertido",
            "El hogar de todos mis juegos"
    };

    private static final String[] taglinesPortuguese = {
            "Ei olha! Aqui está outro jogo divertido",
            "Ei olha! Aqui está outro jogo divertido",
            "Ei olha! Aqui está outro jogo divertido",
            "Ei olha! Aqui está outro jogo divertido",
            "A casa de todos os meus jogos"
    };

    private static final String[] taglinesFrench = {
            "Hé regarde! Voici un autre jeu amusant",
            "Hé regarde! Voici un autre jeu amusant",
            "Hé regarde! Voici un autre jeu amusant",
            "Hé regarde! Voici un autre jeu amusant",
            "La maison de tous mes jeux"
    };

    private static final String[] taglinesItalian = {
            "Ehi, guardate! Ecco un altro gioco divertente",
            "Ehi, guardate! Ecco un altro gioco divertente",
            "Ehi, guardate! Ecco un altro gioco divertente",
            "Ehi, guardate! Ecco un altro gioco divertente",
            "La casa di tutti i miei giochi"
    };

    /**
     * The first four use the Android market: scheme, so they open in the store app. The last is a
     * plain https link and opens in a browser.
     * House promo links, indexed by adIndex (0 to 4). Entries 0 to 3 already carry a query, so
     * openStoreLink appends with '&'. Entry 4 has none and gets '?'. Both arrays must keep five
     * entries in the same order.
     */
    private static final String[] androidStoreUrls = {
            "market://details?id=APP_ID_1",
            "market://details?id=APP_ID_2",
            "market://details?id=APP_ID_3",
            "market://details?id=APP_ID_4",
            "https://www.mygames.example"
    };

    /**
     * Used instead of androidStoreUrls on every platform other than Android. openStoreLink starts
     * the appended query with '?' for all five entries here, and only the campaign tag differs
     * between banner and full-page taps, and between the first four entries and the last.
     */
    private static final String[] storeUrls = {
            "https://itunes.apple.com/app/apple-store/idAPP_STORE_ID_1",
            "https://itunes.apple.com/app/apple-store/idAPP_STORE_ID_2",
            "https://itunes.apple.com/app/apple-store/idAPP_STORE_ID_3",
            "https://itunes.apple.com/app/apple-store/idAPP_STORE_ID_4",
            "https://www.mygames.example"
    };

    // ================== SHARED BUFFERS ==================
    private static final GlyphLayout glyphLayout = new GlyphLayout();
    /**
     * Scratch vector shared by all instances. update fills it with the rotated camera offset, and
     * drawParticles later overwrites it with particle positions, so its value means something only
     * inside the method that has just set it.
     */
    private static final Vector3 tmpVector = new Vector3();
    private static final Vector3 defaultUp;
    /**
     * Scratch colour for drawParticles. Trail points fade its alpha step by step and background
     * points scale it by the phase factor, so each particle copies its own colour into it first.
     */
    private static final Color tmpColor;

    /**
     * Seconds of phase 2 play in the current run. It times the twice-a-second blink of the
     * afterburn warning, is reported on fail and on completion, and divides the ring and level
     * counts in the phase 8 statistics. It is zeroed on a restart from phase 7 and after those
     * statistics are stored.
     */
    private float animTime;
    /**
     * This field and the ones down to fontScaleY are caches written by layoutText and read by
     * render. They go stale when the language or the stage changes, which is why layoutText runs
     * again on a language toggle and at every level build.
     */
    private float counterTextY;
    private float lineSpacing;
    private float counterLeftX;
    private float counterRightX;
    private float panelTop;
    private float topBannerY;
    private float topBannerHeight;
    private float bottomTextY;
    private float bottomBannerY;
    private float bottomBannerHeight;
    /**
     * Seconds left before the promo page of state 10 can be closed. tryOfferReward sets it to 2,
     * and update subtracts frame time only while in state 10. render fills closeRing from it, and
     * touchDown counts a press on the menu button only once it is negative.
     */
    private float closeDelay;
    private float fontScaleX;
    private float fontScaleY;

    // ================== STATE ==================
    private int screenState = 1;
    /**
     * State to return to from the interstitial wait (states 3 and 4, through update or onShow) and
     * from the shop (through reloadLevel). Opening the shop from the results screen stores 1 here,
     * so leaving the shop builds the next level.
     */
    private int previousState = 0;
    /**
     * Chooses what the promo page and openStoreLink use. 0 means the built-in title, tagline and
     * store link at adIndex. 1 means a cross-promo slot and 2 a new-game slot, both taken from
     * adSlot. openStoreLink sets it back to 0 after following a slot.
     */
    private int adMode = 0;
    /**
     * Sub-state while screenState is 5. 0 and 1 wait for the first tap (1 shows the hint), 2 is
     * play and 3 is paused until a tap. 4 follows a fail, 5 offers a revive, 6 offers a second
     * chance for coins or an ad, and 7 is game over awaiting a restart tap. 8 plays the
     * level-complete burst and 9 shows results until a tap.
     */
    private int phase = 0;

    // ================== CAMERA ==================
    private float   cameraPitch = -19.692198f;
    private float   cameraYaw   = 8.9908905f;
    /**
     * Eye position relative to the look-at point, before rotation. The constructor scales it once
     * for the screen's aspect, so later changes to GameContext.scaleX do not move the camera.
     */
    private Vector3 cameraEyeOffset = new Vector3(0f, 2.2195065f, -1.1695696f);
    /**
     * Look-at point relative to the ball: update adds the ball's lowest y to its y each frame.
     * Shift with an arrow key moves it at 0.5 units per second.
     */
    private Vector3 cameraTarget = new Vector3(-0.01749875f, -0.3030064f, 0f);

    /**
     * Null until update state 1 builds the first level. The state 5 code, the booster listener and
     * the second-chance paths dereference it directly, so they rely on state 1 having run first.
     */
    private Ball ball = null;
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private BoardRenderer sceneRenderer = null;
    private PointSpriteBatch batch = null;

    // ================== GAME STATE ==================
    private boolean newBest = false;
    /**
     * Number of game overs reached without a second chance during this screen's lifetime. Each one
     * shortens the second-chance wait, which is computed in four places as 9 minus this count,
     * with anything under 5 replaced by 4.25. A count of 0 gives 9 seconds, 3 gives 6, 4 gives 5
     * and 5 gives 4.25.
     */
    private int     attemptCount = 0;
    /**
     * Score drawn under the progress bar. render copies GameState.score into it every frame except
     * in phase 7. Each path into phase 7 copies the score here before resetting it, so the
     * game-over screen still shows the run's result.
     */
    private long shownScore    = 0;
    /**
     * Stage number captured when the level is built. The level counters show it plus 1 and plus 2,
     * and phase 9 formats text 8 with it plus 1. The bottom promo strip is drawn and tappable only
     * while it is above 0.
     */
    private long lastTimeA    = 0;
    /**
     * The all-time best as it stood before updateTimers raised it. It is shown below text 10 when
     * the run set a new best.
     */
    private long previousBest     = 0;
    private SecureNumbers.SecureInt  flags     = new SecureNumbers.SecureInt(47);
    /**
     * Compared with GameContext.currentDay when labelling and reporting revives and when filling
     * pendingStages at level build.
     */
    private int     dayIndexOne   = 1;
    /**
     * Compared with GameContext.currentDay to choose text 63 at step 3.
     */
    private int     dayIndexGift  = 50;
    /**
     * Index into pendingStages through getStep. It starts each level at 0 and rises by one for
     * each revive that is not a free stage-0 revive, so each later revive reads the next reason in
     * the list.
     */
    private int     cursor     = 0;
    /**
     * Reasons a revive is offered, filled in update state 1 in a fixed order. 0 is written for the
     * ad-free case and 3 for the gift day. Then, when the day-one rule applies, 1 is written on
     * the first day and 2 otherwise. getStep treats any index past the end as 2.
     */
    private int[]   pendingStages = {0, 0, 0};
    /**
     * Revive budget. It is set to 21 at each level build and lowered by one for each pendingStages
     * entry written there. Phase 4 offers a revive while it is below 21 and the score is nonzero,
     * and each counted revive raises it by one. Example: an ad-free player on the gift day gets
     * 19, and so two revives.
     */
    private SecureNumbers.SecureInt     reviveTimer = new SecureNumbers.SecureInt(20);
    /**
     * Free revives used on stage 0. While the stage is 0 and this count is at most 1, a revive
     * increments it instead of reviveTimer and cursor, so the first two revives on stage 0 cost
     * nothing. Nothing in this class resets it.
     */
    private int     freeReviveCount  = 0;
    /**
     * Promo slot shown on the bottom strip and on the promo page. update takes a kind-1 banner
     * into it whenever PromoNotifier is available and the field is empty. tryOfferReward replaces
     * it, and openStoreLink clears it after following it.
     */
    private PromoNotifier.AdBanner adSlot = null;
    /**
     * Whether the menu column under the top-left button is shown. It starts true. The menu button
     * toggles it, and the first press of a run hides it without starting a smash.
     */
    private boolean menuShown = true;
    /**
     * Whether the purchase, sound and vibration buttons stacked over settingsButton are drawn and
     * tappable on the results screens. A restart or a continue closes them.
     */
    private boolean settingsShown = false;

    /**
     * Vertical offset of the background emitter below the ball's lowest y. The emitter is also
     * reset to this y after each level load.
     */
    private float gradientOffsetY = -3.35f;

    /**
     * Background emitter, drawn with backgroundTexture. updateGradient recolours it from the stair
     * palette, and update moves it along with the ball.
     */
    private ParticleEmitter gradientTheme = null;
    /**
     * Level-complete burst. Its suppressInitialSpawn flag doubles as an on/off switch: it is false
     * from the moment of completion until phase 8 ends, when update resets the emitter and sets
     * the flag back.
     */
    private ParticleEmitter endParticles = null;

    /**
     * Scale bounce of the 100 percent label after a skin unlock. It is updated only in phase 9
     * while skinUnlocked is set, and restarted when the run continues.
     */
    private DrawUtils.Bouncer  bounceAnim   = new DrawUtils.Bouncer(0f, 0.4f, 1.0f, 2);
    /**
     * Throb value used for the remove-ads button, the gift text, the tapping finger and the
     * warning icon on the results screens. It advances only in phases 7 and 9 and is reset when
     * either phase is left.
     */
    private DrawUtils.Bouncer  pulse  = new DrawUtils.Bouncer(0f, 10f, 25f, -1);

    // ================== INPUT ==================
    private ProgressRing reviveRing = null;
    /**
     * Gauge of StairLevel.afterburnLevel shown during play, tinted red while afterburn is active.
     */
    private ProgressRing afterburnRing = null;
    /**
     * Ring over the promo page's close button. It fills as closeDelay runs out.
     */
    private ProgressRing closeRing = null;

    /**
     * Whether the phase 9 panel animates progress towards a skin. It is set in phase 8 only when
     * progress rose enough, and cleared when the run continues or the shop opens.
     */
    private boolean skinProgressShown = false;
    /**
     * Index of the mission with the highest unfinished progress among modes 2 and 4, or -1. It is
     * written only in phase 8 and never set back to -1, so once found it keeps its value on later
     * levels, and the fallback there no longer applies.
     */
    private int     bestMission = -1;
    /**
     * Progress value currently displayed, from 0 to 1. Phase 9 eases it towards skinProgress.
     */
    private float   shownSkinProgress = 0f;
    /**
     * Target of the phase 9 progress animation, taken from the best mission's progress share.
     */
    private float   skinProgress = 0f;
    /**
     * Skin highlighted in the shop. It stays -1 until the shop first opens, where it becomes the
     * equipped skin. Taps on grid cells move it, and the unlock button and mission text follow it.
     */
    private int     selectedSkin = -1;
    /**
     * One bit per skin that a mission unlocked and that has not been equipped yet. The shop draws
     * a warning icon on those cells, and equipping a skin clears its bit.
     */
    private int     newSkinMask = 0;
    /**
     * Set in phase 8 when a mission completes. The next continue tap then opens the shop instead
     * of building the next level, and phase 9 shows the 100 percent panel.
     */
    private boolean skinUnlocked = false;
    /**
     * Set in phase 8 when the shop has never been visited, the stage is at least 2 and an ad is
     * ready. Like skinUnlocked, it routes the next continue to the shop and shows the warning
     * icon.
     */
    private boolean shopHint = false;
    /**
     * Read once per instance, at construction. A later change to GameState.runCount does
     * not reach an existing screen.
     */
    private boolean shopVisited = GameState.runCount > 0;
    /**
     * Request that onSecondChance will fulfil, read and cleared there in one getAndSet. 0 is a
     * second chance requested in phase 6, 1 a random skin from the shop's reward button, and 2 the
     * gift round's counting after a gift tap.
     */
    private AtomicInteger pendingAction = new AtomicInteger(0);
    /**
     * Equipped skin at the moment the shop opened. reloadLevel reloads the ball model only if the
     * equipped skin differs from it on leaving.
     */
    private int     loadedSkin = 0;
    /**
     * Set while pointer 3 is down, so that one press toggles showFps only once.
     */
    private boolean rightButtonDown = false;
    /**
     * Set by touchDown for a press that no ad banner swallowed and that missed the play-screen
     * buttons, and cleared by touchUp. Because it stays true for as long as the press is held,
     * update reads it as a finger being down: a smash lasts exactly while it is set.
     */
    private boolean inputReady = false;
    private boolean showFps = false;
    /**
     * Set by touchDown when the press landed on a live button. touchUp acts only when it is set.
     * update ignores inputReady while it is set, so a button press is not also read as a continue,
     * revive or restart tap.
     */
    private boolean consumed = false;
    /**
     * Input processor added to GameContext.screenManager in the constructor and removed in
     * dispose.
     */
    private com.badlogic.gdx.InputProcessor inputHandler = null;
    /**
     * Wall-clock milliseconds at which state 4 began. State 4 ends 1850 ms later unless onShow
     * ends it first.
     */
    private long stateEnteredAt = 0;
    /**
     * Which path opened the shop: 0 from the menu button, 1 from the results screen. The reward
     * button is purple for 0 and green for 1, and its tap reports extraCost + 10.
     */
    private int     extraCost = 0;

    /**
     * Coin price of a second chance, recomputed by adjustDifficulty from the balance. It decides
     * whether phase 4 can move to phase 6 without a ready ad and whether the coin row is drawn.
     */
    private SecureNumbers.SecureInt          revivePrice = new SecureNumbers.SecureInt(-3);
    /**
     * Counts the one allowed lowering of revivePrice after the gift round on a first run.
     */
    private int     priceAdjustCount = 0;
    /**
     * Rings broken in the current run, counted by StairLevel.breakListener. Phase 8 divides it by
     * animTime for the per-second statistic and then zeroes it.
     */
    private int     fired = 0;
    /**
     * Built-in promo shown on the strip and on the promo page, 0 to 4, indexing gameTitles and the
     * link and tagline arrays. On Android it never rests on 1, because every advance turns 1 into
     * 2.
     */
    private int     adIndex = 0;
    /**
     * Counts taps that start play from phases 0 and 1. While it is under 6 the start hint
     * alternates between text 0 for even counts and text 93 for odd ones. From 6 on, text 0 stays.
     */
    private int blinkFrame = 0;

    // ================== COLORS ==================
    private Color        shadowColor = new Color(0f, 0f, 0f, 0.8f);
    /**
     * These start as real Color objects and can be filled in place. The colour fields from
     * colorOrange on are given their values here.
     */
    private Color        colorBallLight = new Color();
    private Color        colorBallDark = new Color();
    /**
     * Base colour of colorBallLight and colorBallDark, derived in the constructor, and of the
     * gradient laid over the scene in phases 5, 6, 7 and 9.
     */
    private Color        accentTeal = new Color(0.24313726f, 0.62352943f, 0.6117647f, 0.98f);
    private Color        accentRed = new Color(0.7647059f, 0.15294118f, 0.20392157f, 0.98f);
    private Color colorOrange = new Color(0.9254902F, 0.30980393F, 0.16078432F, 0.98F);
    private Color colorGreen = new Color(0.0F, 0.7529412F, 0.0F, 0.98F);
    private Color colorPink = new Color(0.8117647F, 0.23529412F, 0.44313726F, 0.85F);
    private Color colorBlack = new Color(0.0F, 0.0F, 0.0F, 0.85F);
    /**
     * Full-screen fill of the about page (state 7). backdropColorB fills the remove-ads dialog
     * (state 6).
     */
    private Color backdropColorA = new Color(0.15555556F, 0.45777777F, 0.30588236F, 1.0F);
    private Color backdropColorB = new Color(0.2509804F, 0.32156864F, 0.4509804F, 1.0F);
    /**
     * Source of colorBallLightAlt and colorBallDarkAlt, and the lower corners of the rating
     * screens' gradient.
     */
    private Color bgColorA = new Color(0.78039217F, 0.25882354F, 0.30980393F, 0.85F);
    /**
     * Background of the skin shop.
     */
    private Color bgColorGrid = new Color(0.93333334F, 0.98039216F, 1.0F, 1.0F);
    private Color colorBallLightAlt = new Color();
    private Color colorBallDarkAlt = new Color();
    private Color colorShadow = new Color(0.0F, 0.0F, 0.0F, 0.25F);
    private Color colorWhite = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color colorWhiteAlt = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color colorWhiteSoft = new Color(1.0F, 1.0F, 1.0F, 0.8F);
    private Color colorBottom = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color colorAccent = new Color(1.0F, 1.0F, 1.0F, 0.9F);
    private Color colorYellowPale = new Color(1.0F, 1.0F, 0.6F, 1.0F);
    private Color colorWhiteMid = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color colorYellow = new Color(1.0F, 1.0F, 0.0F, 1.0F);
    private Color colorWhiteTint = new Color(1.0F, 1.0F, 1.0F, 0.9F);
    private Color colorYellowTint = new Color(1.0F, 1.0F, 0.6F, 0.9F);
    private Color colorWhiteLight = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color colorGoldPale = new Color(0.95F, 0.95F, 0.55F, 1.0F);
    private Color colorWhiteClear = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color colorRoseWhite = new Color(0.95F, 0.9F, 0.9F, 1.0F);
    private Color colorGreyWhite = new Color(0.95F, 0.95F, 0.95F, 1.0F);
    private Color colorWhiteTop = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color colorWhiteNear = new Color(1.0F, 1.0F, 1.0F, 0.95F);
    private Color colorWhiteEdge = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color colorWhiteHalf = new Color(1.0F, 1.0F, 1.0F, 0.95F);
    private Color colorWhiteFull = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color colorWhiteBase = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color colorBlackSoft = new Color(0.0F, 0.0F, 0.0F, 0.8F);
    private Color colorBlackShade = new Color(0.0F, 0.0F, 0.0F, 0.8F);
    private Color colorYellowBright = new Color(0.9F, 0.9F, 0.0F, 1.0F);

    // ================== LAYOUT ==================
    private float topInset;
    /**
     * Left and right circles holding the current and next level numbers. The progress bar, the
     * score text and the StairLevel view offset are all placed from levelLeftIcon.
     */
    private Rectangle levelLeftIcon;
    private Rectangle levelRightIcon;
    /**
     * Bar between the level circles, filled in proportion to StairLevel.stairOffset over
     * totalStairs.
     */
    private Rectangle progressBar;
    /**
     * Anchor of the second-chance layout: the ring, the ad icon, the seconds and the percentage
     * are all offset from it.
     */
    private float titleY;
    /**
     * Baseline of the score under the bar. The best-score lines sit one and two lineSpacing steps
     * lower.
     */
    private float progressY;
    /**
     * Round remove-ads button of the results screens, drawn and tappable only while adFreeState is
     * not 1920.
     */
    private Rectangle noAdsButton;
    private Rectangle settingsButton;
    private Rectangle shareButton;
    private Rectangle aboutButton;
    private Rectangle purchaseButton;
    private Rectangle soundButton;
    private Rectangle vibrationButton;
    /**
     * Top-left button. It toggles the menu during play, closes the promo page and goes back from
     * the shop. The menu column is stacked below it.
     */
    private Rectangle menuButton;
    private Rectangle aboutMenuButton;
    private Rectangle purchaseMenuButton;
    private Rectangle soundMenuButton;
    private Rectangle languageButton;
    private Rectangle vibrationMenuButton;
    /**
     * Top-right button that opens the shop, drawn with the skins icon.
     */
    private Rectangle shopButton;
    /**
     * Coin display shared with giftScreen, so gift coins land in the same counter. It is also
     * drawn in the shop.
     */
    CoinCounterView coinCounter;
    private GiftScreen giftScreen;
    private MissionWidget missionWidget;
    private BoosterButton boosterButton;
    private Rectangle aboutLeftButton;
    private Rectangle aboutRightButton;
    private Rectangle dialogTopButton;
    private Rectangle dialogMiddleButton;
    private Rectangle dialogBottomButton;
    private Rectangle giftButton;
    /**
     * One cell per skin in a grid under the top buttons. effectLayers and the GameState skin
     * indexes use the same order.
     */
    private Rectangle[] skinSlots;
    /**
     * Rewarded-ad button below the skin grid. unlockButton sits 1.5 button heights lower and buys
     * the selected locked skin with coins.
     */
    private Rectangle rewardButton;
    private Rectangle unlockButton;
    /**
     * Seconds since it was last zeroed, advanced in every update. Phase 6 measures its wait with
     * it and state 3 its 0.85 second delay. pause can push it forward.
     */
    private float countdown;

    static {
        defaultUp = new Vector3();
        tmpColor = new Color();
    }


    /**
     * Builds the screen in dependency order: derived colours, camera, level layout and text
     * metrics, button rectangles, the widgets sharing coinCounter, the static StairLevel
     * listeners, rings, renderers, the skin grid and its previews, particle emitters, and last the
     * input processor. Rectangles adjusted by DrawUtils helpers must exist before those placed
     * from them, and layoutText needs levelLeftIcon, so the order cannot be shuffled freely.
     */
    GameScreen() {

        // lighter shades of the primary and red colours
        HslColor lightHsl = new HslColor();
        HslColor darkHsl = new HslColor();
        // Lightness is scaled in HSL so hue and saturation stay unchanged. colorBallLight is 1.5
        // times as light and colorBallDark 1.35 times. Both derived colours get alpha 1, whatever
        // the source alpha.
        lightHsl.setRgb(accentTeal.r, accentTeal.g, accentTeal.b);
        darkHsl.setRgb(accentTeal.r, accentTeal.g, accentTeal.b);
        lightHsl.rgbToHsl();
        darkHsl.rgbToHsl();
        lightHsl.lightness *= 1.5F;
        darkHsl.lightness *= 1.35F;
        lightHsl.hslToRgb();
        darkHsl.hslToRgb();
        colorBallLight.set(lightHsl.red, lightHsl.green, lightHsl.blue, 1.0F);
        colorBallDark.set(darkHsl.red, darkHsl.green, darkHsl.blue, 1.0F);

        // The same HSL scaling with smaller factors, 1.25 and 1.15, gives the pair used for the
        // rating screens' gradient, derived from bgColorA.
        lightHsl.setRgb(bgColorA.r, bgColorA.g, bgColorA.b);
        darkHsl.setRgb(bgColorA.r, bgColorA.g, bgColorA.b);
        lightHsl.rgbToHsl();
        darkHsl.rgbToHsl();
        lightHsl.lightness *= 1.25F;
        darkHsl.lightness *= 1.15F;
        lightHsl.hslToRgb();
        darkHsl.hslToRgb();
        colorBallLightAlt.set(lightHsl.red, lightHsl.green, lightHsl.blue, 1.0F);
        colorBallDarkAlt.set(darkHsl.red, darkHsl.green, darkHsl.blue, 1.0F);

        // The eye offset is pushed back as the screen's aspect moves away from 0.625 in either
        // direction. At 0.625, or when scaleX is not positive, the factor is 1.1. Otherwise it is
        // 1.1 plus the absolute value of 1 − scaleX / 0.625. Example: scaleX 0.5 gives 1 − 0.8 =
        // 0.2, so the offset is scaled by 1.3. scaleX 0.75 gives the same 1.3.
        float scaleX = GameContext.scaleX;
        if (scaleX != 0.625F && scaleX > 0.0F) {
            float scaleFactor = 1.0F - scaleX / 0.625F;
            if (scaleFactor < 0) {
                scaleFactor = -scaleFactor;
            }
            cameraEyeOffset.scl(scaleFactor + 1.1F);
        } else {
            cameraEyeOffset.scl(1.1F);
        }

        // On the first day, on the second day, or from the third day on, the matching GameContext
        // reset flag sets the ad wait timer to 0 when this screen is created.
        if ((GameState.getDaysCount() == 1 && GameContext.resetAtStartDay0) ||
                (GameState.getDaysCount() == 2 && GameContext.resetAtStartDay1) ||
                (GameState.getDaysCount() >= 3 && GameContext.resetAtStartDayX)) {
            GameContext.setAdWaitTimer(0.0F);
        }

        // Perspective camera for the 3D scene: 55 degree field of view, 1200 wide and 1920 ×
        // uiScale tall, with the eye at the scaled offset looking at cameraTarget and +Y up.
        // update repositions it every frame of state 5.
        PerspectiveCamera p3D = GameContext.perspectiveCamera;
        p3D.fieldOfView = 55.0F;
        p3D.viewportWidth = 1200.0F;
        p3D.viewportHeight = GameContext.uiScale * 1920.0F;
        p3D.near = 0.1F;
        p3D.far = 2000.0F;
        p3D.position.set(cameraEyeOffset);
        p3D.lookAt(cameraTarget);
        p3D.up.x = 0.0F;
        p3D.up.y = 1.0F;
        p3D.up.z = 0.0F;
        p3D.update();

        // Random built-in promo, 0 to 4. On Android 1 is replaced by 2, so there index 2 comes up
        // twice as often and index 1 never does.
        adIndex = DrawUtils.random.nextInt(5);
        if (GameContext.isAndroid() && adIndex == 1) {
            adIndex = 2;
        }

        topInset = 0 * 0.5F;
        // Level circles near the top of the 1920-high layout. scaleHeightCentered then adjusts
        // them for the screen, and everything below is positioned from the adjusted values.
        levelLeftIcon = new Rectangle(265.0F, 1760.0F - topInset, 115.0F, 115.0F);
        levelRightIcon = new Rectangle(820.0F, 1760.0F - topInset, 115.0F, 115.0F);
        DrawUtils.scaleHeightCentered(levelLeftIcon);
        DrawUtils.scaleHeightCentered(levelRightIcon);

        // The bar starts 105 to the right of the left circle and ends 10 units past the right
        // circle's left edge. Example with unscaled circles: x 370, width 820 − 265 − 95 = 460, y
        // 1760 + 57.5 − 20 = 1797.5.
        float leftX = levelLeftIcon.x;
        float rowY = levelLeftIcon.height * 0.5F + levelLeftIcon.y - 20.0F;
        progressBar = new Rectangle(105.0F + leftX, rowY, levelRightIcon.x - leftX - 95.0F, 40.0F);
        DrawUtils.scaleHeightCentered(progressBar);
        // Sets the starting revivePrice from the current coin balance.
        adjustDifficulty(0L);
        // titleY sits just above the vertical middle, at 960 plus 10 × scaleFactor.
        titleY = GameContext.scaleFactor * 10.0F + 960.0F;
        progressY = levelLeftIcon.y;
        layoutText();
        // Tells StairLevel where the top HUD begins, 40 below the level circles.
        StairLevel.setViewOffset(levelLeftIcon.y - 40.0F);

        // noAdsButton is centred on x 600. settingsButton is then parked at x −500, left of the 0
        // to 1200 layout, and purchaseButton, soundButton and vibrationButton take that x when
        // they are stacked above it.
        noAdsButton = new Rectangle(518.0F, 480.0F, 164.0F, 164.0F);
        settingsButton = new Rectangle(60.0F, noAdsButton.y - 250.0F, 147.59999F, 147.59999F);
        settingsButton.x = -500.0F;
        shareButton = new Rectangle(40.0F, noAdsButton.y - 170.0F, 131.2F, 131.2F);
        aboutButton = new Rectangle(1160.0F - shareButton.width, noAdsButton.y - 170.0F, 131.2F, 131.2F);
        purchaseButton = new Rectangle(settingsButton.x,
                settingsButton.y + settingsButton.height + 16.0F,
                settingsButton.width * 0.8F, settingsButton.height * 0.8F);

        // Narrows noAdsButton by uiScale around its centre. Example with uiScale 0.8: width 131.2
        // and x 518 + 82 − 65.6 = 534.4. Only the width changes; the height stays 164.
        float layoutScale = GameContext.uiScale;
        if (layoutScale != 1.0F) {
            float width = noAdsButton.width;
            float halfWidth = width * 0.5F;
            noAdsButton.x = noAdsButton.x + halfWidth - halfWidth * layoutScale;
            noAdsButton.width = width * layoutScale;
        }
        DrawUtils.scaleWidth(settingsButton);

        // Narrows aboutButton by uiScale while keeping its right edge at 1160. Example with
        // uiScale 0.8: the width goes from 131.2 to 104.96, and x moves from 1028.8 to 1055.04.
        layoutScale = GameContext.uiScale;
        if (layoutScale != 1.0F) {
            float width = aboutButton.width;
            aboutButton.x = aboutButton.x + width - (aboutButton.width = width * layoutScale);
        }
        DrawUtils.scaleWidth(shareButton);
        DrawUtils.scaleWidth(purchaseButton);

        // Sound and then vibration are stacked upward above purchaseButton with 16-unit gaps, each
        // at the purchase button's size.
        soundButton = new Rectangle(purchaseButton.x, purchaseButton.y + purchaseButton.height + 16.0F,
                purchaseButton.width, purchaseButton.height);
        vibrationButton = new Rectangle(soundButton.x, soundButton.y + soundButton.height + 16.0F,
                purchaseButton.width, purchaseButton.height);

        // Top-left corner button. Its scaled size sets the menu column, closeRing and the top of
        // the skin grid.
        menuButton = new Rectangle(20.0F, 1776.0F, 108.0F, 108.0F);
        DrawUtils.scaleWidth(menuButton);

        // Menu column: each button is 85 percent of menuButton, centred under it and stacked
        // downward with 16-unit gaps. Example unscaled: width 91.8, x 20 + 54 − 45.9 = 28.1, y
        // 1776 − 16 − 91.8 = 1668.2.
        aboutMenuButton = new Rectangle(menuButton.x, menuButton.y - menuButton.height,
                menuButton.width * 0.85F, menuButton.height * 0.85F);
        aboutMenuButton.x = menuButton.width * 0.5F + menuButton.x - aboutMenuButton.width * 0.5F;
        aboutMenuButton.y = menuButton.y - 16.0F - aboutMenuButton.height;

        purchaseMenuButton = new Rectangle(aboutMenuButton.x,
                aboutMenuButton.y - aboutMenuButton.height - 16.0F, aboutMenuButton.width, aboutMenuButton.height);
        soundMenuButton = new Rectangle(purchaseMenuButton.x,
                purchaseMenuButton.y - purchaseMenuButton.height - 16.0F, purchaseMenuButton.width, purchaseMenuButton.height);

        if (GameContext.launchMode != 0) {
            languageButton = new Rectangle(soundMenuButton.x,
                    soundMenuButton.y - soundMenuButton.height - 16.0F, soundMenuButton.width, soundMenuButton.height);
            vibrationMenuButton = new Rectangle(languageButton.x,
                    languageButton.y - languageButton.height - 16.0F, languageButton.width, languageButton.height);
        } else {
            // Without an extra mode the language button is parked off the layout at 1 by 1, and
            // vibration takes its slot. The touch code also checks launchMode before testing it.
            languageButton = new Rectangle(-500.0F, -500.0F, 1.0F, 1.0F);
            vibrationMenuButton = new Rectangle(soundMenuButton.x,
                    soundMenuButton.y - soundMenuButton.height - 16.0F, soundMenuButton.width, soundMenuButton.height);
        }

        // Top-right button. Its width is scaled by uiScale while its right edge stays at 1180.
        shopButton = new Rectangle(1072.0F, 1776.0F, 108.0F, 108.0F);
        layoutScale = GameContext.uiScale;
        if (layoutScale != 1.0F) {
            float x = shopButton.x;
            float width = shopButton.width;
            float scaledWidth = width * layoutScale;
            shopButton.width = scaledWidth;
            shopButton.x = x + width - scaledWidth;
        }

        // Coin display placed 50 below the shop button. giftScreen is attached to it so gift coins
        // land in the same counter.
        coinCounter = new CoinCounterView();
        coinCounter.setup(shopButton.y - 50.0F, colorShadow, colorWhite);

        giftScreen = new GiftScreen();
        giftScreen.attach(coinCounter);
        giftScreen.setColors(accentTeal, colorShadow, colorYellowBright, colorWhite, colorOrange);

        // generateWave sets the first mission before attach gives the widget its y position and
        // the reward listener.
        missionWidget = new MissionWidget();
        generateWave();
        missionWidget.attach(coinCounter.baseY, new MissionListener(this));

        // These listeners are static fields of StairLevel, so only the most recent GameScreen
        // receives them. breakListener counts rings and advances rule 0, bonusListener forwards its value to
        // rule 2, and afterburnListener counts fire balls and advances rule 3.
        StairLevel.breakListener = new IntListener() {
            @Override
            public final void onValue(int value) {
                GameScreen.this.fired++;
                GameScreen.this.missionWidget.advanceRule0();
            }
        };

        StairLevel.bonusListener = new IntListener() {
            @Override
            public final void onValue(int value) {
                GameScreen.this.missionWidget.advanceRule2(value);
            }
        };

        StairLevel.afterburnListener = new IntListener() {
            @Override
            public final void onValue(int value) {
                GameState.fireBallCount++;
                GameScreen.this.missionWidget.advanceRule3();
            }
        };

        // Booster purchase callback: passes the price to coinCounter.addCoins with 0.95 as its
        // first argument and starts the ball's flash sequence.
        boosterButton = new BoosterButton();
        boosterButton.setListener(new IntListener() {
            @Override
            public final void onValue(int price) {
                GameScreen.this.coinCounter.addCoins(0.95F, price);
                GameScreen.this.ball.beginFlashSequence();
            }
        });

        // On narrow screens (scaleX under 0.6) the two social buttons sit near the bottom centre;
        // otherwise they sit at the bottom right.
        if (GameContext.scaleX < 0.6F) {
            aboutLeftButton = new Rectangle(412.0F, 60.0F, 128.0F, 128.0F);
            aboutRightButton = new Rectangle(670.0F, 60.0F, 128.0F, 128.0F);
        } else {
            aboutLeftButton = new Rectangle(894.0F, 40.0F, 128.0F, 128.0F);
            aboutRightButton = new Rectangle(1047.0F, 40.0F, 128.0F, 128.0F);
        }

        // Three full-width rows 200 apart. They are reused by the dialogs of states 6 to 9 and by
        // the second-chance offer of phase 6.
        dialogTopButton = new Rectangle(50.0F, 910.0F, 1100.0F, 130.0F);
        dialogMiddleButton = new Rectangle(50.0F, 710.0F, 1100.0F, 130.0F);
        dialogBottomButton = new Rectangle(50.0F, 510.0F, 1100.0F, 130.0F);

        DrawUtils.scaleHeightCentered(aboutLeftButton);
        DrawUtils.scaleHeightCentered(aboutRightButton);
        DrawUtils.scaleHeightCentered(dialogTopButton);
        DrawUtils.scaleHeightCentered(dialogMiddleButton);
        DrawUtils.scaleHeightCentered(dialogBottomButton);

        // Full-width gift row of phase 9.
        giftButton = new Rectangle(5.0F, 800.0F, 1190.0F, 130.0F);

        // The revive ring is started for the phase 6 countdown. The afterburn and close rings are
        // started and finished at once, and render drives them later through setValue.
        reviveRing = new ProgressRing(GameAssets.whiteCircleOutlinedRegion, 600.0F, 1050.0F, 200.0F, 200.0F);
        reviveRing.setPhase(0.0F);
        reviveRing.start();

        // The same values that update state 1 writes at every level build.
        flags.set(47);
        cursor = 0;
        reviveTimer.set(21);

        afterburnRing = new ProgressRing(GameAssets.whiteCircleOutlinedRegion, 600.0F, 960.0F, 100.0F, 100.0F);
        afterburnRing.setPhase(0.0F);
        afterburnRing.start();
        afterburnRing.finish();

        closeRing = new ProgressRing(GameAssets.whiteCircleOutlinedRegion,
                menuButton.width * 0.5F + menuButton.x, menuButton.height * 0.5F + menuButton.y,
                menuButton.width, menuButton.width);
        closeRing.setPhase(0.0F);
        closeRing.start();
        closeRing.finish();

        // Renderer for the 3D scene, with alpha blending set. batch draws all particles as point
        // sprites through the perspective camera.
        sceneRenderer = new BoardRenderer();
        sceneRenderer.setBlendAlpha();
        if (batch == null) {
            batch = new PointSpriteBatch(GameContext.perspectiveCamera);
        }

        // grid of skin slots below the top-left corner button
        skinSlots = new Rectangle[GameState.skinCount];
        // Grid columns: 4 when uiScale exceeds 1.2, else 5. Cell width is (1200 − 10 × columns) /
        // columns, so 230 for 5 columns and 290 for 4, and the height is the width times
        // scaleFactor. The first row's top sits just under menuButton.
        int columns;
        if (GameContext.uiScale > 1.2F) {
            columns = 4;
        } else {
            columns = 5;
        }
        float itemWidth = (float) (1200 - columns * 10) / columns;
        float itemHeight = GameContext.scaleFactor * itemWidth;
        float currentY = 1920.0F - (1920.0F - menuButton.y) - menuButton.height * 0.1F - itemHeight;
        float col = 0.0F;
        // Cells are placed left to right 5 apart and wrap when the next cell would pass x 1200.
        // With width 230 the x positions are 5, 240, 475, 710 and 945; a sixth cell at 1180 wraps
        // to a new row 5 units lower.
        for (int i = 0; i < GameState.skinCount; i++) {
            float xPos = (itemWidth + 5.0F) * col + 5.0F;
            if (xPos + itemWidth > 1200.0F) {
                currentY -= itemHeight + 5.0F;
                col = 0.0F;
                xPos = 5.0F;
            }
            skinSlots[i] = new Rectangle(xPos, currentY, itemWidth, itemHeight);
            col += 1.0F;
        }

        // rewardButton starts at the last row's y and is moved down by the row height plus 0.6 ×
        // uiScale of its own scaled height. unlockButton then sits another 1.5 button heights
        // lower.
        rewardButton = new Rectangle(50.0F, currentY, 1100.0F, 130.0F);
        DrawUtils.scaleHeight(rewardButton);
        rewardButton.y -= GameContext.uiScale * 0.6F * rewardButton.height + itemHeight;
        unlockButton = new Rectangle(rewardButton);
        unlockButton.y = unlockButton.y - rewardButton.height * 1.5F;

        // effectLayers is static, so each new GameScreen replaces the array every instance sees.
        // Its indexes match skinSlots and the GameState skin indexes.
        effectLayers = new SkinPreview[GameState.skinCount];
        // Each preview gets its cell's bounds and its skin path. The equipped skin's preview
        // starts selected and active.
        for (int i = 0; i < GameState.skinCount; i++) {
            effectLayers[i] = new SkinPreview();
            Rectangle slot = skinSlots[i];
            effectLayers[i].setBounds(slot.x, slot.y, slot.width, slot.height);
            effectLayers[i].setSkin(i, GameState.getSkinPath(i));
            if (GameState.skinIndex.get() == i) {
                effectLayers[i].select();
                effectLayers[i].activate();
            }
        }

        // A failed particle shader is reported once here. drawParticles then returns before
        // drawing any particles.
        ShaderProgram particleShader = GameAssets.particleShader;
        if (particleShader != null && !particleShader.isCompiled()) {
            GameContext.reportShaderError("particle", GameAssets.particleShader.getLog(),
                    GameAssets.particleShader.getVertexShaderSource(), GameAssets.particleShader.getFragmentShaderSource());
        }

        // Background emitter: it spawns in a box around x 0.005, starting at gradientOffsetY, and
        // drifts upward with a slight pull down. Sizes scale with GameContext.scaleWidth: 28 with
        // a variance of 12 at birth, and 10 at the end. Its colour starts light grey and ends
        // fully transparent white; updateGradient overwrites both colours from the level palette.
        ParticleEmitter trail = new ParticleEmitter();
        gradientTheme = trail;
        trail.duration = 6.85F;
        trail.emissionRate = 8.25F;
        trail.suppressInitialSpawn = false;
        trail.randomDirection = true;
        trail.stopped = false;
        Vector3 trailPosition = trail.position;
        trailPosition.x = 0.005F;
        // Starts at gradientOffsetY, -3.35, below the origin.
        trailPosition.y = gradientOffsetY;
        trailPosition.z = 0.0F;
        trail.initialVelocity.set(0.0F, 1.0F, 0.0F);
        trail.velocity.set(0.0F, 0.0F, 0.0F);
        trail.useOffset = true;
        trail.spread.set(0.85F, 0.2F, 0.3F);
        trail.offset.set(0.55F, 0.0F, 0.15F);
        trail.velocitySpread.set(0.25F, 1.0F, 0.0F);
        trail.minSpeed = 0.4F;
        trail.speedRange = 0.01F;
        float sizeScale = GameContext.scaleWidth;
        trail.startScale = 28.0F * sizeScale;
        trail.scaleVariance = 12.0F * sizeScale;
        trail.endScale = sizeScale * 10.0F;
        trail.gravity.y = -0.05F;
        trail.gravityMin = 0.0F;
        trail.gravityAccel = 0.1F;
        trail.startColors[0].set(0.9F, 0.9F, 0.9F, 0.9F);
        trail.colorVariance[0].set(0.1F, 0.1F, 0.1F, 0.1F);
        trail.endColors[0].set(1.0F, 1.0F, 1.0F, 0.0F);
        trail.start();

        // Level-complete burst. suppressInitialSpawn keeps it silent until completion clears the
        // flag and calls spawnBurst(550). Its particles fly outward around the ball and fall under
        // gravity −1.
        ParticleEmitter burst = new ParticleEmitter();
        endParticles = burst;
        burst.durationTimer = 0.5F;
        burst.duration = 2.3F;
        burst.emissionRate = 1800.0F;
        burst.suppressInitialSpawn = true;
        Vector3 burstPosition = burst.position;
        burstPosition.x = 0.0F;
        burstPosition.y = 0.0F;
        burstPosition.z = 0.0F;
        burst.initialVelocity.set(0.0F, 1.0F, 0.0F);
        burst.velocity.set(0.0F, 1.0F, 0.0F);
        burst.useOffset = false;
        burst.spread.set(1.1F, 0.2F, 1.1F);
        burst.velocitySpread.set(2.5F, 0.2F, 2.5F);
        burst.minSpeed = 1.25F;
        burst.speedRange = 0.5F;
        float burstScale = GameContext.scaleWidth;
        // Sizes follow scaleWidth. At 1.0 they are start 21, variance 18 and end 38, so particles
        // grow as they fall under gravity -1 with gravityMin 0.21.
        burst.startScale = 21.0F * burstScale;
        burst.scaleVariance = 18.0F * burstScale;
        burst.endScale = burstScale * 38.0F;
        burst.gravity.y = -1.0F;
        burst.gravityMin = 0.21F;
        burst.gravityAccel = 0.5F;
        burst.spawnWeights[0] = 1;
        burst.startColors[0].set(0.5F, 0.5F, 0.5F, 0.85F);
        burst.colorVariance[0].set(0.5019608F, 0.5019608F, 0.5019608F, 0.15F);
        burst.endColors[0].set(1.0F, 1.0F, 1.0F, 0.0F);
        burst.spinVariance = 720.0F;
        burst.start();

        // countdown starts at 0, so the first timed state begins fresh.
        countdown = 0.0F;

        // Touch handling in two halves. touchDown only decides whether the press hit a live button
        // (consumed) or empty space (inputReady). touchUp repeats the same hit tests at the
        // release point and runs the action. update reads the two flags to start play, smash,
        // revive, restart or continue.
        inputHandler = new InputAdapter() {
            @Override
            public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Each press starts unhandled. touchUp acts on a button only if this press set
                // consumed, and it re-tests the release point, so a press on a button released
                // elsewhere does nothing. Every check here must stay in step with its twin in
                // touchUp.
                consumed = false;
                // Pointer 3 flips showFps once per press. rightButtonDown blocks further
                // flips until touchUp sees pointer 3 again.
                if (pointer == 3 && !rightButtonDown) {
                    rightButtonDown = true;
                    showFps = !showFps;
                }
                // unproject rewrites the shared GameContext.renderer vector in place, so from here on
                // its x and y are in the orthographic camera's space, the same space as every
                // rectangle tested below.
                GameContext.orthoCamera.unproject(GameContext.renderer.set(screenX, screenY, 0.0F));
                // Height of the ad area along the bottom: bannerHeight + 10 when the banner
                // reports a height, else 140. Example: bannerHeight 150 gives 160, so a tap at y
                // 155 while the banner shows sets nothing.
                float adTop = GameContext.bannerHeight > 0 ? GameContext.bannerHeight + 10 : 140.0F;
                // inputReady marks a tap not swallowed by the ad: either no ad is showing or the tap
                // lies above adTop. Most button hits below clear it again, so mainly taps on empty
                // space keep it.
                if (!GameContext.bannerVisible || GameContext.bannerVisible && GameContext.renderer.y > adTop) {
                    inputReady = true;
                }

                // Checks run in priority order: menu and shop buttons, the promo strip, then the
                // menu column. The phase block after them is a separate if, so it is tested
                // even when one of these already matched.
                if (screenState == 5) {
                    if (menuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        consumed = true;
                        inputReady = false;
                    } else if (shopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        consumed = true;
                        inputReady = false;
                    } else if (lastTimeA > 0L && !GameContext.bannerVisible && GameContext.adFreeState.get() != 1920
                            && GameContext.offerWindowOpen
                            && GameContext.renderer.x >= 0.0F && GameContext.renderer.x <= 1200.0F
                            && GameContext.renderer.y >= 0.0F && GameContext.renderer.y <= 130.0F) {
                        // promo strip along the bottom of the screen
                        consumed = true;
                        inputReady = false;
                    } else if (menuShown) {
                        if (aboutMenuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            consumed = true;
                            inputReady = false;
                        } else if (purchaseMenuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            consumed = true;
                            inputReady = false;
                        } else if (soundMenuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            consumed = true;
                            inputReady = false;
                        } else if (GameContext.launchMode != 0
                                && languageButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            consumed = true;
                            inputReady = false;
                        } else if (GameContext.hasVibrator()
                                && vibrationMenuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            consumed = true;
                            inputReady = false;
                        }
                    }

                    if (phase != 9 && phase != 7) {
                        // The offer branch is entered only while the coin balance covers
                        // revivePrice. Otherwise the mission-icon and booster checks run
                        // instead, even in phase 6.
                        if (phase == 6 && GameState.coins.get() >= revivePrice.get()) {
                            // The delay before the middle button responds drops by one per
                            // continue. attemptCount 0 gives 9 and 4 gives 5. From 5 on the value
                            // falls below 5 and is replaced by 4.25.
                            float waitTime = 9.0F - attemptCount;
                            if (waitTime < 5.0F) {
                                waitTime = 4.25F;
                            }
                            if (dialogBottomButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                consumed = true;
                                inputReady = false;
                            } else if (waitTime - countdown < 0.0F
                                    && dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                consumed = true;
                                inputReady = false;
                            }
                        } else {
                            if (phase == 2 && missionWidget.isClosing()
                                    && missionWidget.getIconBounds().contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                consumed = true;
                                inputReady = false;
                                return super.touchDown(screenX, screenY, pointer, button);
                            }
                            // The booster counts only while the ball's state is below 6 at the
                            // moment of the press.
                            if (phase == 2 && boosterButton.isReady()
                                    && boosterButton.getBounds().contains(GameContext.renderer.x, GameContext.renderer.y)
                                    && ball.state < 6) {
                                consumed = true;
                                inputReady = false;
                            }
                        }
                    } else {
                        // Results screens (phases 7 and 9). These buttons set consumed but leave
                        // inputReady as it is. update's phase 7 and phase 9 handlers need consumed
                        // to be false, so pressing one of these buttons never also restarts or
                        // continues the game.
                        if (GameContext.adFreeState.get() != 1920
                                && noAdsButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            consumed = true;
                            return super.touchDown(screenX, screenY, pointer, button);
                        }
                        if (settingsButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            consumed = true;
                        } else if (aboutButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            consumed = true;
                        } else if (shareButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            consumed = true;
                        } else if (settingsShown) {
                            if (purchaseButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                consumed = true;
                            } else if (soundButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                consumed = true;
                            } else if (vibrationButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                consumed = true;
                            }
                        } else if (phase == 9 && GameState.freeGiftTimer < 0.0F) {
                            if (giftButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                consumed = true;
                            }
                        }
                    }
                } else if (screenState == 6) {
                    if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        consumed = true;
                    } else if (dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        consumed = true;
                    }
                } else if (screenState == 7) {
                    if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        consumed = true;
                    } else if (dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        consumed = true;
                    } else if (dialogBottomButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        consumed = true;
                    } else if (aboutLeftButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        consumed = true;
                    } else if (aboutRightButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        consumed = true;
                    }
                } else if (screenState == 8) {
                    if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        consumed = true;
                    } else if (dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        consumed = true;
                    }
                } else if (screenState == 9) {
                    if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        consumed = true;
                    } else if (dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        consumed = true;
                    }
                } else if (screenState == 10) {
                    if (menuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        // In state 10 the menu button counts only while closeDelay is negative.
                        // A press anywhere else is always handled.
                        if (closeDelay < 0.0F) {
                            consumed = true;
                            inputReady = false;
                        }
                    } else {
                        consumed = true;
                    }
                } else if (screenState == 11) {
                    if (menuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        consumed = true;
                    } else {
                        if (GameContext.isAdReady()
                                && rewardButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            consumed = true;
                            return super.touchDown(screenX, screenY, pointer, button);
                        }
                        if (GameState.skinsOwned.and(1 << selectedSkin) == 0L
                                && unlockButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            consumed = true;
                            return super.touchDown(screenX, screenY, pointer, button);
                        }
                        for (int i = 0; i < skinSlots.length; i++) {
                            if (skinSlots[i].contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                consumed = true;
                            }
                        }
                    }
                } else if (screenState == 12) {
                    // In the bonus round a press counts only if giftScreen reports a confirming
                    // tap.
                    consumed = giftScreen.isTapConfirm();
                }
                return super.touchDown(screenX, screenY, pointer, button);
            }

            @Override
            public final boolean touchDragged(int screenX, int screenY, int pointer) {
                GameContext.orthoCamera.unproject(GameContext.renderer.set(screenX, screenY, 0.0F));
                return super.touchDragged(screenX, screenY, pointer);
            }

            @Override
            public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
                // Releasing pointer 3 re-arms the FPS toggle.
                if (pointer == 3 && rightButtonDown) {
                    rightButtonDown = false;
                }
                // Only presses that touchDown marked as consumed reach the button actions. The
                // release point is unprojected again and every test is repeated, so a press that
                // slides off its button runs nothing, unless it is released over another live
                // button, whose action then runs.
                if (consumed) {
                    GameContext.orthoCamera.unproject(GameContext.renderer.set(screenX, screenY, 0.0F));
                    if (screenState == 5) {
                        if (menuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            menuShown = !menuShown;
                        } else if (shopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            // Opening the shop from play: previousState keeps 5 so that back
                            // returns here, and extraCost 0 marks the menu path.
                            // handleAdResult(false) is called when the unlock button would sit
                            // below the banner height, and every skin preview starts animating.
                            GameAssets.playTick();
                            previousState = screenState;
                            screenState = 11;
                            extraCost = 0;
                            if (unlockButton.y < GameContext.bannerHeight) {
                                GameContext.handleAdResult(false);
                            }
                            GameContext.showSkins();
                            loadedSkin = GameState.skinIndex.get();
                            skinUnlocked = false;
                            skinProgressShown = false;
                            shopHint = false;
                            shopVisited = true;
                            // Keeps selectedSkin a valid index after the flags are reset. A
                            // negative value means nothing is selected yet, and the equipped skin
                            // is used instead.
                            if (selectedSkin < 0) {
                                selectedSkin = loadedSkin;
                            }
                            if (effectLayers != null) {
                                for (int i = 0; i < effectLayers.length; i++) {
                                    effectLayers[i].activate();
                                }
                            }
                        } else if (lastTimeA > 0L && !GameContext.bannerVisible && GameContext.adFreeState.get() != 1920
                                && GameContext.offerWindowOpen
                                && GameContext.renderer.x >= 0.0F && GameContext.renderer.x <= 1200.0F
                                && GameContext.renderer.y >= 0.0F && GameContext.renderer.y <= 130.0F) {
                            // Same promo-strip test as in touchDown. The strip covers x 0..1200
                            // and y 0..130. It is live only while lastTimeA is positive, no ad is
                            // showing, heightGuard is not 1920 and the offer window is open.
                            GameAssets.playTick();
                            openStoreLink(GameScreen.this, true);
                        } else if (menuShown) {
                            if (aboutMenuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                GameAssets.playTick();
                                // The about page starts sound suppression; closing it ends the
                                // suppression.
                                GameAssets.beginSoundSuppression();
                                GameContext.showAbout();
                                GameContext.handleAdResult(false);
                                screenState = 7;
                            } else if (purchaseMenuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                GameAssets.playTick();
                                GameContext.cancelPurchase();
                            } else if (soundMenuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                GameState.soundOn ^= true;
                                GameAssets.playTick();
                            } else if (GameContext.launchMode != 0
                                    && languageButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                // language toggles between 0 and launchMode. Strings are reloaded
                                // before layoutText so it measures the new language.
                                if (GameState.language == 0) {
                                    GameState.language = GameContext.launchMode;
                                } else {
                                    GameState.language = 0;
                                }
                                LocalizedStrings.loadLanguage(GameState.language);
                                layoutText();
                                GameAssets.playTick();
                            } else if (GameContext.hasVibrator()
                                    && vibrationMenuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                // Vibration toggles between 0 and 1, and switching it on gives a
                                // long vibration as feedback.
                                int mode;
                                if (GameState.vibroMode == 0) {
                                    mode = 1;
                                } else {
                                    mode = 0;
                                }
                                GameState.vibroMode = mode;
                                if (mode != 0) {
                                    GameContext.vibrateLong();
                                }
                                GameAssets.playTick();
                            }
                        }

                        // The phase buttons are tested even when a menu button above has already
                        // acted, mirroring touchDown.
                        if (phase != 9 && phase != 7) {
                            if (phase == 6 && GameState.coins.get() >= revivePrice.get()) {
                                float waitTime = 9.0F - attemptCount;
                                if (waitTime < 5.0F) {
                                    waitTime = 4.25F;
                                }
                                if (dialogBottomButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameAssets.playTick();
                                    // Order: revive, back to phase 2, reset, then charge. The
                                    // coin counter and adjustDifficulty both receive the negated
                                    // revivePrice.
                                    ball.launch();
                                    GameContext.startGame("second chance");
                                    GameAssets.endSoundSuppression();
                                    phase = 2;
                                    resetForSecondChance(GameScreen.this);
                                    coinCounter.addCoins(1.0F, -revivePrice.get());
                                    adjustDifficulty(-revivePrice.get());
                                } else if (waitTime - countdown < 0.0F
                                        && dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameAssets.playTick();
                                    phase = 7;
                                    // shownScore keeps the score from before the 6-point move to
                                    // the total below.
                                    shownScore = GameState.score.get();
                                    updateTimers();
                                    GameState.score.set(-6L);
                                    GameState.score.add(6L);
                                    GameState.save();
                                }
                            } else {
                                if (phase == 2 && missionWidget.isClosing()
                                        && missionWidget.getIconBounds().contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameAssets.playTick();
                                    missionWidget.startTransition();
                                } else if (phase == 2 && boosterButton.isReady()
                                        && boosterButton.getBounds().contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameAssets.playTick();
                                    boosterButton.purchase();
                                }
                            }
                        } else {
                            // Remove-ads opens the dialog of state 6 with sound suppressed.
                            // onAdsRemoved or the dialog's middle row leaves it.
                            if (GameContext.adFreeState.get() != 1920
                                    && noAdsButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                GameAssets.playTick();
                                GameAssets.beginSoundSuppression();
                                GameContext.showNoAds();
                                screenState = 6;
                            } else if (settingsButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                GameAssets.playTick();
                                settingsShown = !settingsShown;
                            } else if (aboutButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                GameAssets.playTick();
                                GameAssets.beginSoundSuppression();
                                GameContext.showAbout();
                                GameContext.handleAdResult(false);
                                screenState = 7;
                            } else if (shareButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                GameAssets.playTick();
                                GameState.shareClicked = true;
                                // The shared text uses one of three strings: stage and best both
                                // positive, only best positive, or neither. In phase 8 the
                                // stage is one higher. Example: stage 4 in phase 8 with best
                                // 10 and score 12 shares 5 and 12.
                                long finalScore = GameState.stage.get();
                                if (phase == 8) {
                                    finalScore += 1L;
                                }
                                long bestLevelIndex = GameState.bestScore.get();
                                long currentLevelIndex = GameState.score.get();
                                if (bestLevelIndex <= currentLevelIndex) {
                                    bestLevelIndex = currentLevelIndex;
                                }
                                if (bestLevelIndex > 0L) {
                                    if (finalScore > 0L) {
                                        DrawUtils.format(LocalizedStrings.getText(75), finalScore, bestLevelIndex,
                                                "Stack Ball 3D: Bricks Breaker");
                                    } else {
                                        DrawUtils.format(LocalizedStrings.getText(76), bestLevelIndex,
                                                "Stack Ball 3D: Bricks Breaker");
                                    }
                                } else {
                                    DrawUtils.format(LocalizedStrings.getText(77), "Stack Ball 3D: Bricks Breaker");
                                }
                                // format left the text in the shared builder. It is read for
                                // sharing and then cleared, so the next format starts empty.
                                GameContext.shareUs(DrawUtils.builder.toString());
                                DrawUtils.builder.setLength(0);
                            } else if (settingsShown) {
                                if (purchaseButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameAssets.playTick();
                                    GameContext.cancelPurchase();
                                } else if (soundButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameState.soundOn ^= true;
                                    GameAssets.playTick();
                                } else if (vibrationButton.contains(GameContext.renderer.x, GameContext.renderer.y)
                                        && GameContext.vibroDefault != 100
                                        && Gdx.input.isPeripheralAvailable(Input.Peripheral.Vibrator)) {
                                    GameState.vibroMode = GameState.vibroMode != 0 ? 0 : 1;
                                    GameAssets.playTick();
                                }
                            } else if (phase == 9 && GameState.freeGiftTimer < 0.0F) {
                                // The gift row works only once freeGiftTimer is below 0. It opens
                                // the gift round (state 12) and resets giftScreen.
                                if (giftButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameAssets.playTick();
                                    GameContext.showGift();
                                    GameContext.handleAdResult(false);
                                    screenState = 12;
                                    giftScreen.reset();
                                }
                            }
                        }
                    } else if (screenState == 6) {
                        // Remove-ads dialog: the top row starts the purchase and keeps the dialog
                        // open until onAdsRemoved closes it; the middle row closes it and ends the
                        // sound suppression.
                        if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.startPurchase();
                        } else if (dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameAssets.endSoundSuppression();
                            screenState = 5;
                        }
                    } else if (screenState == 7) {
                        // About page rows: site, privacy, more games, and the two social buttons.
                        // None of them leaves state 7; a tap on empty space leaves through the
                        // branch at the end of touchUp.
                        if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.openSite();
                        } else if (dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.openPrivacy();
                        } else if (dialogBottomButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.showMoreGames();
                        } else if (aboutLeftButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.openFacebook();
                        } else if (aboutRightButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.openTwitter();
                        }
                    } else if (screenState == 8) {
                        // Rating prompt. A dislike postpones the prompt by dislikeInterval
                        // continues and returns to state 1, which builds the next level;
                        // resumeGame may then offer an ad.
                        if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.reportLike();
                            // With rateMethod at 0 a like leads to state 9 instead of opening
                            // the store at once.
                            if (GameContext.rateMethod == 0) {
                                screenState = 9;
                            } else {
                                GameState.likeRated = true;
                                GameContext.openAppStore();
                                GameAssets.endSoundSuppression();
                                screenState = 1;
                            }
                        } else if (dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.reportDislike();
                            GameState.likeInterval = GameContext.dislikeInterval;
                            GameAssets.endSoundSuppression();
                            screenState = 1;
                            resumeGame();
                        }
                    } else if (screenState == 9) {
                        // Follow-up prompt: the top row opens the store and marks the rating as
                        // done, and the middle row postpones it by laterInterval continues.
                        if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.openAppStore();
                            GameState.likeRated = true;
                            GameAssets.endSoundSuppression();
                            screenState = 1;
                        } else if (dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameState.likeInterval = GameContext.laterInterval;
                            GameAssets.endSoundSuppression();
                            screenState = 1;
                            resumeGame();
                        }
                    } else if (screenState == 10) {
                        // In state 10 any release off the menu button opens a store link. The menu
                        // button instead shows the promo banner when one of kind 2 is set. Both
                        // paths then end sound suppression, set the ad wait timer, show the banner
                        // again and return to state 1.
                        if (!menuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            openStoreLink(GameScreen.this, false);
                        } else if (adSlot != null && adSlot.kind == 2) {
                            PromoNotifier.showBanner(2, adSlot.target);
                        }
                        GameAssets.endSoundSuppression();
                        GameAssets.playTick();
                        // Ad wait timer: −0.5 while a purchase is open; −0.55 on Android when
                        // interstitialStateCode is not 3, or on iOS when it is not 9; else −0.5.
                        if (GameContext.purchaseOpen) {
                            GameContext.setAdWaitTimer(-0.5F);
                        } else if (GameContext.isAndroid() && GameContext.interstitialStateCode != 3) {
                            GameContext.setAdWaitTimer(-0.55F);
                        } else if (GameContext.isIos() && GameContext.interstitialStateCode != 9) {
                            GameContext.setAdWaitTimer(-0.55F);
                        } else {
                            GameContext.setAdWaitTimer(-0.5F);
                        }
                        GameContext.handleAdResult(true);
                        screenState = 1;
                    } else if (screenState == 11) {
                        // Shop: back leaves through reloadLevel.
                        if (menuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            reloadLevel();
                        } else if (GameContext.isAdReady()
                                && rewardButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            // pendingAction 1 comes from the shop and 2 from the bonus round.
                            // reportLevel gets extraCost + 10 here and freeGiftId + 100 there.
                            pendingAction.set(1);
                            GameContext.reportLevel(extraCost + 10);
                        } else if (GameState.skinsOwned.and(1 << selectedSkin) == 0L
                                && unlockButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            // The unlock charges getUnlockPrice only when the balance covers it.
                            // Otherwise the coin counter flashes and nothing is unlocked.
                            int price = getUnlockPrice();
                            if (price <= GameState.coins.get()) {
                                selectSkin(selectedSkin, 2);
                                coinCounter.addCoins(0.75F, -price);
                            } else {
                                coinCounter.triggerShake();
                            }
                        } else {
                            // Grid taps: an owned skin is equipped at once and its new-badge bit
                            // cleared, while a locked one is only previewed. Either way it becomes
                            // selectedSkin, which the unlock button and mission text follow.
                            for (int i = 0; i < skinSlots.length; i++) {
                                if (skinSlots[i].contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameAssets.playTick();
                                    int mask = 1 << i;
                                    if (GameState.skinsOwned.and(mask) != 0L) {
                                        if (effectLayers != null && effectLayers[GameState.skinIndex.get()] != null
                                                && effectLayers[i] != null) {
                                            effectLayers[selectedSkin].deactivate();
                                            effectLayers[GameState.skinIndex.get()].deactivate();
                                            effectLayers[i].activate();
                                        }
                                        GameState.skinIndex.set(i);
                                        if ((newSkinMask & mask) != 0) {
                                            newSkinMask ^= mask;
                                        }
                                    } else {
                                        if (selectedSkin != GameState.skinIndex.get()) {
                                            effectLayers[selectedSkin].deactivate();
                                        }
                                        effectLayers[i].activate();
                                    }
                                    selectedSkin = i;
                                }
                            }
                        }
                    } else if (screenState == 12) {
                        // handleTap result 1 sets pendingAction to 2. Result -1 ends the round,
                        // advances freeGiftId, saves and returns to state 5. Other values change
                        // nothing here.
                        int tapEvent = giftScreen.handleTap();
                        if (tapEvent == 1) {
                            GameAssets.playTick();
                            pendingAction.set(2);
                            GameContext.reportLevel(GameState.freeGiftId + 100);
                        } else if (tapEvent == -1) {
                            GameState.freeGiftId++;
                            GameContext.handleAdResult(true);
                            GameAssets.playTick();
                            screenState = 5;
                            GameState.needsSave = true;
                            GameState.saveInProgress = true;
                            GameState.save();
                            // At most once per screen, and only on the game's first run, a
                            // balance below the second-chance price lowers the price to that
                            // balance.
                            if (GameContext.previousRunCount == 0L && priceAdjustCount == 0
                                    && GameState.coins.get() < revivePrice.get()) {
                                revivePrice.set((int) GameState.coins.get());
                                priceAdjustCount++;
                            }
                        }
                    }
                } else if (screenState == 7 && inputReady) {
                    // A tap on empty space of the about page (not consumed, inputReady set) closes
                    // it and returns to play.
                    GameAssets.endSoundSuppression();
                    GameContext.handleAdResult(true);
                    GameAssets.playTick();
                    screenState = 5;
                }
                // inputReady lasts for one press only.
                inputReady = false;
                return super.touchUp(screenX, screenY, pointer, button);
            }
        };

        // Registration happens under GameContext.lock. The processor joins screenManager, which is
        // then installed as the input processor.
        synchronized (GameContext.lock) {
            com.badlogic.gdx.InputProcessor processor = inputHandler;
            if (processor != null) {
                GameContext.screenManager.addProcessor(processor);
                Gdx.input.setInputProcessor(GameContext.screenManager);
            }
        }
    }

 // Stage value at the given index; indices past the end count as 2.
 private int getStep(int index) {
     // Example: pendingStages {3, 0, 0} gives 3 for index 0 and 2 for index 3.
     return index < pendingStages.length ? pendingStages[index] : 2;
 }

    /**
     * Measures text with boldFont and caches positions in fields that render reads. It runs in the
     * constructor, on a language toggle and at every level build, because the level number's width
     * and the heights of the localized strings change. It leaves boldFont at the bottom-text
     * scale, so drawing code sets its own scale first.
     */
    private void layoutText() {

        // lineSpacing is the height of "0" at scale 2, the same scale render uses for the score,
        // so the best-score lines step down by one score height.
        GameAssets.boldFont.getData().setScale(2.0f * DrawUtils.getScaleX(), 2.0f);
        GlyphLayout layout = glyphLayout;
        layout.setText(GameAssets.boldFont, "0");
        lineSpacing = layout.height;
        fontScaleX = DrawUtils.getScaleX();
        fontScaleY = DrawUtils.getZoomFactor();
        GameAssets.boldFont.getData().setScale(fontScaleX, fontScaleY);
        // Measures the larger counter, stage + 2, at the normal counter scale to test whether it
        // fits.
        layout.setText(GameAssets.boldFont, Integer.toString(GameState.stage.get() + 2));

        // Shrink the counter font when the number does not fit its box
        if (layout.width > levelLeftIcon.width * 0.425f) {
            fontScaleX = DrawUtils.getScaleX() * 0.8f;
            fontScaleY = DrawUtils.getZoomFactor() * 1.0f;
            GameAssets.boldFont.getData().setScale(fontScaleX, fontScaleY);
            layout.setText(GameAssets.boldFont, "W");
        }

        // This is the vertical centre of levelLeftIcon raised by half the last measured text height, so
        // a libGDX font drawn with its top at this y sits centred. The height comes from the level
        // number at normal scale, or from "W" once the font was shrunk.
        counterTextY = levelLeftIcon.y + levelLeftIcon.height * 0.5f + layout.height * 0.5f;
        counterLeftX = levelLeftIcon.x + levelLeftIcon.width * 0.5f;
        counterRightX = levelRightIcon.x + levelRightIcon.width * 0.5f;



        // Panel-title metrics at the 1.85 scale render uses for text 65.
        GameAssets.boldFont.getData().setScale(1.85f * DrawUtils.getScaleX(), 1.85f);

        layout.setText(GameAssets.boldFont, LocalizedStrings.getText(65));

        // Panel rows are laid out from the height of string 65. With a 40-unit line, topBannerY
        // is 62 below panelTop and each row is 84 high.
        panelTop = levelLeftIcon.y - 300.0f;
        topBannerY = panelTop - layout.height * 1.55f;
        topBannerHeight = layout.height * 2.1f;


        // language 1 uses the smaller 1.1 factor instead of 1.3 before the bottom text is measured.
        if (GameState.language != 1) {
            GameAssets.boldFont.getData().setScale(1.3f * DrawUtils.getScaleX(), 1.3f);
        } else {
            GameAssets.boldFont.getData().setScale(1.1f * DrawUtils.getScaleX(), 1.1f);
        }
        layout.setText(GameAssets.boldFont, LocalizedStrings.getText(5));

        // The bottom text is pinned at y 960. Its banner starts 40 below the text's bottom and
        // extends 35 above 960. Example: a text height of 40 gives a banner y of 880 and a height
        // of 115.
        bottomTextY = 960;
        bottomBannerY = 960 - layout.height - 40.0f;
        bottomBannerHeight = 960 - bottomBannerY + 35;
    }

    /**
     * Draws the round buttons of the results screens inside an already begun spriteBatch, in
     * passes: a dark halo texture, a filled green disc, then a white outline and icon. The
     * remove-ads button grows by twice the pulse value while shifting by the pulse value, so it
     * throbs around its centre; a pulse of 10 widens it by 20. render calls it in phases 7 and 9.
     */
    private void drawFrames(){

        // Pulsing offset applied to the ball button frame
        float offset = pulse.getValue();
        float grow = offset * 2.0f;
        GameContext.spriteBatch.setColor(0.0f, 0.0f, 0.0f, 0.4f);

        GameContext.spriteBatch.draw(GameAssets.particle01Texture, settingsButton.x - 45.0f, settingsButton.y - 45.0f, settingsButton.width + 90.0f,
                settingsButton.height + 90.0f);
        GameContext.spriteBatch.draw(GameAssets.particle01Texture, aboutButton.x - 45.0f, aboutButton.y - 45.0f,
                aboutButton.width + 90.0f, aboutButton.height + 90.0f);
        GameContext.spriteBatch.draw(GameAssets.particle01Texture, shareButton.x - 45.0f, shareButton.y - 45.0f,
                shareButton.width + 90.0f, shareButton.height + 90.0f);

            // The remove-ads halo and green disc are skipped while adFreeState is 1920, the same
            // condition that guards its icon and its touch test.
            if (GameContext.adFreeState.get() != 1920) {
            GameContext.spriteBatch.draw(GameAssets.particle01Texture, (noAdsButton.x - 60.0f) - offset,
                    (noAdsButton.y - 60.0f) - offset, (noAdsButton.width + 120.0f) + grow,
                    (noAdsButton.height + 120.0f) + grow);
            GameContext.spriteBatch.setColor(0.0f, 0.45f, 0.0f, 0.85f);
            GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, (noAdsButton.x - 1.0f) - offset, (noAdsButton.y - 1.0f) - offset,
                    (noAdsButton.width + 2.0f) + grow, (noAdsButton.height + 2.0f) + grow);
        }

        GameContext.spriteBatch.setColor(0.0f, 0.25f, 0.0f, 0.85f);

        GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, settingsButton.x - 1.0f, settingsButton.y - 1.0f, settingsButton.width + 2.0f,
                settingsButton.height + 2.0f);
        GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, aboutButton.x - 1.0f, aboutButton.y - 1.0f, aboutButton.width + 2.0f,
                aboutButton.height + 2.0f);
        GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, shareButton.x - 1.0f, shareButton.y - 1.0f, shareButton.width + 2.0f,
                shareButton.height + 2.0f);
        // The settings-panel discs are drawn only while the panel is open; the same condition
        // guards their icons below.
        if (settingsShown) {
            GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, purchaseButton.x - 1.0f, purchaseButton.y - 1.0f,
                    purchaseButton.width + 2.0f, purchaseButton.height + 2.0f);
            GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, vibrationButton.x - 1.0f, vibrationButton.y - 1.0f,
                    vibrationButton.width + 2.0f, vibrationButton.height + 2.0f);
            GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, soundButton.x - 1.0f, soundButton.y - 1.0f,
                    soundButton.width + 2.0f, soundButton.height + 2.0f);
        }
        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            if (GameContext.adFreeState.get() != 1920) {
            GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, noAdsButton.x - offset, noAdsButton.y - offset,
                    noAdsButton.width + grow, noAdsButton.height + grow);
            GameContext.spriteBatch.draw(GameAssets.noAdsRegion, (noAdsButton.x + 20.0f) - offset,
                    (noAdsButton.y + 20.0f) - offset, (noAdsButton.width - 40.0f) + grow,
                    (noAdsButton.height - 40.0f) + grow);
        }
        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.8f);
        GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, settingsButton.x, settingsButton.y, settingsButton.width,
                settingsButton.height);
        GameContext.spriteBatch.draw(GameAssets.settingsRegion, settingsButton.x + 20.0f, settingsButton.y + 20.0f,
                settingsButton.width - 40.0f, settingsButton.height - 40.0f);
        GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, aboutButton.x, aboutButton.y, aboutButton.width,
                aboutButton.height);
        GameContext.spriteBatch.draw(GameAssets.aboutRegion, aboutButton.x + 20.0f, aboutButton.y + 20.0f,
                aboutButton.width - 40.0f, aboutButton.height - 40.0f);
        GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, shareButton.x, shareButton.y, shareButton.width,
                shareButton.height);
        GameContext.spriteBatch.draw(GameAssets.shareRegion, shareButton.x + 20.0f, shareButton.y + 20.0f,
                shareButton.width - 40.0f, shareButton.height - 40.0f);
            if (settingsShown) {
                GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, purchaseButton.x, purchaseButton.y, purchaseButton.width,
                        purchaseButton.height);
                GameContext.spriteBatch.draw(GameAssets.restoreRegion, purchaseButton.x + 20.0f, purchaseButton.y + 20.0f,
                        purchaseButton.width - 40.0f, purchaseButton.height - 40.0f);
                // Sound and vibration icons are drawn dimmed and greyer when switched off.
                if (GameState.soundOn) {
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    GameContext.spriteBatch.draw(GameAssets.soundOnRegion, soundButton.x + 20.0f, soundButton.y + 20.0f,
                            soundButton.width - 40.0f, soundButton.height - 40.0f);
                } else {
                    GameContext.spriteBatch.setColor(0.9f, 0.9f, 0.9f, 0.7f);
                    GameContext.spriteBatch.draw(GameAssets.soundOffRegion, soundButton.x + 20.0f, soundButton.y + 20.0f,
                            soundButton.width - 40.0f, soundButton.height - 40.0f);
                }
                GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, soundButton.x, soundButton.y, soundButton.width,
                        soundButton.height);
                if (GameState.vibroMode == 1) {
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    GameContext.spriteBatch.draw(GameAssets.vibroOnRegion, vibrationButton.x + 20.0f, vibrationButton.y + 20.0f,
                            vibrationButton.width - 40.0f, vibrationButton.height - 40.0f);
                } else {
                    GameContext.spriteBatch.setColor(0.9f, 0.9f, 0.9f, 0.7f);
                    GameContext.spriteBatch.draw(GameAssets.vibroOffRegion, vibrationButton.x + 20.0f, vibrationButton.y + 20.0f,
                            vibrationButton.width - 40.0f, vibrationButton.height - 40.0f);
                }
                GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, vibrationButton.x, vibrationButton.y, vibrationButton.width,
                        vibrationButton.height);
            }
    }

    /**
     * Packs every live particle into the point batch for the perspective camera: afterburn flames
     * and ball debris with fading trails, segment glow with tapering trails and segment shadows,
     * the background emitter with backgroundTexture, and the level-complete stars. Each startPack
     * names the texture for the points that follow, and batch.end submits them. Nothing is drawn
     * when the particle shader is missing or failed to compile.
     */
    private void drawParticles(){
        if (GameAssets.particleShader == null || !GameAssets.particleShader.isCompiled()) {
            return;
        }

        // Afterburn flames are drawn only while StairLevel reports afterburn active and the ball's
        // emitter is running.
        if (StairLevel.afterburnActive && ball != null && ball.afterburnEmitter != null &&
                !ball.afterburnEmitter.suppressInitialSpawn) {
            batch.setCamera(GameContext.perspectiveCamera);
            batch.startPack(4096, GameAssets.particle01Texture, GameAssets.particleShader);
            for (int i = 0; i < ball.afterburnEmitter.capacity; i++) {
                ParticleEmitter.Particle particle = ball.afterburnEmitter.particles[i];
                if (particle.life > 0.0f) {
                    batch.addPoint(particle.position, particle.color, particle.regionU, particle.regionV, particle.scale, particle.regionWidth, particle.rotation);
                    // Example: scale 20 with a trail of 3 gives trail points of 17, 14.45 and
                    // 12.28, while alpha 1 drops to 0.85, 0.72 and 0.61.
                    float size = ball.afterburnEmitter.particles[i].scale;
                    tmpColor.set(ball.afterburnEmitter.particles[i].color);
                    // Trail points shrink and fade by 15% each step
                    for (int j = 0; j < ball.afterburnEmitter.particles[i].trailLength; j++) {
                        size *= 0.85f;
                        tmpColor.a *= 0.85f;
                        batch.addPoint(ball.afterburnEmitter.particles[i].getTrailPoint(-j), tmpColor, ball.afterburnEmitter.particles[i].regionU, ball.afterburnEmitter.particles[i].regionV, size, ball.afterburnEmitter.particles[i].regionWidth, ball.afterburnEmitter.particles[i].rotation);
                    }
                }
            }
        }

        // Ball debris uses the same fading trail as the afterburn flames.
        if (ball != null && ball.parts != null && !ball.parts.suppressInitialSpawn) {
            batch.setCamera(GameContext.perspectiveCamera);
            batch.startPack(4096, GameAssets.particle01Texture, GameAssets.particleShader);
            for (int i = 0; i < ball.parts.capacity; i++) {
                ParticleEmitter.Particle particle = ball.parts.particles[i];
                if (particle.life > 0.0f) {
                    batch.addPoint(particle.position, particle.color, particle.regionU, particle.regionV, particle.scale, particle.regionWidth, particle.rotation);
                    float size = ball.parts.particles[i].scale;
                    tmpColor.set(ball.parts.particles[i].color);
                    for (int j = 0; j < ball.parts.particles[i].trailLength; j++) {
                        size *= 0.85f;
                        tmpColor.a *= 0.85f;
                        batch.addPoint(ball.parts.particles[i].getTrailPoint(-j), tmpColor, ball.parts.particles[i].regionU, ball.parts.particles[i].regionV, size, ball.parts.particles[i].regionWidth, ball.parts.particles[i].rotation);
                    }
                }
            }
        }

        batch.setCamera(GameContext.perspectiveCamera);
        batch.startPack(4096, GameAssets.particle01Texture, GameAssets.particleShader);

        // Objects from preservedCount on are cast to SwingSegment, so only segments may sit past
        // that index.
        for (int i = StairLevel.preservedCount; i < StairLevel.objects.size(); i++) {
            SwingSegment segment = (SwingSegment) StairLevel.objects.get(i);
            ParticleEmitter glowEffect = segment.glowEffect;
            if (glowEffect != null && !glowEffect.suppressInitialSpawn) {
                for (int particleIdx = 0; particleIdx < segment.glowEffect.capacity; particleIdx++) {
                    ParticleEmitter.Particle particle = segment.glowEffect.particles[particleIdx];
                    if (particle.life > 0.0f) {
                        batch.addPoint(particle.position, particle.color, particle.regionU, particle.regionV, particle.scale, particle.regionWidth, particle.rotation);
                        // Example: scale 20 and a trail of 3 give a step of 5 and trail sizes of
                        // 15, 10 and 5. Unlike the ball trails, these keep the particle's full
                        // colour and alpha.
                        float trailSize = segment.glowEffect.particles[particleIdx].scale;
                        // Trail points shrink linearly down to zero
                        float trailStep = trailSize / (segment.glowEffect.particles[particleIdx].trailLength + 1);
                        tmpColor.set(segment.glowEffect.particles[particleIdx].color);
                        for (int trailIdx = 0; trailIdx < segment.glowEffect.particles[particleIdx].trailLength; trailIdx++) {
                            trailSize -= trailStep;
                            batch.addPoint(segment.glowEffect.particles[particleIdx].getTrailPoint(-trailIdx), tmpColor, segment.glowEffect.particles[particleIdx].regionU, segment.glowEffect.particles[particleIdx].regionV, trailSize, segment.glowEffect.particles[particleIdx].regionWidth, segment.glowEffect.particles[particleIdx].rotation);
                        }
                    }
                }
            }
            ParticleEmitter shadowEffect = segment.shadowEffect;
            if (shadowEffect != null && !shadowEffect.suppressInitialSpawn) {
                for (int particleIdx = 0; particleIdx < segment.shadowEffect.capacity; particleIdx++) {
                    ParticleEmitter.Particle particle = segment.shadowEffect.particles[particleIdx];
                    if (particle.life > 0.0f) {
                        batch.addPoint(particle.position, particle.color, particle.regionU, particle.regionV, particle.scale, particle.regionWidth, particle.rotation);
                    }
                }
            }
        }

        // Background points are dimmed to 40 percent during the level-complete burst of phase 8
        // and drawn at full alpha otherwise.
        if (backgroundTexture != null) {
            batch.startPack(128, backgroundTexture, GameAssets.particleShader);

            float alphaFactor = 1.0f;
            if (phase != 2) {
                alphaFactor = phase == 8 ? 0.4f : 1.0f;
            }

            for (int i = 0; i < gradientTheme.capacity; i++) {
                ParticleEmitter.Particle particle = gradientTheme.particles[i];
                if (particle.life > 0.0f) {
                    tmpVector.x = particle.position.x;
                    tmpVector.y = particle.position.y;
                    tmpVector.z = particle.position.z;
                    tmpColor.set(gradientTheme.particles[i].color);
                    tmpColor.a *= alphaFactor;
                    batch.addPoint(tmpVector, tmpColor, gradientTheme.particles[i].regionU, gradientTheme.particles[i].regionV, gradientTheme.particles[i].scale, gradientTheme.particles[i].regionWidth, gradientTheme.particles[i].rotation);
                }
            }
        }

        // Stars of the level-complete burst, drawn only in phase 8 while the burst is running.
        if (phase == 8 && !endParticles.suppressInitialSpawn && endParticles.capacity > 0) {
            batch.startPack(256, GameAssets.starsTexture, GameAssets.particleShader);
            for (int i = 0; i < endParticles.capacity; i++) {
                ParticleEmitter.Particle particle = endParticles.particles[i];
                if (particle.life > 0.0f) {
                    tmpVector.x = particle.position.x;
                    tmpVector.y = particle.position.y;
                    tmpVector.z = particle.position.z;
                    batch.addPoint(tmpVector, endParticles.particles[i].color, endParticles.particles[i].regionU, endParticles.particles[i].regionV, endParticles.particles[i].scale, particle.regionWidth, particle.rotation);
                }
            }
        }

        batch.end();

    }


    /**
     * Values of selectedSkin below 4, including the initial -1, give 1500.
     */
    private int getUnlockPrice() {
        // Four skins per price tier: 0 to 3 cost 1500, 4 to 7 cost 2000, 8 to 11 cost 2500, 12 to
        // 15 cost 3000, and 16 on cost 4000. Example: skin 9 costs 2500.
        int skin = selectedSkin;
        if (skin < 4)  return 1500;
        if (skin < 8)  return 2000;
        if (skin < 12) return 2500;
        if (skin < 16) return 3000;
        return 4000;
    }

    /**
     * Old effect layers are reset before the new one starts, and only when both the current-skin
     * and new-skin layers exist. newSkin must stay below 32 for the bit masks below.
     */
    private void selectSkin(int newSkin, int mode) {

        // Equips newSkin, marks it owned, and records how it was obtained: mode 1 for a rewarded
        // ad, any other mode (2 on the coin path) for coins. It stores the mode on the skin's
        // mission for the shop's labels, saves at once and clears the progress animation.
        if (effectLayers!=null) {
            if (effectLayers[GameState.skinIndex.get()] != null && effectLayers[newSkin] != null) {
                effectLayers[selectedSkin].deactivate();
                effectLayers[GameState.skinIndex.get()].deactivate();
                effectLayers[newSkin].activate();
            }
        }
        GameState.skinIndex.set(newSkin);
        if ((newSkinMask & (1 << newSkin)) != 0) {
            newSkinMask ^= (1 << newSkin);
        }
        selectedSkin = newSkin;
        // skinsOwned gets the bit in both modes; the separate ad and coin masks keep the source.
        GameState.skinsOwned.orBits(1 << newSkin);
        if (mode == 1) GameState.skinsAdUnlocked.orBits(1 << selectedSkin);
        else GameState.skinsCoinUnlocked.orBits(1 << selectedSkin);

        // unlockedBy picks the shop text: 0 shows the mission goal, 1 shows text 73, and any other
        // value shows text 95.
        GameState.missions[selectedSkin].unlockedBy = mode;
        GameState.needsSave = true;
        GameState.saveInProgress = true;
        GameState.save();
        skinProgress = 0;
        shownSkinProgress = 0;
    }

    /**
     * Leaves the shop for previousState. When the equipped skin changed, the ball loads the new
     * model and is reset to state 0. It then waits for the asset manager to finish and recomputes
     * its bounds, after which showSkinSelect is reported. handleAdResult(true) runs in both cases.
     */
    private void reloadLevel() {
        screenState = previousState;
        if (loadedSkin != GameState.skinIndex.get()) {
            loadedSkin = GameState.skinIndex.get();
            if (ball != null) {
                ball.load(GameState.playerModelPath());
                ball.index = GameState.skinIndex.get();
                ball.initialized = false;
                ball.state = 0;
                GameAssets.assetManager.finishLoading();
                ball.computeBounds();
                GameContext.showSkinSelect();
            }
        }
        GameContext.handleAdResult(true);
    }

    /**
     * Chooses the timed mission for missionWidget by a weighted pick over 13 kinds. It sizes the
     * mission's target, time limit and coin reward from the player's recent speed, past failures
     * on that kind and a random step from 0 to 4. Below stage 3 it returns before setMission, so
     * the widget keeps its previous mission.
     */
    private void generateWave() {
        int totalMissions = 13;
        int[] weights = new int[totalMissions];
        for (int i = 0; i < totalMissions; i++) {
            // Kinds 0 to 3 and 10 to 12 start at weight 10, and 4 to 9 at 0. The branches below
            // handle only kinds 0 to 3 and 10 to 12; any other kind would reach setMission with
            // the base values.
            weights[i] = (i < 4 || i >= 10) ? 10 : 0;
        }

        int stage = GameState.stage.get();
        if (stage < 3) {
            return;
        }

        float rewardStep = 25, rewardBase = 100;

        // Early play (stage under 10 while the day count is below 2) zeroes kinds 3, 10, 11 and
        // 12, leaving kinds 0 to 2. Up to stage 25 those four drop to 5. Later, a high session
        // mean favours kinds 10 to 12. Example: a mean of 2.5 gives weights 18, 14 and 16 to kinds
        // 10, 11 and 12.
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

        // Each value is constructed at a negative constant and then immediately raised by the same
        // amount; the chosen branch below then adds the computed time, target and reward.
        SecureNumbers.SecureInt startCount = new SecureNumbers.SecureInt(-5);
        startCount.add(5);
        SecureNumbers.SecureInt targetCount = new SecureNumbers.SecureInt(-15);
        targetCount.add(15);
        SecureNumbers.SecureFloat timeLimit = new SecureNumbers.SecureFloat(-35.0F);
        timeLimit.add(35.0F);
        SecureNumbers.SecureInt coinReward = new SecureNumbers.SecureInt(-10);
        coinReward.add(10);

        int idx = DrawUtils.pickWeightedInt(weights);

        // Kinds 2 and 12: a ring count that scales with the stage. The rate is the mean of the
        // latest and average rings per second (2 with no history), times a failure factor. A
        // positive fail count n adds 0.2n and a non-positive one 0.1n, so 2 failures give 1.4 and
        // −1 gives 0.9. The time limit is 60 plus 30 per random step.
        if (idx == 2 || idx == totalMissions - 1) {
            float avgBPS = GameState.blocksPerSecStat.getMean();
            float newBPS = avgBPS > 0 ? (GameState.blocksPerSecStat.getLatest() + avgBPS) * 0.5f : 2f;
            int failCount = GameState.missionDoneFailCounts[idx];
            float failFactor = 1 + (failCount > 0 ? failCount * 0.2f : failCount * 0.1f);
            newBPS *= failFactor;
            int randomStage = DrawUtils.random.nextInt(5);
            float blocks = randomStage * 30f;
            timeLimit.add(blocks + 60f);
            // Example: rate 2, step 1 (30 extra seconds), stage 5: (60 × 5 + 120 × 5) × 1.2 =
            // 1080, rounded to a multiple of 50 as 1100. The reward is 125, or 160 for kind 12.
            float coins = (int) (blocks * newBPS) * stage + (int) (newBPS * 60f) * stage;
            coins *= 1.2f;
            // The rounding grain grows with size: 5 under 100, 10 under 1000, 50 under 5000, 100
            // under 10000, else 500.
            int denom = 5;
            if (coins < 100)    denom = 5;
            else if (coins < 1000)   denom = 10;
            else if (coins < 5000)   denom = 50;
            else if (coins < 10000)  denom = 100;
            else                     denom = 500;
            // round to the nearest multiple of denom
            float ratio = coins / denom;
            int floatPart = (int) ratio;
            // A fraction above one half rounds up; exactly one half rounds down.
            int frac = ratio - floatPart > 0.5f ? floatPart + 1 : floatPart;
            coins = frac * denom;
            targetCount.add((int) coins);
            if (idx == totalMissions - 1) { rewardStep = 35; rewardBase = 125; }
            coinReward.add((int) (rewardStep * randomStage + rewardBase));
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
            float totalLevels = timeBonus * newLPS + base * newLPS;
            targetCount.add(Math.round(totalLevels));
            if (idx == totalMissions - 2) { rewardStep = 35; rewardBase = 125; }
            coinReward.add((int) (rewardStep * randomStage + rewardBase));
        } else if (idx == 0 || idx == totalMissions - 3) {
            float avgBPS = GameState.blocksPerSecStat.getMean();
            float newBPS = avgBPS > 0 ? (GameState.blocksPerSecStat.getLatest() + avgBPS) * 0.5f : 2f;
            int failCount = GameState.missionDoneFailCounts[idx];
            float failFactor = 1 + (failCount > 0 ? failCount * 0.2f : failCount * 0.1f);
            newBPS *= failFactor;
            int randomStage = DrawUtils.random.nextInt(5);
            float blocks = randomStage * 30f;
            timeLimit.add(blocks + 60f);
            float coins = (int) (newBPS * 60f) + (int) (blocks * newBPS);
            int quotient = 5;
            // round to the nearest multiple of quotient
            float ratio = coins / quotient;
            int floatPart = (int) ratio;
            int frac = ratio - floatPart > 0.5f ? floatPart + 1 : floatPart;
            coins = frac * quotient;
            targetCount.add((int) coins);
            if (idx == totalMissions - 3) { rewardStep = 35; rewardBase = 125; }
            coinReward.add((int) (rewardStep * randomStage + rewardBase));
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
            targetCount.add(Math.round(totalLevels));
            // Here idx is 3, so rewardStep and rewardBase stay 25 and 100.
            if (idx == totalMissions - 2) { rewardStep = 35; rewardBase = 125; }
            coinReward.add((int) (rewardStep * randomStage + rewardBase));
        }

        missionWidget.setMission(idx, startCount, targetCount, timeLimit, coinReward);
    }

    /**
     * Recomputes revivePrice from the balance plus victories, the signed change about to apply: 0
     * at construction, the negated price after a coin second chance. Each tier is written as a set
     * followed by an add: below 150 it is 153 and −3, below 250 it is 256 and −6, below 350 it is
     * 366 and −16, below 500 it is 587 and −87, otherwise 555 and −5. Example: 600 coins minus a
     * 550 price is 50, the first tier.
     */
    private void adjustDifficulty(long victories) {
        long totalWins = GameState.coins.get() + victories;
        if (totalWins < 150) {
            revivePrice.set(153);
            revivePrice.add(-3);
        } else if (totalWins < 250) {
            revivePrice.set(256);
            revivePrice.add(-6);
        } else if (totalWins < 350) {
            revivePrice.set(366);
            revivePrice.add(-16);
        } else if (totalWins < 500) {
            revivePrice.set(587);
            revivePrice.add(-87);
        } else {
            revivePrice.set(555);
            revivePrice.add(-5);
        }
    }

    /**
     * Resets afterburn and the streak, then tunes difficulty. update passes true when the ball
     * fails and false when the level is completed. The true branch ends any win streak, counts a
     * lost streak, lowers difficultyScaleA by 0.2 (floor 0.1) and raises difficultyScaleB by 0.25
     * (cap 2.85). The false branch raises A by 0.15 up to 1.0 before day 3 or 1.25 from then, and
     * lowers B by 0.2, not below 1. Example: A at 0.95 on day 1 becomes 1.0.
     */
    private static void adjustSpeed(boolean gameWon) {
        StairLevel.resetStreak();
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

    /**
     * Moves the finished run's score into lastScore and raises today's best and the all-time best
     * from it, keeping the old best in previousBest and setting newBest. It must run before the
     * score is reset. Example: best 40 and score 55 give previousBest 40, best 55 and newBest
     * true. A score of 30 leaves best at 40 and newBest false.
     */
    private void updateTimers() {
        GameState.lastScore.copyFrom(GameState.score);
        if (GameState.bestScoreToday.get() < GameState.lastScore.get()) {
            GameState.bestScoreToday.copyFrom(GameState.lastScore);
        }
        previousBest = GameState.bestScore.get();
        if (GameState.bestScore.get() < GameState.lastScore.get()) {
            GameState.bestScore.copyFrom(GameState.lastScore);
            newBest = true;
        } else newBest = false;
    }

    /**
     * Offers an ad after a run or a dismissed prompt, only above stage adSkipTillStage and once
     * the ad timeout has passed. It first tries an unseen new-game slot (state 10, adMode 2).
     * Unless adFreeState is 1920, it then tries a cross-promo slot (adMode 1), then the built-in
     * promo when no interstitial is loaded (adMode 0), and finally the interstitial through state
     * 3. Each promo path gives the close button a 2 second delay.
     */
    private void tryOfferReward() {
        if (GameState.stage.get() > GameContext.adSkipTillStage.get() && GameContext.isAdTimedOut()) {
            PromoNotifier.AdBanner rewardSlot = PromoNotifier.pickBanner(1);
            if (rewardSlot != null && rewardSlot.request.response != null && rewardSlot.shownCount == 0) {
                adSlot = rewardSlot;
                GameAssets.beginSoundSuppression();
                screenState = 10;
                adMode = 2;
                closeDelay = 2.0f;
                adSlot.shownCount++;
                GameContext.openNewGameScreen(adSlot.id);
                return;
            }
            if (GameContext.adFreeState.get() != 1920) {
                // crossPromoRandom chooses PromoNotifier's fallback pick over a kind-2 banner.
                if (GameContext.crossPromoRandom) rewardSlot = PromoNotifier.pickFallback();
                else rewardSlot = PromoNotifier.pickBanner(2);
                if (rewardSlot != null && rewardSlot.request.response != null) {
                    // With an interstitial loaded, a slot still shows if retryCount has run out
                    // and the slot is unseen. Showing resets retryCount to 2.
                    if (!GameContext.interstitialReady || (GameContext.retryCount <= 0 && rewardSlot.shownCount == 0)) {
                        adSlot = rewardSlot;
                        GameAssets.beginSoundSuppression();
                        screenState = 10;
                        adMode = 1;
                        closeDelay = 2.0f;
                        adSlot.shownCount++;
                        GameContext.retryCount = 2;
                        if (!GameContext.interstitialReady) GameContext.reportAdNotReady(0);
                        GameContext.openCrossPromoScreen(adSlot.id);
                        return;
                    }
                }
                // No slot was shown and no interstitial is loaded: the built-in promo page from
                // the static arrays is shown instead.
                if (!GameContext.interstitialReady) {
                    screenState = 10;
                    adMode = 0;
                    closeDelay = 2.0f;
                    GameContext.reportAdNotReady(0);
                    return;
                }
                // Loaded and nothing shown: states 3 and 4 show the interstitial, and the current
                // state is kept for previousState. Each interstitial counts retryCount down.
                previousState = screenState;
                screenState = 3;
                countdown = 0;
                GameContext.retryCount--;
            }
        }
    }

    /**
     * Follows the promo currently shown. With adMode 0 it opens the built-in link for adIndex,
     * choosing the Android array or the other store array and tagging the query as banner or
     * full-page, then advances adIndex. Otherwise it opens adSlot's target through the new-game or
     * the cross-promo call by slot kind, marks that slot shown and clears adMode and adSlot. With
     * a nonzero adMode and no slot it does nothing.
     */
    static void openStoreLink(GameScreen self, boolean isBanner) {
        if (self.adMode == 0) {
            if (GameContext.isAndroid()) {
                if (self.adIndex < 4) {
                    if (isBanner) {
                        GameContext.openUrl(androidStoreUrls[self.adIndex] + "&referrer=utm_source%3Dgame10%26utm_medium%3Dbanner10");
                    } else {
                        GameContext.openUrl(androidStoreUrls[self.adIndex] + "&referrer=utm_source%3Dgame10%26utm_medium%3Dinter10");
                    }
                } else {
                    if (isBanner) {
                        GameContext.openUrl(androidStoreUrls[self.adIndex] + "?utm_source=inapp-android&utm_medium=banner10x&utm_campaign=game10");
                    } else {
                        GameContext.openUrl(androidStoreUrls[self.adIndex] + "?utm_source=inapp-android&utm_medium=inter10x&utm_campaign=game10");
                    }
                }
            } else {
                if (self.adIndex < 4) {
                    if (isBanner) {
                        GameContext.openUrl(storeUrls[self.adIndex] + "?pt=PROVIDER_TOKEN&ct=game10banner&mt=8");
                    } else {
                        GameContext.openUrl(storeUrls[self.adIndex] + "?pt=PROVIDER_TOKEN&ct=game10inter&mt=8");
                    }
                } else {
                    if (isBanner) {
                        GameContext.openUrl(storeUrls[self.adIndex] + "?pt=PROVIDER_TOKEN&ct=game10bannerx&mt=8");
                    } else {
                        GameContext.openUrl(storeUrls[self.adIndex] + "?pt=PROVIDER_TOKEN&ct=game10interx&mt=8");
                    }
                }
            }
            // Same advance as after each run: Android skips 1 and 5 wraps to 0. Example on
            // Android: 0, 2, 3, 4, 0.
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

    /**
     * Recolours the background emitter from StairLevel.bgTopColor. A bright background (channel
     * sum above 2.56) gets darker particles, starting 0.25 below it and ending 0.45 below;
     * otherwise particles start 0.15 above it and fade towards white. Example: a 0.9 grey
     * background (sum 2.7) starts them at 0.65 and ends them at 0.45. The end alpha is 0 either
     * way.
     */
    final void updateGradient() {
        ParticleEmitter gt = gradientTheme;
        gt.startColors[0].a = 0.9f;
        Color bc = StairLevel.bgTopColor;
        if (bc.r + bc.g + bc.b > 2.56f) {
            gt.startColors[0].r = bc.r - 0.25f;
            gt.startColors[0].g = bc.g - 0.25f;
            gt.startColors[0].b = bc.b - 0.25f;
            gt.endColors[0].a = 0.0f;
            gt.endColors[0].r = bc.r - 0.45f;
            gt.endColors[0].g = bc.g - 0.45f;
            gt.endColors[0].b = bc.b - 0.45f;
        } else {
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
        if (shapeRenderer != null) {
            shapeRenderer.dispose();
            shapeRenderer = null;
        }
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
        if (sceneRenderer != null) {
            sceneRenderer.dispose();
            sceneRenderer = null;
        }
        if (giftScreen != null) {
            giftScreen.dispose();
            giftScreen = null;
        }
        // The handler is removed under GameContext.lock.
        synchronized (GameContext.lock) {
            if (inputHandler != null) {
                GameContext.screenManager.removeInput(inputHandler);
                inputHandler = null;
            }
        }
        StairLevel.clearLevel();
    }

    @Override
    public final void onHide() {

    }

    @Override
    public final void pause() {
        if (phase == 6 && !GameContext.menuOpen) {
            float interval = 9.0f - attemptCount;
            if (interval < 5.0f) interval = 4.25f;
            if (interval - countdown > 1.0f) countdown = interval - 1.0f;
        }
    }

    @Override
    public final void onShow() {
        if (screenState == 3 || screenState == 4) {
            screenState = previousState;
            previousState = 0;
        }
    }

    @Override
    public final boolean isReady() {
        if (screenState == 11) {
            reloadLevel();
            return true;
        }
        return false;
    }

    @Override
    public final void onAdsRemoved() {
        if (GameContext.adFreeState.get() == 1920 && screenState == 6) {
            GameAssets.playTick();
            GameAssets.endSoundSuppression();
            screenState = 5;
        }
    }

    @Override
    public final void onSecondChance() {
        int action = pendingAction.getAndSet(0);
        if (action == 0) { // second chance
            ball.launch();
            resetForSecondChance(this);
            GameContext.startGame("second chance");
            GameAssets.endSoundSuppression();
            phase = 2;
            flags.increment();
            newBest = false;
        } else if (action == 1) { // unlock a random skin
            // Unlock weights: owned skins get 0, skins 0 to 11 get 1, 12 to 15 get 0.6, and 16 on
            // get 0.3. Example: with only skins 3 and 14 locked, skin 3 has weight 1 against 0.6
            // for skin 14.
            float[] unlockPriority = new float[GameState.skinCount];
            for (int l = 0; l < GameState.skinCount; l++) {
                if (GameState.skinsOwned.and(1 << l) != 0) unlockPriority[l] = 0.0f;
                else if (l > 15) unlockPriority[l] = 0.3f;
                else if (l > 11) unlockPriority[l] = 0.6f;
                else unlockPriority[l] = 1.0f;
            }
            int newSlot = DrawUtils.pickWeighted(unlockPriority);
            selectSkin(newSlot, 1);
        } else if (action == 2) {
            giftScreen.startCount();
        }
        consumed = false;
        inputReady = false;
        GameContext.limitFrames = false;
    }


    /**
     * Draws the current screenState. refresh first lets prepareScreen update per-frame layout
     * before anything is drawn. Every branch begins and ends its own batch, so no batch is left
     * open between states.
     */
    @Override
    public final void render(float delta, boolean refresh) {
        if (refresh) {
            this.prepareScreen();
        }
        // Every branch below draws in the full-window viewport.
        Gdx.gl.glViewport(0, 0, GameContext.screenWidthPx, GameContext.screenHeightPx);
        // Play screen. A full-screen gradient from StairLevel's palette is drawn first with
        // blending off. Then the 3D scene is drawn in three passes: opaque parts with culling and
        // depth writes, masked parts additively (SRC_ALPHA, ONE) without depth testing, and
        // blended parts tested against depth but not writing it, so translucent parts do not hide
        // each other. Particles follow, then the 2D overlay.
        if (this.screenState == 5) {
            Gdx.gl.glDisable(GL20.GL_BLEND);
            this.shapeRenderer.setProjectionMatrix(GameContext.orthoCamera.combined);
            this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            this.shapeRenderer.rect(0.0f, 0.0f, 1200.0f, 1920.0f, StairLevel.bgTopColor, StairLevel.bgBottomColor, StairLevel.accentColorB, StairLevel.accentColorA);
            this.shapeRenderer.end();
            Gdx.gl.glEnable(GL20.GL_CULL_FACE);
            Gdx.gl.glCullFace(GL20.GL_BACK);
            Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
            Gdx.gl.glDepthFunc(GL20.GL_LESS);
            Gdx.gl.glDepthMask(true);
            Gdx.gl.glDisable(GL20.GL_BLEND);
            this.sceneRenderer.renderOpaque(GameContext.perspectiveCamera);
            Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            this.sceneRenderer.renderMasked(GameContext.perspectiveCamera);
            Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
            Gdx.gl.glDisable(GL20.GL_CULL_FACE);
            Gdx.gl.glDepthMask(false);
            this.sceneRenderer.renderBlended(GameContext.perspectiveCamera);
            this.sceneRenderer.resetNodes();
            this.sceneRenderer.flushDecals();
            this.drawParticles();
            Gdx.gl.glDisable(GL20.GL_CULL_FACE);
            // Result phases 5, 6, 7 and 9 lay a gradient of the derived teal shades over the
            // scene.
            if (this.phase == 5 || this.phase == 7 || this.phase == 6 || this.phase == 9) {
                this.shapeRenderer.setProjectionMatrix(GameContext.orthoCamera.combined);
                this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                this.shapeRenderer.rect(0.0f, 0.0f, 1200.0f, 1920.0f, this.colorBallLight, this.colorBallDark, this.accentTeal, this.accentTeal);
                this.shapeRenderer.end();
            }
            GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
            GameContext.spriteBatch.begin();
            if (this.phase != 7) {
                // The displayed score follows GameState.score every frame except in phase 7, where
                // the last value is kept frozen on screen.
                this.shownScore = GameState.score.get();
            }
            // An orange title banner is drawn in phases 5 and 7. The green bottom banner appears
            // in phase 7, and in phase 5 unless this is the ad-free first revive (adFreeState 1920
            // and cursor 0).
            if (this.phase == 5 || this.phase == 7 || this.phase == 6 || this.phase == 9) {
                if (this.phase == 7 || this.phase == 5) {
                    GameContext.spriteBatch.setColor(this.shadowColor);
                    GameContext.spriteBatch.draw(GameAssets.shadowQuadTexture, 0.0f, this.topBannerY - 30.0f, 1200.0f, this.topBannerHeight + 45.0f, 0.25f, 1.0f, 0.75f, 0.0f);
                    GameContext.spriteBatch.setColor(this.colorOrange);
                    GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, this.topBannerY, 1200.0f, this.topBannerHeight);
                    GameContext.adFreeState.get();
                    if (this.phase == 7 || (this.phase == 5 && (GameContext.adFreeState.get() != 1920 || this.cursor != 0))) {
                        GameContext.spriteBatch.setColor(this.shadowColor);
                        GameContext.spriteBatch.draw(GameAssets.shadowQuadTexture, 0.0f, this.bottomBannerY - 30.0f, 1200.0f, this.bottomBannerHeight + 45.0f, 0.25f, 1.0f, 0.75f, 0.0f);
                        GameContext.spriteBatch.setColor(this.colorGreen);
                        GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, this.bottomBannerY, 1200.0f, this.bottomBannerHeight);
                    }
                }
            }
            // Afterburn gauge during play: two faint circles and the ring centred on y 760. While
            // afterburn is active and the gauge is below a third, a "!" alternates red and white
            // every quarter second of animTime.
            if (this.phase == 2 && StairLevel.afterburnLevel != 0.0) {
                GameContext.spriteBatch.setColor(0.0f, 0.0f, 0.0f, 0.2f);
                // Outline circles are centred on y 760. Their height is scaled by scaleFactor so
                // they stay round: a width of 148 gives a height of 148 * scaleFactor.
                GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, 526.0f, 760.0f - GameContext.scaleFactor * 74.0f, 148.0f, GameContext.scaleFactor * 74.0f * 2.0f);
                GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, 535.0f, 760.0f - GameContext.scaleFactor * 65.0f, 130.0f, GameContext.scaleFactor * 65.0f * 2.0f);
                this.afterburnRing.setValue(StairLevel.afterburnLevel);
                if (!StairLevel.afterburnActive) {
                    this.afterburnRing.setTint(Color.WHITE);
                } else {
                    this.afterburnRing.setTint(Color.RED);
                }
                this.afterburnRing.draw(GameContext.spriteBatch, 531.0f, 760.0f - GameContext.scaleFactor * 69.0f, 138.0f, GameContext.scaleFactor * 69.0f * 2.0f);
                if (StairLevel.afterburnActive && StairLevel.afterburnLevel < 0.33f) {
                    GameAssets.boldFont.getData().setScale(1.85f, 1.85f);
                    if (this.animTime % 0.5f < 0.25f) {
                        GameAssets.boldFont.setColor(1.0f, 0.0f, 0.0f, 0.8f);
                    } else {
                        GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 0.8f);
                    }
                    GameAssets.boldFont.draw(GameContext.spriteBatch, "!", 600.0f, 790.0f, 0.0f, Align.center, false);
                }
            }
            // Fraction of stairs passed; the cast avoids integer division. Example: 12 of 40 gives
            // 0.3, which fills 30 percent of the bar and makes phase 6 print 30.
            float out = (float) StairLevel.stairOffset / StairLevel.totalStairs;
            GameContext.spriteBatch.setColor(0.1f, 0.1f, 0.1f, 0.16f);
            // A faint plate spans both circles and the bar. The bar's track follows at 35 percent
            // alpha, then its filled share in the full fog colour.
            GameContext.spriteBatch.draw(GameAssets.levelBarBackTexture, this.levelLeftIcon.x - 28.0f, this.levelLeftIcon.y - 21.0f, this.levelLeftIcon.width + this.progressBar.width + this.levelRightIcon.width + 40.0f, this.levelLeftIcon.height + 43.0f);
            GameContext.spriteBatch.setColor(StairLevel.fogColor.r, StairLevel.fogColor.g, StairLevel.fogColor.b, 0.35f);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, this.progressBar.x, this.progressBar.y, this.progressBar.width, this.progressBar.height);
            GameContext.spriteBatch.setColor(StairLevel.fogColor);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, this.progressBar.x, this.progressBar.y, this.progressBar.width * out, this.progressBar.height);
            GameContext.spriteBatch.setColor(StairLevel.fogColor);
            GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.levelLeftIcon.x, this.levelLeftIcon.y, this.levelLeftIcon.width, this.levelLeftIcon.height);
            GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.levelRightIcon.x, this.levelRightIcon.y, this.levelRightIcon.width, this.levelRightIcon.height);
            // Counters use the font scale layoutText chose, which may be the shrunk scale for long
            // numbers.
            GameAssets.boldFont.getData().setScale(this.fontScaleX, this.fontScaleY);
            GameAssets.boldFont.setColor(this.colorWhite);
            // The counters show the current level and the next: stage + 1 and stage + 2, as
            // captured at level build.
            GameAssets.boldFont.draw(GameContext.spriteBatch, Long.toString(this.lastTimeA + 1), this.counterLeftX, this.counterTextY, 0.0f, Align.center, false);
            GameAssets.boldFont.draw(GameContext.spriteBatch, Long.toString(this.lastTimeA + 2), this.counterRightX, this.counterTextY, 0.0f, Align.center, false);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.0f, 2.0f);
            GameAssets.boldFont.setColor(this.colorShadow);
            // Text is drawn twice, first a shadow offset 2 right and 2 down, then the main copy.
            // The same pattern repeats throughout render.
            GameAssets.boldFont.draw(GameContext.spriteBatch, Long.toString(this.shownScore), 602.0f, this.progressY - 2.0f, 0.0f, Align.center, false);
            if (this.phase == 7 && this.newBest) {
                GameAssets.boldFont.setColor(this.colorWhiteTint);
            } else {
                GameAssets.boldFont.setColor(this.colorWhiteAlt);
            }
            GameAssets.boldFont.draw(GameContext.spriteBatch, Long.toString(this.shownScore), 600.0f, this.progressY, 0.0f, Align.center, false);
            // Floating popups kept by StairLevel draw inside this batch.
            int i = 0;
            int limit = StairLevel.popups.size();
            while (i < limit) {
                StairLevel.popups.get(i).draw();
                ++i;
            }
            if (this.phase == 9 || this.phase == 6 || this.phase == 7) {
                long best = GameState.bestScore.get();
                // Best-score lines appear only when a best score above 0 exists. When newBest,
                // text 10 is shown with previousBest one line lower.
                if (best > 0) {
                    GameAssets.boldFont.setColor(this.colorShadow);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
                    if (!this.newBest) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.concat(best, LocalizedStrings.getText(9)), 602.0f, this.progressY - this.lineSpacing * 1.2f - 2.0f, 0.0f, Align.center, false);
                    } else {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(10), 602.0f, this.progressY - this.lineSpacing * 1.2f - 2.0f, 0.0f, Align.center, false);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.concat(this.previousBest, LocalizedStrings.getText(9)), 602.0f, this.progressY - this.lineSpacing * 2.2f - 2.0f, 0.0f, Align.center, false);
                    }
                    if (!this.newBest) {
                        GameAssets.boldFont.setColor(this.colorWhiteSoft);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.concat(best, LocalizedStrings.getText(9)), 600.0f, this.progressY - this.lineSpacing * 1.2f, 0.0f, Align.center, false);
                    } else {
                        GameAssets.boldFont.setColor(this.colorWhiteTint);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(10), 600.0f, this.progressY - this.lineSpacing * 1.2f, 0.0f, Align.center, false);
                        GameAssets.boldFont.setColor(this.colorWhiteSoft);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.concat(this.previousBest, LocalizedStrings.getText(9)), 600.0f, this.progressY - this.lineSpacing * 2.2f, 0.0f, Align.center, false);
                    }
                }
            }
            // The hint box's height depends on language and the zoom factor, and its bottom is 660 -
            // height + 50 * zoom. Example: zoom 1, first branch, language 0 gives height 200 and a
            // box from 510 to 710 around the 660 text baseline.
            if (this.phase == 1 || this.phase == 3) {
                GameContext.spriteBatch.setColor(this.colorBlack);
                // Blinks for the first frames, then stays on the first hint.
                if (this.blinkFrame < 6 ? this.blinkFrame % 2 == 0 : true) {
                    float offset = GameState.language == 1 ? DrawUtils.getZoomFactor() * 260.0f : DrawUtils.getZoomFactor() * 200.0f;
                    float boxY = 660.0f - offset + DrawUtils.getZoomFactor() * 50.0f;
                    GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 35.0f, boxY, 1130.0f, offset);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
                    GameAssets.boldFont.setColor(this.colorBottom);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(0), 600.0f, 660.0f, 0.0f, Align.center, false);
                } else {
                    // Text 93, with markup, shows when blinkFrame is 1, 3 or 5, so the first six
                    // starts alternate the two hints. Its box is 310 × zoom tall for language 0
                    // and 380 × zoom for the others.
                    float offset = GameState.language == 0 ? DrawUtils.getZoomFactor() * 310.0f : DrawUtils.getZoomFactor() * 380.0f;
                    float boxY = 660.0f - offset + DrawUtils.getZoomFactor() * 50.0f;
                    GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 35.0f, boxY, 1130.0f, offset);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
                    GameAssets.boldFont.setColor(this.colorBottom);
                    GameAssets.boldFont.getData().markupEnabled = true;
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(93), 600.0f, 660.0f, 0.0f, Align.center, false);
                    GameAssets.boldFont.getData().markupEnabled = false;
                }
            }
            // Phase 3 draws a fixed paused label. Phase 8 draws no panel at all.
            if (this.phase == 3) {
                GameContext.spriteBatch.setColor(this.accentTeal);
                GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 450.0f, 960.0f, 300.0f, 100.0f);
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
                GameAssets.boldFont.setColor(this.colorAccent);
                GameAssets.boldFont.draw(GameContext.spriteBatch, "PAUSED", 600.0f, 1030.0f, 0.0f, Align.center, false);
            } else if (this.phase != 8) {
                if (this.phase == 9) {
                    GameAssets.boldFont.setColor(this.colorShadow);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.65f, 1.65f);
                    // DrawUtils.format leaves its text in the shared DrawUtils.builder. The shadow
                    // copy here and the main copy drawn from builder.toString() below use the same
                    // text, so the builder must not be cleared between them.
                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.format(LocalizedStrings.getText(8), this.lastTimeA + 1).toString(), 602.0f, 1528.0f, 0.0f, Align.center, false);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f, 1.2f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(66), 602.0f, this.shareButton.y - 50.0f - 2.0f, 0.0f, Align.center, false);
                    GameAssets.boldFont.setColor(this.colorYellowPale);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.65f, 1.65f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.builder.toString(), 600.0f, 1530.0f, 0.0f, Align.center, false);
                    DrawUtils.builder.setLength(0);
                    // Skin panel between y 1000 and 1300: text 69 above a percentage. The
                    // percentage counts up while progress animates, and bounces at 100 after an
                    // unlock.
                    if (this.skinUnlocked || this.skinProgressShown) {
                        GameContext.spriteBatch.setColor(this.shadowColor);
                        GameContext.spriteBatch.draw(GameAssets.shadowQuadTexture, 0.0f, 970.0f, 1200.0f, 345.0f, 0.25f, 1.0f, 0.75f, 0.0f);
                        GameContext.spriteBatch.setColor(this.colorPink);
                        GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 1000.0f, 1200.0f, 300.0f);
                        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.85f);
                        GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 1000.0f, 1200.0f, 2.0f);
                        GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 1299.0f, 1200.0f, 2.0f);
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.5f, 1.5f);
                        GameAssets.boldFont.setColor(this.colorWhiteMid);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(69), 600.0f, 1230.0f, 0.0f, Align.center, false);
                        GameAssets.boldFont.setColor(this.colorYellow);
                        if (!this.skinUnlocked) {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f + this.shownSkinProgress * 0.4f, DrawUtils.getZoomFactor() * 1.2f + this.shownSkinProgress * 0.4f);
                            // The label shows shownSkinProgress as a percentage and its scale grows with
                            // it. Example: shownSkinProgress 0.5 shows 50 with scale raised by 0.2. With
                            // skinUnlocked it shows 100 and bounces instead.
                            DrawUtils.format(LocalizedStrings.getText(70), this.shownSkinProgress * 100.0f);
                        } else {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.7f + this.bounceAnim.getValue(), DrawUtils.getZoomFactor() * 1.7f + this.bounceAnim.getValue());
                            DrawUtils.format(LocalizedStrings.getText(70), 100.0f);
                        }
                        GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.builder.toString(), 600.0f, 1140.0f, 0.0f, Align.center, false);
                        DrawUtils.builder.setLength(0);
                    }
                    // Gift row at y 790: a pulsing green button once freeGiftTimer reaches 0,
                    // otherwise a red countdown.
                    GameContext.spriteBatch.setColor(this.shadowColor);
                    GameContext.spriteBatch.draw(GameAssets.shadowQuadTexture, 0.0f, 760.0f, 1200.0f, 195.0f, 0.25f, 1.0f, 0.75f, 0.0f);
                    if (GameState.freeGiftTimer <= 0.0f) {
                        GameContext.spriteBatch.setColor(this.colorGreen);
                        GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.giftButton.x, this.giftButton.y, this.giftButton.width, this.giftButton.height);
                        GameAssets.boldFont.getData().markupEnabled = true;
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f + this.pulse.getValue() * 0.006f, DrawUtils.getZoomFactor() * 1.2f + this.pulse.getValue() * 0.006f);
                        GameAssets.boldFont.setColor(this.colorShadow);
                        // Text 78 takes two markup arguments: empty for the shadow copy, and a
                        // white colour tag pair for the main copy, so part of the label shows
                        // white within the yellow.
                        GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.format(LocalizedStrings.getText(78), "", "").toString(), 602.0f, 888.0f, 0.0f, Align.center, false);
                        DrawUtils.builder.setLength(0);
                        GameAssets.boldFont.setColor(this.colorYellow);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.format(LocalizedStrings.getText(78), "[#FFFFFF]", "[]").toString(), 600.0f, 890.0f, 0.0f, Align.center, false);
                        GameAssets.boldFont.getData().markupEnabled = false;
                        DrawUtils.builder.setLength(0);
                        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.98f);
                        GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, 0.0f, 790.0f, 1200.0f, 150.0f);
                        // The tapping finger shows only on the first runs (runCount below 2) and
                        // only if its texture loaded. It rides the pulse, and the tap
                        // mark shows only while the pulse value is under 3.
                        if (GameState.runCount < 2 && GameAssets.tappingFingerTexture != null) {
                            float fingerSize = DrawUtils.getZoomFactor() * 200.0f;
                            float posY = this.giftButton.y - fingerSize * 0.8f - this.pulse.getValue() * 3.0f;
                            GameContext.spriteBatch.draw(GameAssets.tappingFingerTexture, 686.0f, posY, DrawUtils.getScaleX() * 200.0f, fingerSize);
                            if (this.pulse.getValue() < 3.0f && GameAssets.tappingEffectTexture != null) {
                                GameContext.spriteBatch.setColor(0.0f, 0.0f, 0.0f, 0.15f);
                                GameContext.spriteBatch.draw(GameAssets.tappingEffectTexture, 680.0f, this.giftButton.y + 50.0f, DrawUtils.getScaleX() * 160.0f, DrawUtils.getZoomFactor() * 150.0f);
                            }
                        }
                    } else {
                        GameContext.spriteBatch.setColor(this.accentRed);
                        GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 790.0f, 1200.0f, 150.0f);
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f, 1.2f);
                        // The countdown's left edge is measured from a "00:00" sample so the label
                        // does not shift as the digits change; both copies are then drawn
                        // left-aligned from that x.
                        glyphLayout.setText(GameAssets.boldFont, DrawUtils.format(LocalizedStrings.getText(79), "", "00:00", "").toString());
                        DrawUtils.builder.setLength(0);
                        float x = 600.0f - glyphLayout.width * 0.5f;
                        String timeText = DrawUtils.formatTime(GameState.freeGiftTimer);
                        String text = DrawUtils.format(LocalizedStrings.getText(79), "", timeText, "").toString();
                        DrawUtils.builder.setLength(0);
                        String line = DrawUtils.format(LocalizedStrings.getText(79), "[#FFFFFFD0]", timeText, "[]").toString();
                        DrawUtils.builder.setLength(0);
                        GameAssets.boldFont.getData().markupEnabled = true;
                        GameAssets.boldFont.setColor(this.colorShadow);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, text, x + 2.0f, 888.0f, 0.0f, Align.left, false);
                        GameAssets.boldFont.setColor(this.colorYellow);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, line, x, 890.0f, 0.0f, Align.left, false);
                        GameAssets.boldFont.getData().markupEnabled = false;
                    }
                    GameAssets.boldFont.setColor(this.colorWhiteTint);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f, 1.2f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(66), 600.0f, this.shareButton.y - 50.0f, 0.0f, Align.center, false);
                    this.drawFrames();
                } else if (this.phase == 5) {
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.85f, 1.85f);
                    GameAssets.boldFont.setColor(this.colorYellowTint);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(65), 600.0f, this.panelTop, 0.0f, Align.center, false);
                    GameAssets.boldFont.setColor(this.colorShadow);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.concat(GameState.bestScore.get(), LocalizedStrings.getText(9)), 602.0f, this.progressY - this.lineSpacing * 1.2f - 2.0f, 0.0f, Align.center, false);
                    if (GameContext.adFreeState.get() == 1920 && this.cursor == 0) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(2), 602.0f, 1150.0f, 0.0f, Align.center, false);
                    } else {
                        if (this.getStep(this.cursor) == 3 && GameContext.currentDay == this.dayIndexGift) {
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(63), 602.0f, 1265.2001f, 0.0f, Align.center, false);
                        } else if (this.getStep(this.cursor) == 2 && !GameState.daysCount.isOne()) {
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(3), 602.0f, 1265.2001f, 0.0f, Align.center, false);
                        } else {
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(4), 602.0f, 1265.2001f, 0.0f, Align.center, false);
                        }
                        // Text 5 uses scale 1.1 for language 1, 1.2 for language 5 and 1.3 for the
                        // others.
                        if (GameState.language == 1) {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.1f, 1.1f);
                        } else if (GameState.language == 5) {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f, 1.2f);
                        } else {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.3f, 1.3f);
                        }
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(5), 602.0f, this.bottomTextY - 2.0f, 0.0f, Align.center, false);
                    }
                    GameAssets.boldFont.setColor(this.colorWhiteSoft);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.concat(GameState.bestScore.get(), LocalizedStrings.getText(9)), 600.0f, this.progressY - this.lineSpacing * 1.2f, 0.0f, Align.center, false);
                    GameAssets.boldFont.setColor(this.colorGoldPale);
                    if (GameContext.adFreeState.get() == 1920 && this.cursor == 0) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(2), 600.0f, 1152.0f, 0.0f, Align.center, false);
                    } else {
                        if (this.getStep(this.cursor) == 3 && GameContext.currentDay == this.dayIndexGift) {
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(63), 600.0f, 1267.2001f, 0.0f, Align.center, false);
                        } else if (this.getStep(this.cursor) == 2 && !GameState.daysCount.isOne()) {
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(3), 600.0f, 1267.2001f, 0.0f, Align.center, false);
                        } else {
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(4), 600.0f, 1267.2001f, 0.0f, Align.center, false);
                        }
                        GameAssets.boldFont.setColor(this.colorWhiteLight);
                        if (GameState.language == 1) {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.1f, 1.1f);
                        } else if (GameState.language == 5) {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f, 1.2f);
                        } else {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.3f, 1.3f);
                        }
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(5), 600.0f, this.bottomTextY - 0.0f, 0.0f, Align.center, false);
                    }
                } else if (this.phase == 6) {
                    // Wait time as in the touch handling. fade runs from 1 to 0 over the last
                    // three seconds. Example: attemptCount 0 and countdown 7.5 leave 1.5 seconds,
                    // so fade is 0.5. When phase 6 starts without a ready ad, countdown begins at
                    // 10, so fade is 0 at once and the coin and give-up rows show straight away.
                    float time = 9.0f - this.attemptCount;
                    time = time < 5.0f ? 4.25f : time;
                    float fade = time - this.countdown;
                    if (fade <= 3.0f) {
                        fade /= 3.0f;
                        if (fade < 0.0f) {
                            fade = 0.0f;
                        }
                    } else {
                        fade = 1.0f;
                    }
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
                    GameAssets.boldFont.setColor(this.colorShadow);
                    glyphLayout.setText(GameAssets.boldFont, "W");
                    // The percentage of stairs passed comes from the bar's fraction and is drawn
                    // above the ring, at titleY + 320 plus 2.25 heights of "W".
                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.format(LocalizedStrings.getText(34), (int) (out * 100.0f)).toString(), 602.0f, this.titleY + 320.0f + glyphLayout.height * 2.25f - 2.0f, 0.0f, Align.center, false);
                    DrawUtils.builder.setLength(0);
                    GameAssets.boldFont.setColor(this.colorShadow.r, this.colorShadow.g, this.colorShadow.b, this.colorShadow.a * fade);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.4f, 1.4f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(6), 602.0f, 958.0f, 0.0f, Align.center, false);
                    GameContext.spriteBatch.setColor(this.colorShadow.r, this.colorShadow.g, this.colorShadow.b, this.colorShadow.a * fade);
                    GameContext.spriteBatch.draw(GameAssets.adsRewardedRegion, 602.0f - 90.0f * GameContext.uiScale, this.titleY - 2.0f + 80.0f, GameContext.uiScale * 180.0f, 180.0f);
                    GameAssets.boldFont.setColor(this.colorShadow.r, this.colorShadow.g, this.colorShadow.b, this.colorShadow.a * fade);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.5f, 2.5f);
                    String secondsText = Integer.toString((int) (time - this.countdown));
                    GameAssets.boldFont.draw(GameContext.spriteBatch, secondsText, 602.0f, this.titleY - glyphLayout.height * 3.8f - 2.0f, 0.0f, Align.center, false);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
                    GameAssets.boldFont.setColor(this.colorWhiteFull);
                    glyphLayout.setText(GameAssets.boldFont, "W");
                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.format(LocalizedStrings.getText(34), (int) (out * 100.0f)).toString(), 600.0f, this.titleY + 320.0f + glyphLayout.height * 2.25f - 0.0f, 0.0f, Align.center, false);
                    DrawUtils.builder.setLength(0);
                    GameAssets.boldFont.setColor(this.colorWhiteEdge.r, this.colorWhiteEdge.g, this.colorWhiteEdge.b, this.colorWhiteEdge.a * fade);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.4f, 1.4f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(6), 600.0f, 960.0f, 0.0f, Align.center, false);
                    GameContext.spriteBatch.setColor(StairLevel.fogColor.r, StairLevel.fogColor.g, StairLevel.fogColor.b, fade);
                    GameContext.spriteBatch.draw(GameAssets.adsRewardedRegion, 600.0f - 90.0f * GameContext.uiScale, this.titleY + 80.0f, GameContext.uiScale * 180.0f, 180.0f);
                    GameAssets.boldFont.setColor(this.colorWhiteHalf.r, this.colorWhiteHalf.g, this.colorWhiteHalf.b, this.colorWhiteHalf.a * fade);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.5f, 2.5f);
                    int secondsLeft = (int) (time - this.countdown);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(secondsLeft), 600.0f, this.titleY - glyphLayout.height * 3.8f, 0.0f, Align.center, false);
                    // The ring shows the elapsed share of the wait, countdown over time, in a
                    // shadow pass and a main pass.
                    if (fade > 0.0f) {
                        float f = this.countdown / time;
                        this.reviveRing.setValue(f);
                        this.reviveRing.reset();
                        this.reviveRing.setTint(StairLevel.fogColor);
                        this.reviveRing.setRgba(0.050000012f, 0.050000012f, 0.050000012f, fade * 0.050000012f);
                        this.reviveRing.draw(GameContext.spriteBatch, 600.0f - 158.0f * GameContext.uiScale, this.titleY - 2.0f, GameContext.uiScale * 160.0f * 2.0f, 324.0f);
                        this.reviveRing.setTint(StairLevel.horizonColor);
                        this.reviveRing.draw(GameContext.spriteBatch, 600.0f - GameContext.uiScale * 160.0f, this.titleY, GameContext.uiScale * 160.0f * 2.0f, 320.0f);
                    }
                    // The coin option shows only when the coin balance covers the amount held in
                    // revivePrice. The same amount is printed in the label.
                    if (GameState.coins.get() >= this.revivePrice.get()) {
                        GameContext.spriteBatch.setColor(this.colorGreen);
                        GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.dialogBottomButton.x + 5.0f, this.dialogBottomButton.y + 5.0f, this.dialogBottomButton.width - 10.0f, this.dialogBottomButton.height - 10.0f);
                        GameContext.spriteBatch.setColor(0.96f, 0.96f, 0.96f, 1.0f);
                        GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.dialogBottomButton.x, this.dialogBottomButton.y, this.dialogBottomButton.width, this.dialogBottomButton.height);
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.4f, DrawUtils.getZoomFactor() * 1.4f);
                        // The coin row's label is formatted twice: plain for measuring and for the
                        // shadow, and with a yellow markup pair around the price for the main
                        // copy. The plain layout's height centres the text and its width places
                        // the coin icon.
                        String plainText = DrawUtils.format(LocalizedStrings.getText(82), "", this.revivePrice.get(), "").toString();
                        DrawUtils.builder.setLength(0);
                        String markedText = DrawUtils.format(LocalizedStrings.getText(82), "[#FFFF00FF]", this.revivePrice.get(), "[]").toString();
                        DrawUtils.builder.setLength(0);
                        DrawUtils.layout.setText(GameAssets.boldFont, plainText);
                        GameAssets.boldFont.setColor(this.colorShadow);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, plainText, 602.0f, this.dialogBottomButton.y + this.dialogBottomButton.height * 0.5f + DrawUtils.layout.height * 0.5f - 2.0f, 0.0f, Align.center, false);
                        GameAssets.boldFont.setColor(this.colorWhite);
                        GameAssets.boldFont.getData().markupEnabled = true;
                        GameAssets.boldFont.draw(GameContext.spriteBatch, markedText, 600.0f, this.dialogBottomButton.y + this.dialogBottomButton.height * 0.5f + DrawUtils.layout.height * 0.5f, 0.0f, Align.center, false);
                        GameAssets.boldFont.getData().markupEnabled = false;
                        GameContext.spriteBatch.setColor(this.colorShadow);
                        // The coin icon sits just right of the centred label, at x = 600 + 0.52 ×
                        // label width.
                        GameContext.spriteBatch.draw(GameAssets.particle01Texture, MathUtil.offsetFromCenter(DrawUtils.layout.width, 0.52f, 600.0f, 0.0f), this.dialogBottomButton.y - 20.0f, GameContext.uiScale * this.dialogBottomButton.height + 24.0f, this.dialogBottomButton.height + 24.0f);
                        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        GameContext.spriteBatch.draw(GameAssets.coinTexture, 600.0f + DrawUtils.layout.width * 0.52f, this.dialogBottomButton.y, this.dialogBottomButton.height * GameContext.uiScale, this.dialogBottomButton.height);
                        // The option labelled with text 22 appears only after the countdown has
                        // fully run out (fade at 0). It reuses the DrawUtils.layout height
                        // measured from plainText, so that measurement must stay before this block.
                        if (fade <= 0.0f) {
                            GameContext.spriteBatch.setColor(this.colorOrange);
                            GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.dialogMiddleButton.x + 5.0f, this.dialogMiddleButton.y + 5.0f, this.dialogMiddleButton.width - 10.0f, this.dialogMiddleButton.height - 10.0f);
                            GameContext.spriteBatch.setColor(0.96f, 0.96f, 0.96f, 1.0f);
                            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.dialogMiddleButton.x, this.dialogMiddleButton.y, this.dialogMiddleButton.width, this.dialogMiddleButton.height);
                            GameAssets.boldFont.setColor(this.colorShadow);
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(22), 602.0f, this.dialogMiddleButton.y + this.dialogMiddleButton.height * 0.5f + DrawUtils.layout.height * 0.5f - 2.0f, 0.0f, Align.center, false);
                            GameAssets.boldFont.setColor(this.colorWhite);
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(22), 600.0f, this.dialogMiddleButton.y + this.dialogMiddleButton.height * 0.5f + DrawUtils.layout.height * 0.5f, 0.0f, Align.center, false);
                        }
                    }
                } else if (this.phase == 7) {
                    // Game-over panel: the text 65 title, then text 7 and text 5 with the same
                    // language scales as phase 5, then the result buttons.
                    GameAssets.boldFont.setColor(this.colorYellowTint);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.85f, 1.85f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(65), 600.0f, this.panelTop, 0.0f, Align.center, false);
                    GameAssets.boldFont.setColor(this.colorShadow);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.4f, 1.4f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(7), 602.0f, 1198.0f, 0.0f, Align.center, false);
                    if (GameState.language == 1) {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.1f, 1.1f);
                    } else if (GameState.language == 5) {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f, 1.2f);
                    } else {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.3f, 1.3f);
                    }
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(5), 602.0f, this.bottomTextY - 2.0f, 0.0f, Align.center, false);
                    GameAssets.boldFont.setColor(this.colorWhiteTint);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.4f, 1.4f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(7), 600.0f, 1200.0f, 0.0f, Align.center, false);
                    GameAssets.boldFont.setColor(this.colorWhiteLight);
                    if (GameState.language == 1) {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.1f, 1.1f);
                    } else if (GameState.language == 5) {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f, 1.2f);
                    } else {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.3f, 1.3f);
                    }
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(5), 600.0f, this.bottomTextY, 0.0f, Align.center, false);
                    this.drawFrames();
                }
            }
            // Audio updates in phases 2 and 6. In phase 2 the coinCounter draws only when coins are
            // positive or audio is active. In phase 0 queued audio starts once it is allowed to
            // play.
            if (this.phase == 2 || this.phase == 6) {
                this.missionWidget.updateTimer(delta);
            }
            if (this.phase == 2) {
                this.missionWidget.render(delta);
                this.boosterButton.draw(delta);
                if (GameState.coins.isPositive() || this.missionWidget.isActive()) {
                    this.coinCounter.update(delta);
                }
            } else if (this.phase == 0) {
                if (this.missionWidget.isPending() && this.missionWidget.isClosing()) {
                    this.missionWidget.startTransition();
                }
            }
            // When menuShown, all buttons get a dark halo, a light disc and an icon, drawn in
            // three passes. A button shown conditionally (extra slot, vibrator) must use the same
            // condition in every pass. Otherwise only the settings and corner buttons are drawn,
            // faded.
            if (this.menuShown) {
                GameContext.spriteBatch.setColor(0.0f, 0.0f, 0.0f, 0.35f);
                GameContext.spriteBatch.draw(GameAssets.particle01Texture, this.menuButton.x - 50.0f, this.menuButton.y - 50.0f, this.menuButton.width + 100.0f, this.menuButton.height + 100.0f);
                GameContext.spriteBatch.draw(GameAssets.particle01Texture, this.aboutMenuButton.x - 40.0f, this.aboutMenuButton.y - 40.0f, this.aboutMenuButton.width + 80.0f, this.aboutMenuButton.height + 80.0f);
                GameContext.spriteBatch.draw(GameAssets.particle01Texture, this.purchaseMenuButton.x - 40.0f, this.purchaseMenuButton.y - 40.0f, this.purchaseMenuButton.width + 80.0f, this.purchaseMenuButton.height + 80.0f);
                GameContext.spriteBatch.draw(GameAssets.particle01Texture, this.soundMenuButton.x - 40.0f, this.soundMenuButton.y - 40.0f, this.soundMenuButton.width + 80.0f, this.soundMenuButton.height + 80.0f);
                if (GameContext.launchMode != 0) {
                    GameContext.spriteBatch.draw(GameAssets.particle01Texture, this.languageButton.x - 40.0f, this.languageButton.y - 40.0f, this.languageButton.width + 80.0f, this.languageButton.height + 80.0f);
                }
                if (GameContext.hasVibrator()) {
                    GameContext.spriteBatch.draw(GameAssets.particle01Texture, this.vibrationMenuButton.x - 40.0f, this.vibrationMenuButton.y - 40.0f, this.vibrationMenuButton.width + 80.0f, this.vibrationMenuButton.height + 80.0f);
                }
                GameContext.spriteBatch.draw(GameAssets.particle01Texture, this.shopButton.x - 50.0f, this.shopButton.y - 50.0f, this.shopButton.width + 100.0f, this.shopButton.height + 100.0f);
                GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.3f);
                GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.menuButton.x - 10.0f, this.menuButton.y - 10.0f, this.menuButton.width + 20.0f, this.menuButton.height + 20.0f);
                GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.aboutMenuButton.x - 8.0f, this.aboutMenuButton.y - 8.0f, this.aboutMenuButton.width + 16.0f, this.aboutMenuButton.height + 16.0f);
                GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.purchaseMenuButton.x - 8.0f, this.purchaseMenuButton.y - 8.0f, this.purchaseMenuButton.width + 16.0f, this.purchaseMenuButton.height + 16.0f);
                GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.soundMenuButton.x - 8.0f, this.soundMenuButton.y - 8.0f, this.soundMenuButton.width + 16.0f, this.soundMenuButton.height + 16.0f);
                if (GameContext.launchMode != 0) {
                    GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.languageButton.x - 8.0f, this.languageButton.y - 8.0f, this.languageButton.width + 16.0f, this.languageButton.height + 16.0f);
                }
                if (GameContext.hasVibrator()) {
                    GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.vibrationMenuButton.x - 8.0f, this.vibrationMenuButton.y - 8.0f, this.vibrationMenuButton.width + 16.0f, this.vibrationMenuButton.height + 16.0f);
                }
                GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.shopButton.x - 10.0f, this.shopButton.y - 10.0f, this.shopButton.width + 20.0f, this.shopButton.height + 20.0f);
                GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.85f);
                GameContext.spriteBatch.draw(GameAssets.skinsRegion, this.shopButton.x + 15.0f, this.shopButton.y + 15.0f, this.shopButton.width - 30.0f, this.shopButton.height - 30.0f);
                GameContext.spriteBatch.draw(GameAssets.settingsRegion, this.menuButton.x + 2.0f, this.menuButton.y + 2.0f, this.menuButton.width - 4.0f, this.menuButton.height - 4.0f);
                GameContext.spriteBatch.draw(GameAssets.aboutRegion, this.aboutMenuButton.x + 2.0f, this.aboutMenuButton.y + 2.0f, this.aboutMenuButton.width - 4.0f, this.aboutMenuButton.height - 4.0f);
                GameContext.spriteBatch.draw(GameAssets.restoreRegion, this.purchaseMenuButton.x + 2.0f, this.purchaseMenuButton.y + 2.0f, this.purchaseMenuButton.width - 4.0f, this.purchaseMenuButton.height - 4.0f);
                if (GameState.soundOn) {
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    GameContext.spriteBatch.draw(GameAssets.soundOnRegion, this.soundMenuButton.x + 2.0f, this.soundMenuButton.y + 2.0f, this.soundMenuButton.width - 4.0f, this.soundMenuButton.height - 4.0f);
                } else {
                    GameContext.spriteBatch.setColor(0.9f, 0.9f, 0.9f, 0.7f);
                    GameContext.spriteBatch.draw(GameAssets.soundOffRegion, this.soundMenuButton.x + 2.0f, this.soundMenuButton.y + 2.0f, this.soundMenuButton.width - 4.0f, this.soundMenuButton.height - 4.0f);
                }
                // Language button: the formatter writes into DrawUtils.builder a markup-coloured
                // pair of language codes, the current one then the alternate one in lowercase. It
                // is drawn centred on the button, then the builder is cleared.
                if (GameContext.launchMode != 0) {
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.7f, 0.7f);
                    glyphLayout.setText(GameAssets.boldFont, "W");
                    GameAssets.boldFont.getData().markupEnabled = true;
                    if (GameState.language == 0) {
                        DrawUtils.formatter.format("[#FFFFFFCC]%s/[][#E5E5E5b2]%s[]", LocalizedStrings.getCurrentLanguage(), LocalizedStrings.getAlternateLanguage().toLowerCase());
                    } else {
                        DrawUtils.formatter.format("[#FFFFFFCC]%s/[][#E5E5E5b2]%s[]", LocalizedStrings.getAlternateLanguage(), LocalizedStrings.getDefaultLanguage().toLowerCase());
                    }
                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.builder, this.languageButton.x + this.soundMenuButton.width * 0.5f, this.languageButton.y + this.soundMenuButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
                    DrawUtils.builder.setLength(0);
                    GameAssets.boldFont.getData().markupEnabled = false;
                }
                if (GameContext.hasVibrator()) {
                    if (GameState.vibroMode == 1) {
                        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        GameContext.spriteBatch.draw(GameAssets.vibroOnRegion, this.vibrationMenuButton.x + 2.0f, this.vibrationMenuButton.y + 2.0f, this.vibrationMenuButton.width - 4.0f, this.vibrationMenuButton.height - 4.0f);
                    } else {
                        GameContext.spriteBatch.setColor(0.9f, 0.9f, 0.9f, 0.7f);
                        GameContext.spriteBatch.draw(GameAssets.vibroOffRegion, this.vibrationMenuButton.x + 2.0f, this.vibrationMenuButton.y + 2.0f, this.vibrationMenuButton.width - 4.0f, this.vibrationMenuButton.height - 4.0f);
                    }
                }
            } else {
                // With the menu closed, the menu and shop discs are dark and faint during play,
                // the start and the burst (phases 2, 1 and 8), and light elsewhere.
                if (this.phase == 2 || this.phase == 1 || this.phase == 8) {
                    GameContext.spriteBatch.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                } else {
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.25f);
                }
                GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.menuButton.x - 10.0f, this.menuButton.y - 10.0f, this.menuButton.width + 20.0f, this.menuButton.height + 20.0f);
                GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.shopButton.x - 10.0f, this.shopButton.y - 10.0f, this.shopButton.width + 20.0f, this.shopButton.height + 20.0f);
                if (this.phase == 2 || this.phase == 1 || this.phase == 8) {
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.15f);
                } else {
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.35f);
                }
                GameContext.spriteBatch.draw(GameAssets.settingsRegion, this.menuButton.x + 2.0f, this.menuButton.y + 2.0f, this.menuButton.width - 4.0f, this.menuButton.height - 4.0f);
                GameContext.spriteBatch.draw(GameAssets.skinsRegion, this.shopButton.x + 15.0f, 15.0f + this.shopButton.y, this.shopButton.width - 30.0f, this.shopButton.height - 30.0f);
            }
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.9f);
            // The warning icon grows by 2 * roll while its origin moves down-left by roll, so it
            // pulses around a fixed centre. Example: a pulse value of 10 gives roll 4.5, an
            // icon 79 units wide, shifted 4.5.
            if (this.skinUnlocked || this.shopHint) {
                float roll = 0.0f;
                float x = 0.0f;
                if (this.phase == 9) {
                    roll = this.pulse.getValue() * 0.45f;
                    x = roll + roll;
                }
                GameContext.spriteBatch.draw(GameAssets.warningIconRegion, this.shopButton.x - 15.0f - roll, this.shopButton.y - 45.0f - roll, x + 70.0f, (x + 70.0f) * GameContext.scaleFactor);
            }
            if (GameContext.bannerVisible) {
                float height = 130.0f;
                // The banner strip is 130 units tall unless bannerHeight gives a positive height,
                // which then replaces it.
                if (GameContext.bannerHeight > 0) {
                    height = GameContext.bannerHeight;
                }
                GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, height);
                // Thin blue line along the top edge of the banner area.
                GameContext.spriteBatch.setColor(0.1317f, 0.4549f, 0.9922f, 1.0f);
                GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, height, 1200.0f, 6.0f);
            }
            // Bottom promo strip, under the same four conditions as its touch test. A slot with a
            // loaded icon shows its title and text 78; otherwise the built-in promo at adIndex
            // shows its title, a tagline in the current language and its icon.
            if (this.lastTimeA > 0 && !GameContext.bannerVisible && GameContext.adFreeState.get() != 1920 && GameContext.offerWindowOpen) {
                GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, 130.0f);
                GameContext.spriteBatch.setColor(0.75f, 0.75f, 0.75f, 1.0f);
                GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 1130.0f, 100.0f, 70.0f, 30.0f);
                GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, 1.0f);
                GameAssets.boldFont.getData().setScale(0.6f, 0.6f);
                GameAssets.boldFont.draw(GameContext.spriteBatch, "Ad", 1184.0f, 126.0f, 0.0f, Align.right, false);
                if (this.adSlot != null && this.adSlot.icon.texture != null) {
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.1f, 1.05f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, this.adSlot.title, 600.0f, 105.3f, 0.0f, Align.center, false);
                    GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, 0.8f);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.65f, 0.65f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(78), 600.0f, 45.5f, 0.0f, Align.center, false);
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    GameContext.spriteBatch.draw(this.adSlot.icon.texture, 2.0f, 2.0f, GameContext.uiScale * 126.0f, 126.0f);
                } else {
                    // Titles at index 2 and above use a smaller scale, 0.94 against 1.1.
                    if (this.adIndex < 2) {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.1f, 1.1f);
                    } else {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.94f, 0.94f);
                    }
                    GameAssets.boldFont.draw(GameContext.spriteBatch, gameTitles[this.adIndex], 600.0f, 104.0f, 0.0f, Align.center, false);
                    GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, 0.8f);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.65f, 0.65f);
                    // language picks the tagline array. A language outside 0 to 5 draws no tagline at
                    // all.
                    if (GameState.language == 0) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesEnglish[this.adIndex], 600.0f, 45.5f, 0.0f, Align.center, false);
                    } else if (GameState.language == 1) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesRussian[this.adIndex], 600.0f, 45.5f, 0.0f, Align.center, false);
                    } else if (GameState.language == 2) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesSpanish[this.adIndex], 600.0f, 45.5f, 0.0f, Align.center, false);
                    } else if (GameState.language == 3) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesPortuguese[this.adIndex], 600.0f, 45.5f, 0.0f, Align.center, false);
                    } else if (GameState.language == 4) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesFrench[this.adIndex], 600.0f, 45.5f, 0.0f, Align.center, false);
                    } else if (GameState.language == 5) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesItalian[this.adIndex], 600.0f, 45.5f, 0.0f, Align.center, false);
                    }
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    // Icons follow adIndex, and every index from 4 up draws the last icon.
                    if (this.adIndex == 0) {
                        GameContext.spriteBatch.draw(GameAssets.game011IconTexture, 2.0f, 2.0f, GameContext.uiScale * 126.0f, 126.0f);
                    } else if (this.adIndex == 1) {
                        GameContext.spriteBatch.draw(GameAssets.game009IconTexture, 2.0f, 2.0f, GameContext.uiScale * 126.0f, 126.0f);
                    } else if (this.adIndex == 2) {
                        GameContext.spriteBatch.draw(GameAssets.game007IconTexture, 2.0f, 2.0f, GameContext.uiScale * 126.0f, 126.0f);
                    } else if (this.adIndex == 3) {
                        GameContext.spriteBatch.draw(GameAssets.game004IconTexture, 2.0f, 2.0f, GameContext.uiScale * 126.0f, 126.0f);
                    } else {
                        GameContext.spriteBatch.draw(GameAssets.warlockIconTexture, 2.0f, 2.0f, GameContext.uiScale * 126.0f, 126.0f);
                    }
                }
            }
            // Frame-rate line, toggled by pointer 3: Gdx's measured rate and the smoothed rate.
            if (this.showFps) {
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
                GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                DrawUtils.formatter.format("FPS: %d/%d", Integer.valueOf(Gdx.graphics.getFramesPerSecond()), Integer.valueOf(GameContext.smoothedFps.getIntValue()));
                // The FPS line sits 1910 - topInset from the bottom, left-aligned at x 480.
                GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.builder.toString(), 480.0f, 1910.0f - this.topInset, 0.0f, Align.left, false);
                DrawUtils.builder.setLength(0);
            }
            GameContext.spriteBatch.end();
        } else if (this.screenState == 7) {
            Gdx.gl.glDisable(GL20.GL_CULL_FACE);
            GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
            GameContext.spriteBatch.begin();
            GameContext.spriteBatch.setColor(this.backdropColorA);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, 1920.0f);
            GameAssets.boldFont.setColor(this.colorShadow);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.65f, 2.65f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(16), 602.0f, 1838.0f, 0.0f, Align.center, false);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(17), 602.0f, 1658.0f, 0.0f, Align.center, false);
            GameAssets.boldFont.setColor(this.colorOrange);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.65f, 2.65f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(16), 600.0f, 1840.0f, 0.0f, Align.center, false);
            GameAssets.boldFont.setColor(this.colorWhiteClear);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(17), 600.0f, 1660.0f, 0.0f, Align.center, false);
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.65f);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.dialogTopButton.x, this.dialogTopButton.y, this.dialogTopButton.width, this.dialogTopButton.height);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.dialogMiddleButton.x, this.dialogMiddleButton.y, this.dialogMiddleButton.width, this.dialogMiddleButton.height);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.dialogBottomButton.x, this.dialogBottomButton.y, this.dialogBottomButton.width, this.dialogBottomButton.height);
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            GameContext.spriteBatch.draw(GameAssets.facebookRegion, this.aboutLeftButton.x, this.aboutLeftButton.y, this.aboutLeftButton.width, this.aboutLeftButton.height);
            GameContext.spriteBatch.draw(GameAssets.twitterRegion, this.aboutRightButton.x, this.aboutRightButton.y, this.aboutRightButton.width, this.aboutRightButton.height);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.15f, 1.15f);
            glyphLayout.setText(GameAssets.boldFont, "w");
            GameAssets.boldFont.draw(GameContext.spriteBatch, "www.acmegames.example", 600.0f, this.dialogTopButton.y + this.dialogTopButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(15), 600.0f, this.dialogMiddleButton.y + this.dialogMiddleButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(62), 600.0f, this.dialogBottomButton.y + this.dialogBottomButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(18), 600.0f, this.dialogBottomButton.y - this.dialogBottomButton.height + 30.0f, 0.0f, Align.center, false);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.8f, 0.8f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, "v1.4.03 build:266", 600.0f, this.dialogBottomButton.y - this.dialogBottomButton.height * 1.8f, 0.0f, Align.center, false);
            GameContext.spriteBatch.end();
        } else if (this.screenState == 6) {
            Gdx.gl.glDisable(GL20.GL_CULL_FACE);
            GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
            GameContext.spriteBatch.begin();
            GameContext.spriteBatch.setColor(this.backdropColorB);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, 1920.0f);
            GameAssets.boldFont.setColor(this.colorShadow);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.65f, 2.65f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(19), 602.0f, 1838.0f, 0.0f, Align.center, false);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(20), 602.0f, 1658.0f, 0.0f, Align.center, false);
            GameAssets.boldFont.setColor(this.colorBlackSoft);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.65f, 2.65f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(19), 600.0f, 1840.0f, 0.0f, Align.center, false);
            GameAssets.boldFont.setColor(this.colorBlackShade);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(20), 600.0f, 1660.0f, 0.0f, Align.center, false);
            GameContext.spriteBatch.setColor(0.0f, 0.4f, 0.0f, 0.65f);
            GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.dialogTopButton.x + 5.0f, this.dialogTopButton.y + 5.0f, this.dialogTopButton.width - 10.0f, this.dialogTopButton.height - 10.0f);
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.65f);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.dialogTopButton.x, this.dialogTopButton.y, this.dialogTopButton.width, this.dialogTopButton.height);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.dialogMiddleButton.x, this.dialogMiddleButton.y, this.dialogMiddleButton.width, this.dialogMiddleButton.height);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
            glyphLayout.setText(GameAssets.boldFont, "w");
            if (GameContext.skuPrices != null && GameContext.skuPrices[0] != null && GameContext.skuPrices[0].length() > 0) {
                if (GameContext.adFreePending.get() != 1920) {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, MathUtil.joinStrings(new StringBuilder().append(LocalizedStrings.getText(21)).append(" ("), GameContext.skuPrices[0], ")"), 600.0f, this.dialogTopButton.y + this.dialogTopButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
                } else {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, MathUtil.joinStrings(new StringBuilder().append(LocalizedStrings.getText(21)).append(" ("), GameContext.skuPrices[1], ")"), 600.0f, this.dialogTopButton.y + this.dialogTopButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
                }
            } else {
                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(21), 600.0f, this.dialogTopButton.y + this.dialogTopButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
            }
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.15f, 1.15f);
            glyphLayout.setText(GameAssets.boldFont, "w");
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(22), 600.0f, this.dialogMiddleButton.y + this.dialogMiddleButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
            if (GameContext.adFreeState.get() != 1920 && GameContext.adFreePending.get() == 1920) {
                float a = this.dialogTopButton.y + this.dialogTopButton.height;
                float aa = this.dialogTopButton.height / 2.0f + 16.0f;
                GameContext.spriteBatch.setColor(1.0f, 0.0f, 0.0f, 1.0f);
                GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, 0.0f, a + 10.0f, 1200.0f, aa - 20.0f);
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.85f, 0.85f);
                glyphLayout.setText(GameAssets.boldFont, "w");
                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(47) + GameContext.skuPrices[0], 600.0f, a + aa * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
            }
            GameContext.spriteBatch.end();
        } else if (this.screenState == 8) {
            // Rating prompt (state 8): text 26, with rows of text 27 (like) and text 28 (dislike),
            // over the alternate gradient.
            Gdx.gl.glDisable(GL20.GL_CULL_FACE);
            this.shapeRenderer.setProjectionMatrix(GameContext.orthoCamera.combined);
            this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            this.shapeRenderer.rect(0.0f, 0.0f, 1200.0f, 1920.0f, this.colorBallLightAlt, this.colorBallDarkAlt, this.bgColorA, this.bgColorA);
            this.shapeRenderer.end();
            GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
            GameContext.spriteBatch.begin();
            GameAssets.boldFont.setColor(this.colorWhiteNear);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.65f, 2.65f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(26), 600.0f, 1540.0f, 0.0f, Align.center, false);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
            GameContext.spriteBatch.setColor(0.0f, 0.4f, 0.0f, 0.65f);
            GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.dialogTopButton.x + 5.0f, this.dialogTopButton.y + 5.0f, this.dialogTopButton.width - 10.0f, this.dialogTopButton.height - 10.0f);
            GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.35f, 1.35f);
            glyphLayout.setText(GameAssets.boldFont, "w");
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(27), 600.0f, this.dialogTopButton.y + this.dialogTopButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
            GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 0.7f);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.15f, 1.15f);
            glyphLayout.setText(GameAssets.boldFont, "w");
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(28), 600.0f, this.dialogMiddleButton.y + this.dialogMiddleButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.65f);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.dialogTopButton.x, this.dialogTopButton.y, this.dialogTopButton.width, this.dialogTopButton.height);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.dialogMiddleButton.x, this.dialogMiddleButton.y, this.dialogMiddleButton.width, this.dialogMiddleButton.height);
            GameContext.spriteBatch.end();
        } else if (this.screenState == 9) {
            // Follow-up prompt (state 9): markup text 31, at y 1700 for language 0 and near the
            // top otherwise, then rows of text 29 and text 30.
            Gdx.gl.glDisable(GL20.GL_CULL_FACE);
            this.shapeRenderer.setProjectionMatrix(GameContext.orthoCamera.combined);
            this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            this.shapeRenderer.rect(0.0f, 0.0f, 1200.0f, 1920.0f, this.colorBallLightAlt, this.colorBallDarkAlt, this.bgColorA, this.bgColorA);
            this.shapeRenderer.end();
            GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
            GameContext.spriteBatch.begin();
            GameAssets.boldFont.setColor(this.colorWhiteTop);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
            GameAssets.boldFont.getData().markupEnabled = true;
            if (GameState.language == 0) {
                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(31), 600.0f, 1700.0f, 0.0f, Align.center, false);
            } else {
                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(31), 600.0f, 1920.0f - GameContext.uiScale * 70.0f, 0.0f, Align.center, false);
            }
            GameAssets.boldFont.getData().markupEnabled = false;
            GameContext.spriteBatch.setColor(0.0f, 0.4f, 0.0f, 0.65f);
            GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.dialogTopButton.x + 5.0f, this.dialogTopButton.y + 5.0f, this.dialogTopButton.width - 10.0f, this.dialogTopButton.height - 10.0f);
            GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.35f, 1.35f);
            glyphLayout.setText(GameAssets.boldFont, "w");
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(29), 600.0f, this.dialogTopButton.y + this.dialogTopButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
            GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 0.7f);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.15f, 1.15f);
            glyphLayout.setText(GameAssets.boldFont, "w");
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(30), 600.0f, this.dialogMiddleButton.y + this.dialogMiddleButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.65f);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.dialogTopButton.x, this.dialogTopButton.y, this.dialogTopButton.width, this.dialogTopButton.height);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.dialogMiddleButton.x, this.dialogMiddleButton.y, this.dialogMiddleButton.width, this.dialogMiddleButton.height);
            GameContext.spriteBatch.end();
        } else if (this.screenState == 10) {
            // Full-page promo (state 10): an "Ad" tag, the title and tagline of the built-in promo
            // or of the slot, an icon or slot image at y 1090, and the close button, dimmed while
            // closeDelay is positive.
            Gdx.gl.glDisable(GL20.GL_CULL_FACE);
            GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
            GameContext.spriteBatch.begin();
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, 1920.0f);
            GameContext.spriteBatch.setColor(0.75f, 0.75f, 0.75f, 1.0f);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 1130.0f, 1890.0f, 70.0f, 30.0f);
            GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, 1.0f);
            GameAssets.boldFont.getData().setScale(0.6f, 0.6f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, "Ad", 1184.0f, 1916.0f, 0.0f, Align.right, false);
            if (this.adMode == 0) {
                if (this.adIndex == 0) {
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.1f, 1.1f);
                } else {
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.05f, 1.1f);
                }
                GameAssets.boldFont.draw(GameContext.spriteBatch, gameTitles[this.adIndex], 600.0f, 1040.0f, 0.0f, Align.center, false);
            } else {
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.05f);
                GameAssets.boldFont.draw(GameContext.spriteBatch, this.adSlot.title, 600.0f, 1040.0f, 0.0f, Align.center, false);
            }
            GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, 0.7f);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.95f, 0.95f);
            if (this.adMode == 0) {
                if (GameState.language == 0) {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesEnglish[this.adIndex], 600.0f, 940.0f, 0.0f, Align.center, false);
                } else if (GameState.language == 1) {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesRussian[this.adIndex], 600.0f, 940.0f, 0.0f, Align.center, false);
                } else if (GameState.language == 2) {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesSpanish[this.adIndex], 600.0f, 940.0f, 0.0f, Align.center, false);
                } else if (GameState.language == 3) {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesPortuguese[this.adIndex], 600.0f, 940.0f, 0.0f, Align.center, false);
                } else if (GameState.language == 4) {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesFrench[this.adIndex], 600.0f, 940.0f, 0.0f, Align.center, false);
                } else if (GameState.language == 5) {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesItalian[this.adIndex], 600.0f, 940.0f, 0.0f, Align.center, false);
                }
            } else if (this.adMode == 1) {
                // Slot pages use text 24 for a cross-promo slot (adMode 1) and text 23 for a
                // new-game slot.
                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(24), 600.0f, 940.0f, 0.0f, Align.center, false);
            } else {
                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(23), 600.0f, 940.0f, 0.0f, Align.center, false);
            }
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            if (this.adMode == 0) {
                if (this.adIndex == 0) {
                    GameContext.spriteBatch.draw(GameAssets.game011IconTexture, 600.0f - 120.0f * GameContext.uiScale, 1090.0f, 240.0f * GameContext.uiScale, 240.0f);
                } else if (this.adIndex == 1) {
                    GameContext.spriteBatch.draw(GameAssets.game009IconTexture, 600.0f - 120.0f * GameContext.uiScale, 1090.0f, GameContext.uiScale * 240.0f, 240.0f);
                } else if (this.adIndex == 2) {
                    GameContext.spriteBatch.draw(GameAssets.game007IconTexture, 600.0f - 120.0f * GameContext.uiScale, 1090.0f, GameContext.uiScale * 240.0f, 240.0f);
                } else if (this.adIndex == 3) {
                    GameContext.spriteBatch.draw(GameAssets.game004IconTexture, 600.0f - 120.0f * GameContext.uiScale, 1090.0f, GameContext.uiScale * 240.0f, 240.0f);
                } else {
                    GameContext.spriteBatch.draw(GameAssets.warlockIconTexture, 600.0f - 120.0f * GameContext.uiScale, 1090.0f, GameContext.uiScale * 240.0f, 240.0f);
                }
            } else if (this.adSlot.image.texture.getWidth() > this.adSlot.image.texture.getHeight()) {
                // Landscape images span 1197 wide with height scaled by their aspect ratio.
                // Example: 1000 x 500 gives 598.5 * scaleFactor.
                float imageHeight = (float) this.adSlot.image.texture.getHeight() / this.adSlot.image.texture.getWidth() * 1197.0f * GameContext.scaleFactor;
                GameContext.spriteBatch.draw(this.adSlot.image.texture, 1.5f, 1090.0f, 1197.0f, imageHeight);
            } else if (this.adSlot.image.texture.getWidth() < this.adSlot.image.texture.getHeight()) {
                // Portrait images are 664 tall with width scaled by their aspect ratio and centred
                // on x 600. Example: 500 x 1000 gives 332 * uiScale.
                float imageWidth = (float) this.adSlot.image.texture.getWidth() / this.adSlot.image.texture.getHeight() * 664.0f * GameContext.uiScale;
                GameContext.spriteBatch.draw(this.adSlot.image.texture, 600.0f - 0.5f * imageWidth, 1090.0f, imageWidth, 664.0f);
            } else {
                // Square slot images are drawn 240 tall and 240 × uiScale wide, centred like the
                // built-in icons.
                GameContext.spriteBatch.draw(this.adSlot.image.texture, 600.0f - 120.0f * GameContext.uiScale, 1090.0f, GameContext.uiScale * 240.0f, 240.0f);
            }
            GameContext.spriteBatch.setColor(0.5f, 0.5f, 0.5f, this.closeDelay > 0.0f ? 0.6f : 1.0f);
            GameContext.spriteBatch.draw(GameAssets.menuExitRegion, this.menuButton.x, this.menuButton.y, this.menuButton.width, this.menuButton.height);
            // The close icon fills as closeDelay falls from 2 to 0: 2 gives 0, 1 gives 0.5 and 0
            // gives a full icon. The button is also dimmed while closeDelay is above 0.
            if (this.closeDelay > 0.0f) {
                this.closeRing.setValue(1.0f - this.closeDelay / 2.0f);
            } else {
                this.closeRing.setValue(1.0f);
            }
            this.closeRing.setRgba(0.5f, 0.5f, 0.5f, 1.0f);
            this.closeRing.draw(GameContext.spriteBatch, this.menuButton.x + 4.0f, this.menuButton.y + 4.0f, this.menuButton.width - 8.0f, this.menuButton.height - 8.0f);
            GameContext.spriteBatch.end();
        } else if (this.screenState != 3) {
            if (this.screenState != 4) {
                if (this.screenState == 11) {
                    // Skin shop (state 11): the grid, the selected skin's mission text and unlock
                    // button, the back button, the coin counter and, when an ad is ready, the
                    // reward button; the skin previews are drawn after the batch ends.
                    Gdx.gl.glDisable(GL20.GL_CULL_FACE);
                    GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
                    GameContext.spriteBatch.begin();
                    GameContext.spriteBatch.setColor(this.bgColorGrid);
                    GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, 1920.0f);
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.05f);
                    GameAssets.boldFont.setColor(this.colorRoseWhite);
                    int i = 0;
                    int l = this.skinSlots.length;
                    while (i < l) {
                        // Bit i of skinsOwned marks skin i as owned. The shift is on an int, so
                        // skinSlots must stay under 32 entries: 1 << 31 is negative and 1 << 32
                        // wraps back to 1.
                        int n = 1 << i;
                        if (GameState.skinsOwned.and(n) != 0L) {
                            GameContext.spriteBatch.setColor(0.1f, 0.1f, 1.0f, 0.45f);
                        } else {
                            GameContext.spriteBatch.setColor(0.96f, 0.11f, 0.2f, 0.5f);
                        }
                        // Owned cells are tinted blue and locked ones red. The equipped skin gets
                        // a green outline, a selected unequipped one a dark red frame, and new
                        // unlocks a warning badge. Locked cells also get a lock and a mission
                        // progress bar.
                        GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, this.skinSlots[i].x + 5.0f, this.skinSlots[i].y + 5.0f, this.skinSlots[i].width - 10.0f, this.skinSlots[i].height - 10.0f);
                        if (i == GameState.skinIndex.get()) {
                            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.skinSlots[i].x + 4.0f, this.skinSlots[i].y + 4.0f, this.skinSlots[i].width - 8.0f, this.skinSlots[i].height - 8.0f);
                            GameContext.spriteBatch.setColor(0.2f, 0.8f, 0.2f, 1.0f);
                            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.skinSlots[i].x, this.skinSlots[i].y, this.skinSlots[i].width, this.skinSlots[i].height);
                            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.05f);
                        } else if (i == this.selectedSkin) {
                            GameContext.spriteBatch.setColor(0.5f, 0.0f, 0.0f, 0.85f);
                            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.skinSlots[i].x + 2.0f, this.skinSlots[i].y + 2.0f, this.skinSlots[i].width - 4.0f, this.skinSlots[i].height - 4.0f);
                        }
                        if ((n & this.newSkinMask) != 0) {
                            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                            GameContext.spriteBatch.draw(GameAssets.warningIconRegion, this.skinSlots[i].x + 3.0f, this.skinSlots[i].y + 3.0f, 60.0f, GameContext.scaleFactor * 60.0f);
                        }
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.65f, 0.65f);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(i), this.skinSlots[i].x + 20.0f, this.skinSlots[i].y + this.skinSlots[i].height - 20.0f, 0.0f, Align.left, false);
                        if (GameState.skinsOwned.and(n) == 0L) {
                            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.55f);
                            GameContext.spriteBatch.draw(GameAssets.lockedRegion, this.skinSlots[i].x + this.skinSlots[i].width - 60.0f, this.skinSlots[i].y + this.skinSlots[i].height - 60.0f, 50.0f, 50.0f);
                            GameContext.spriteBatch.setColor(0.25f, 0.0f, 0.0f, 1.0f);
                            GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.skinSlots[i].x + 25.0f, this.skinSlots[i].y + 16.0f, this.skinSlots[i].width - 50.0f, 8.0f);
                            if (GameState.missions != null && GameState.missions[i] != null) {
                                // The progress bar's width is the mission's progress share of the
                                // cell width minus 98. Example: 5 of 10 in a 230-wide cell gives
                                // 66.
                                float f = (float) GameState.missions[i].progress.get() / GameState.missions[i].target.get() * (this.skinSlots[i].width - 98.0f);
                                GameContext.spriteBatch.setColor(1.0f, 0.8392157f, 0.14509805f, 1.0f);
                                GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.skinSlots[i].x + 25.5f, this.skinSlots[i].y + 16.5f, f, 7.0f);
                            }
                        }
                        ++i;
                    }
                    GameAssets.boldFont.setColor(this.colorGreyWhite);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.85f, 0.85f);
                    // Mission text for the selected skin, placed between the grid's last row and
                    // the reward button.
                    if (this.selectedSkin >= 0 && GameState.missions != null && GameState.missions[this.selectedSkin] != null) {
                        float by = util.MathUtil.lerp(this.skinSlots[l - 1].y, this.rewardButton.y + this.rewardButton.height, 0.5f, this.rewardButton.y + this.rewardButton.height);
                        float goalTextY = by + 56.0f;
                        float progressTextY = by - 8.0f;
                        long progress = GameState.missions[this.selectedSkin].progress.get();
                        long target = GameState.missions[this.selectedSkin].target.get();
                        int rewardId;
                        // Goal text by mission mode: mode 0 uses text 44 for targets under 4 and
                        // text 38 otherwise, mode 1 uses texts 45 and 39, modes 2 to 5 use texts
                        // 40 to 43, and any other mode uses text 38.
                        if (GameState.missions[this.selectedSkin].mode == 0) {
                            rewardId = target < 4L ? 44 : 38;
                        } else if (GameState.missions[this.selectedSkin].mode == 1) {
                            rewardId = target < 4L ? 45 : 39;
                        } else if (GameState.missions[this.selectedSkin].mode == 2) {
                            rewardId = 40;
                        } else if (GameState.missions[this.selectedSkin].mode == 3) {
                            rewardId = 41;
                        } else if (GameState.missions[this.selectedSkin].mode == 4) {
                            rewardId = 42;
                        } else if (GameState.missions[this.selectedSkin].mode == 5) {
                            rewardId = 43;
                        } else {
                            rewardId = 38;
                        }
                        // Skin 0 shows no mission text. A skin whose unlockedBy is 0 shows its
                        // goal; while it is still locked it adds its progress and the unlock
                        // button priced by getUnlockPrice, and once owned it shows text 67
                        // instead.
                        if (this.selectedSkin != 0) {
                            if (GameState.missions[this.selectedSkin].unlockedBy == 0) {
                                GameAssets.boldFont.getData().markupEnabled = true;
                                GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.format(LocalizedStrings.getText(rewardId), target).toString(), 600.0f, goalTextY, 0.0f, Align.center, false);
                                DrawUtils.builder.setLength(0);
                                GameAssets.boldFont.getData().markupEnabled = false;
                                if (GameState.skinsOwned.and(1 << this.selectedSkin) == 0L) {
                                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.format("%d/%d", progress, target).toString(), 600.0f, progressTextY, 0.0f, Align.center, false);
                                    DrawUtils.builder.setLength(0);
                                    int reward = this.getUnlockPrice();
                                    GameContext.spriteBatch.setColor(0.57254905f, 0.0627451f, 0.9372549f, 0.85f);
                                    GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.unlockButton.x + 5.0f, this.unlockButton.y + 5.0f, this.unlockButton.width - 10.0f, this.unlockButton.height - 10.0f);
                                    GameContext.spriteBatch.setColor(0.07058824f, 0.11764706f, 0.20392157f, 0.65f);
                                    GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.unlockButton.x, this.unlockButton.y, this.unlockButton.width, this.unlockButton.height);
                                    GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.45f, 1.5f);
                                    glyphLayout.setText(GameAssets.boldFont, DrawUtils.formatString(LocalizedStrings.getText(94), "", reward, ""));
                                    GameAssets.boldFont.getData().markupEnabled = true;
                                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.formatString(LocalizedStrings.getText(94), "[#FFFF00FF]", reward, "[]"), 600.0f, this.unlockButton.y + this.unlockButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
                                    GameAssets.boldFont.getData().markupEnabled = false;
                                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                                    GameContext.spriteBatch.draw(GameAssets.coinTexture, MathUtil.offsetFromCenter(glyphLayout.width, 0.5f, 600.0f, 25.0f), this.unlockButton.y + 8.0f, (this.unlockButton.height - 16.0f) * GameContext.uiScale, this.unlockButton.height - 16.0f);
                                } else {
                                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(67), 600.0f, progressTextY, 0.0f, Align.center, false);
                                }
                            } else if (GameState.missions[this.selectedSkin].unlockedBy == 1) {
                                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(73), 600.0f, goalTextY, 0.0f, Align.center, false);
                            } else {
                                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(95), 600.0f, goalTextY, 0.0f, Align.center, false);
                            }
                        }
                    }
                    GameContext.spriteBatch.setColor(0.5f, 0.5f, 0.5f, 1.0f);
                    GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, this.menuButton.x + 3.0f, this.menuButton.y + 3.0f, this.menuButton.width - 6.0f, this.menuButton.height - 6.0f);
                    GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, this.menuButton.x + 4.0f, this.menuButton.y + 4.0f, this.menuButton.width - 8.0f, this.menuButton.height - 8.0f);
                    GameContext.spriteBatch.draw(GameAssets.back02Region, this.menuButton.x + 20.0f, this.menuButton.y + 20.0f, this.menuButton.width - 40.0f, this.menuButton.height - 40.0f);
                    this.coinCounter.draw(delta, DrawUtils.getZoomFactor() * 140.0f);
                    // The reward button appears only while an ad is ready, matching its touch
                    // test.
                    if (GameContext.isAdReady()) {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
                        if (this.extraCost == 0) {
                            GameContext.spriteBatch.setColor(0.57254905f, 0.0627451f, 0.9372549f, 0.85f);
                        } else {
                            GameContext.spriteBatch.setColor(0.21176471f, 0.56078434f, 0.09803922f, 1.0f);
                        }
                        GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.rewardButton.x + 5.0f, this.rewardButton.y + 5.0f, this.rewardButton.width - 10.0f, this.rewardButton.height - 10.0f);
                        GameContext.spriteBatch.setColor(0.07058824f, 0.11764706f, 0.20392157f, 0.65f);
                        GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.rewardButton.x, this.rewardButton.y, this.rewardButton.width, this.rewardButton.height);
                        GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.45f, 1.5f);
                        glyphLayout.setText(GameAssets.boldFont, LocalizedStrings.getText(72));
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(72), 600.0f, this.rewardButton.y + this.rewardButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, Align.center, false);
                        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        GameContext.spriteBatch.draw(GameAssets.adsRewardedRegion, MathUtil.offsetFromCenter(glyphLayout.width, 0.5f, 600.0f, 25.0f), this.rewardButton.y + 8.0f, (this.rewardButton.height - 16.0f) * GameContext.uiScale, this.rewardButton.height - 16.0f);
                    }
                    GameContext.spriteBatch.end();
                    // Skin effect layers draw outside the sprite batch, so the batch must end
                    // before them. The loop runs to GameState.skinCount, so effectLayers needs at
                    // least that many slots. Null slots are skipped, and the full-window viewport
                    // is set again afterwards.
                    if (GameScreen.effectLayers != null) {
                        i = 0;
                        while (i < GameState.skinCount) {
                            if (GameScreen.effectLayers[i] != null) {
                                GameScreen.effectLayers[i].render(delta);
                            }
                            ++i;
                        }
                        Gdx.gl.glViewport(0, 0, GameContext.screenWidthPx, GameContext.screenHeightPx);
                    }
                } else if (this.screenState == 12) {
                    Gdx.gl.glDisable(GL20.GL_CULL_FACE);
                    GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
                    GameContext.spriteBatch.begin();
                    this.giftScreen.render(delta);
                    GameContext.spriteBatch.end();
                }
            } else {
                // States 3 and 4 draw the same waiting page: text 71 in faint black on white,
                // centred a little above y 1010.
                GameContext.spriteBatch.begin();
                GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, 1920.0f);
                GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, 0.3f);
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.6f, 1.54f);
                DrawUtils.layout.setText(GameAssets.boldFont, LocalizedStrings.getText(71));
                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(71), 600.0f, DrawUtils.layout.height * 0.75f + 1010.0f, 0.0f, Align.center, false);
                GameContext.spriteBatch.end();
            }
        } else {
            GameContext.spriteBatch.begin();
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, 1920.0f);
            GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, 0.3f);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.6f, 1.54f);
            DrawUtils.layout.setText(GameAssets.boldFont, LocalizedStrings.getText(71));
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(71), 600.0f, DrawUtils.layout.height * 0.75f + 1010.0f, 0.0f, Align.center, false);
            GameContext.spriteBatch.end();
        }
    }

    public final void dispose2() {
    }

    // Advances the current screen state by one frame; returns true while the game scene (state 5)
    // or the unlock effects (state 11) are running.
    @Override
    public final boolean update(float deltaTime) {
        // countdown runs in every state, and each user zeroes it on entry (phase 5, phase 6, state
        // 3, level load). The gift timer runs everywhere except in the gift round itself.
        countdown += deltaTime;
        if (screenState != 12) {
            GameState.freeGiftTimer -= deltaTime;
        }
        // A slot appears on the bottom strip as soon as PromoNotifier has one and none is held,
        // and adMode 2 then routes promo taps to it.
        if (PromoNotifier.isAvailable() && adSlot == null) {
            adSlot = PromoNotifier.obtainBanner(1);
            adMode = 2;
        }
        int state = screenState;
        if (state == 5) {
            boolean moved = false;
            // Shift + arrow keys move the camera target, arrow keys alone rotate the camera offset
            if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) && Gdx.input.isKeyPressed(Input.Keys.UP)) {
                cameraTarget.y += deltaTime * 0.5f;
                moved = true;
            } else if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) && Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
                cameraTarget.y -= deltaTime * 0.5f;
                moved = true;
            } else if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) && Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
                cameraTarget.x += deltaTime * 0.5f;
                moved = true;
            } else if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT) && Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
                cameraTarget.x -= deltaTime * 0.5f;
                moved = true;
            } else if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
                cameraPitch += deltaTime * 10.0f;
                moved = true;
            } else if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
                cameraPitch -= deltaTime * 10.0f;
                moved = true;
            } else if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
                cameraYaw += deltaTime * 10.0f;
                moved = true;
            } else if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
                cameraYaw -= deltaTime * 10.0f;
                moved = true;
            }
            // Shared static scratch vector, overwritten every frame. The offset is rotated about X
            // by cameraPitch and then about Y by cameraYaw. Swapping the two rotations gives
            // a different camera position.
            Vector3 adjustment = tmpVector;
            adjustment.set(cameraEyeOffset);
            adjustment.rotate(cameraPitch, 1.0f, 0.0f, 0.0f);
            adjustment.rotate(cameraYaw, 0.0f, 1.0f, 0.0f);
            if (moved) {
                Vector3 offset = cameraEyeOffset;
                OrthographicCamera orthographicCamera = GameContext.orthoCamera;
                float offsetX = offset.x;
                float targetX = cameraTarget.x;
            }
            // Camera target and look-at point both follow the lowest y the ball has reached, so the
            // camera keeps the same framing as the ball smashes down.
            GameContext.perspectiveCamera.position.set(cameraTarget.x, cameraTarget.y + this.ball.getLowestY(), cameraTarget.z);
            // Eye position = target + rotated offset, with both lifted to the ball's lowest y.
            GameContext.perspectiveCamera.position.add(adjustment);
            GameContext.perspectiveCamera.lookAt(cameraTarget.x, cameraTarget.y + this.ball.getLowestY(), cameraTarget.z);
            GameContext.perspectiveCamera.up.set(0.0f, 1.0f, 0.0f);
            GameContext.perspectiveCamera.update();
            // A right mouse click regenerates the level palette and recolours the background
            // emitter to match.
            if (Gdx.input.isButtonJustPressed(Input.Buttons.RIGHT)) {
                StairLevel.regeneratePalette();
                updateGradient();
            }
            // Press handling during play, with inputReady true from press to release. With no
            // press, or outside phase 2, a running smash stops, resetting the streak and stopping
            // the fly sound. The first press of a run while the menu shows or the mission widget
            // is not done only hides the menu and checks the mission. Otherwise a press starts
            // smashing once the ball is in state 3.
            if (!this.inputReady || this.phase != 2) {
                if (this.ball.smashing) {
                    this.ball.smashing = false;
                    StairLevel.resetStreak();
                    if (GameState.soundOn && GameAssets.flySound != null) {
                        GameAssets.flySound.stop();
                    }
                }
            } else if (this.menuShown || !this.missionWidget.isDone()) {
                this.menuShown = false;
                this.missionWidget.checkMissionOutcome();
            } else {
                // Debris under the ball while smashing: a box 1.2 ball widths across, 0.3 below
                // the ball, with falling particles that shrink from 29.2 to 7.3 × scaleWidth and
                // fade to transparent in their start colour.
                if (!this.ball.smashing && this.ball.state == 3) {
                    this.ball.smashing = true;
                    int levelState = StairLevel.state;
                    GameAssets.loopFly();
                    this.ball.parts.durationTimer = -1000.0f;
                    this.ball.parts.setRate(88);
                    this.ball.parts.velocityMode = 1;
                    this.ball.parts.duration = 0.5f;
                    this.ball.parts.useOffset = false;
                    this.ball.parts.position.set(this.ball.getPosition());
                    this.ball.parts.position.y -= 0.3f;
                    this.ball.parts.spread.set(this.ball.bounds.getWidth() * 1.2f, this.ball.bounds.getWidth() * 0.25f, this.ball.bounds.getWidth() * 1.2f);
                    this.ball.parts.initialVelocity.set(0.0f, 0.1f, 0.0f);
                    this.ball.parts.velocitySpread.set(0.1f, 0.1f, 0.1f);
                    this.ball.parts.velocity.set(0.0f, 0.0f, 0.0f);
                    this.ball.parts.gravity.y = -1.0f;
                    this.ball.parts.gravityMin = -0.01f;
                    this.ball.parts.gravityAccel = -0.01f;
                    this.ball.parts.minSpeed = 0.25f;
                    this.ball.parts.speedRange = 0.1f;
                    this.ball.parts.startScale = GameContext.scaleWidth * 29.2f;
                    this.ball.parts.endScale = GameContext.scaleWidth * 7.3f;
                    this.ball.parts.scaleVariance = GameContext.scaleWidth * 1.0f;
                    this.ball.parts.endColors[0].set(this.ball.parts.startColors[0].r, this.ball.parts.startColors[0].g, this.ball.parts.startColors[0].b, 0.0f);
                    this.ball.parts.stopped = false;
                }
            }
            // StairLevel moves the segments and the ball, and the background emitter then follows
            // the ball's new lowest y.
            StairLevel.update(deltaTime, this.sceneRenderer);
            // The gradient follows the ball's lowest y, offset by gradientOffsetY (default -3.35), so it
            // stays below the ball.
            this.gradientTheme.position.y = this.ball.getLowestY() + this.gradientOffsetY;
            this.gradientTheme.update(deltaTime);
            int currentPhase = this.phase;
            if (currentPhase == 2) {
                this.animTime += deltaTime;
                // Fail: a ball state above 7 ends play. Progress is reported as an integer
                // percentage, so 13 of 40 stairs gives 32, and adjustSpeed(true) eases the
                // difficulty.
                if (this.ball.state > 7) {
                    this.inputReady = false;
                    this.phase = 4;
                    this.missionWidget.advanceHighRule();
                    int nextProgress = (StairLevel.stairOffset * 100) / StairLevel.totalStairs;
                    GameContext.reportFail(nextProgress, StairLevel.stairOffset, this.animTime);
                    adjustSpeed(true);
                    GameContext.handleAdResult(true);
                    this.boosterButton.startPulse();
                }
                // Completion: the base index has reached the last object. Phase 8 starts,
                // difficulty tightens through adjustSpeed(false), and the extra sprites switch to
                // state 4.
                if (StairLevel.stairBaseIndex == StairLevel.objects.size() - 1) {
                    if (GameState.soundOn && GameAssets.magicSound != null) {
                        GameAssets.magicSound.play(1.0f, 0.5f, 0.0f);
                    }
                    this.phase = 8;
                    GameContext.reportComplete(this.animTime);
                    this.missionWidget.advanceRule1();
                    adjustSpeed(false);
                    ArrayList<GameBase> extraObjects = StairLevel.extraObjects;
                    int extraCount = extraObjects.size();
                    for (int i = 0; i < extraCount; i++) {
                        ((ModelSprite) extraObjects.get(i)).state = 4;
                    }
                    // From stage 5 on, diskDifficulty drifts and bounces off ±2.5 by flipping
                    // speedFactor's sign. A win streak above 1 adds speedFactor, first forcing it
                    // positive past stage 15 with a streak above 3. Otherwise a last lost streak
                    // above 1 forces it negative and adds 0.85 × lastLostStreak of it. Example:
                    // speedFactor −0.3 after a 3-loss streak moves difficulty by −0.765.
                    if (GameState.stage.get() > 4) {
                        if (GameState.winStreak.get() > 1) {
                            if (GameState.stage.get() > 15 && GameState.winStreak.get() > 3 && GameState.speedFactor.get() < 0.0f) {
                                GameState.speedFactor.negate();
                            }
                            float difficulty = GameState.diskDifficulty.addAndGet(GameState.speedFactor.get());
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
                            if (GameState.diskDifficulty.addAndGet(GameState.speedFactor.get() * 0.85f * GameState.lastLostStreak) < -2.5f) {
                                GameState.diskDifficulty.set(-2.5f);
                                GameState.speedFactor.negate();
                            }
                        }
                    }
                    GameState.diskDifficulty.get();
                    GameState.diskDifficulty.get();
                    GameState.speedFactor.get();
                    // The end burst is placed at the ball, raised by 0.3 of its vertical spread,
                    // and releases 550 particles at once.
                    this.ball.quietDrop = true;
                    this.inputReady = false;
                    this.endParticles.position.set(this.ball.getPosition());
                    this.endParticles.position.y += this.endParticles.spread.y * 0.3f;
                    this.endParticles.durationTimer = 2.2f;
                    this.endParticles.suppressInitialSpawn = false;
                    this.endParticles.stopped = true;
                    this.endParticles.spawnBurst(550);
                    GameContext.handleAdResult(true);
                }
                // Smoothed FPS tracks the measured rate during play unless frame limiting is on.
                if (!GameContext.limitFrames) {
                    GameContext.smoothedFps.smoothTo(Gdx.graphics.getFramesPerSecond(), deltaTime * 2.0f);
                }
            } else if (currentPhase == 3) {
                // Paused: any press that is not on a button resumes play.
                if (this.inputReady) {
                    this.phase = 2;
                    this.consumed = false;
                    this.inputReady = false;
                }
            } else if (currentPhase == 4) {
                // Three outcomes after a fail. A revive (phase 5) needs a nonzero score and
                // reviveTimer below 21. A second chance (phase 6) needs a ready ad or coins at
                // least revivePrice. Otherwise the run restarts (phase 7).
                if (GameState.score.get() != 0 && 21 > this.reviveTimer.get()) {
                    this.phase = 5;
                    this.reviveTimer.get();
                    if ((GameContext.adFreeState.get() != 1920 || this.cursor != 0) && (getStep(this.cursor) != 3 || GameContext.currentDay != this.dayIndexGift) && (getStep(this.cursor) != 2 || GameContext.currentDay != this.dayIndexOne) && getStep(this.cursor) == 1) {
                        GameState.daysCount.isOne();
                    }
                    this.countdown = 0.0f;
                } else if (GameContext.isAdReady() || GameState.coins.get() >= this.revivePrice.get()) {
                    this.phase = 6;
                    GameContext.reportSecondChance();
                    if (GameContext.isAdReady()) {
                        this.countdown = 0.0f;
                    } else {
                        this.countdown = 10.0f;
                    }
                } else {
                    // Game over: counts the attempt, records the best scores before the score is
                    // reset, and saves.
                    this.phase = 7;
                    this.attemptCount++;
                    this.flags.set(47);
                    GameContext.reportAdNotReady(1);
                    GameContext.startGame("restart");
                    updateTimers();
                    this.shownScore = GameState.score.get();
                    // Score ends at 0 before saving; shownScore keeps the score from before the
                    // reset.
                    GameState.score.set(-6L);
                    GameState.score.add(6L);
                    GameState.save();
                    this.skinProgress = 0.0f;
                    this.shownSkinProgress = 0.0f;
                }
            } else if (currentPhase == 5) {
                // Revive on a free press: the ball relaunches, a reason matching pendingStages is
                // reported, and play resumes. On stage 0 the first two revives do not use the
                // budget.
                if (!this.consumed && this.inputReady) {
                    this.ball.launch();
                    this.reviveTimer.get();
                    if (GameContext.adFreeState.get() == 1920 && this.cursor == 0) {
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
                    if (GameState.stage.isZero() && this.freeReviveCount <= 1) {
                        this.freeReviveCount++;
                    } else {
                        this.reviveTimer.increment();
                        this.cursor++;
                    }
                    this.newBest = false;
                    this.consumed = false;
                    this.inputReady = false;
                }
            } else if (currentPhase == 6) {
                // Without enough coins the offer turns into game over once the wait runs out. A
                // free press instead requests a rewarded ad; onSecondChance then revives the ball
                // with pendingAction 0.
                float waitTime = 9.0f - this.attemptCount;
                if (waitTime < 5.0f) {
                    waitTime = 4.25f;
                }
                if (GameState.coins.get() < this.revivePrice.get() && waitTime - this.countdown < 0.0f) {
                    this.phase = 7;
                    this.shownScore = GameState.score.get();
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
                // Restart press: segments from preservedCount on are restored, the ball at index 0
                // respawns, and the score is reset and saved. Play resumes on the same level with
                // the next built-in promo, and an ad may then be offered.
                this.pulse.update(deltaTime);
                if (!this.consumed && this.inputReady) {
                    GameState.winStreak.get();
                    GameState.lostStreak.get();
                    GameState.winLostFactor.get();
                    // Objects below preservedCount survive a restart. Index 0 must hold the Ball,
                    // and every later object a SwingSegment.
                    StairLevel.stairBaseIndex = StairLevel.preservedCount;
                    StairLevel.stairOffset = 0;
                    ArrayList<GameBase> objects = StairLevel.objects;
                    int objectCount = objects.size();
                    for (int i = StairLevel.preservedCount; i < objectCount; i++) {
                        ((SwingSegment) objects.get(i)).restore();
                    }
                    ((Ball) objects.get(0)).respawn();
                    ArrayList<GameBase> extraObjects = StairLevel.extraObjects;
                    int extraCount = extraObjects.size();
                    for (int i = 0; i < extraCount; i++) {
                        ((ModelSprite) extraObjects.get(i)).getClass();
                    }
                    GameState.score.set(-6L);
                    GameState.score.add(6L);
                    GameState.save();
                    GameContext.startGame("restart");
                    GameContext.limitFrames = false;
                    GameAssets.endSoundSuppression();
                    this.phase = 2;
                    this.newBest = false;
                    this.settingsShown = false;
                    this.pulse.reset();
                    this.bounceAnim.restart(2);
                    this.consumed = false;
                    this.inputReady = false;
                    this.animTime = 0.0f;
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
                // The burst runs until no particle is alive; then the results phase starts and the
                // run's statistics are stored. Example: 60 rings in 30 seconds add 2 rings per
                // second and 0.033 levels per second.
                if (!this.endParticles.suppressInitialSpawn) {
                    this.endParticles.update(deltaTime);
                }
                if (this.endParticles.suppressInitialSpawn || this.endParticles.getActiveCount() == 0) {
                    this.phase = 9;
                    this.inputReady = false;
                    this.endParticles.reset();
                    this.endParticles.suppressInitialSpawn = true;
                    GameState.blocksPerSecStat.addValue(this.fired / this.animTime);
                    GameState.levelsPerSecStat.addValue(1.0f / this.animTime);
                    this.animTime = 0.0f;
                    this.fired = 0;
                    this.boosterButton.reset();
                    int lastLevel = GameState.stage.get();
                    // The shop hint appears only for players who never opened the shop, from stage
                    // 2 on, and only while an ad is ready to pay for a skin.
                    if (!shopVisited && lastLevel >= 2 && GameContext.isAdReady()) {
                        shopHint = true;
                    }
                    boolean missionCompleted = false;
                    int fallbackMission = -1;
                    float bestProgress = 0.0f;
                    float fallbackProgress = 0.0f;
                    if (GameState.missions != null) {
                        // GameState.missions needs at least skinCount entries. A completed mission
                        // grants its skin bit.
                        for (int i = 0; i < GameState.skinCount; i++) {
                            SkinMission mission = GameState.missions[i];
                            if (mission != null) {
                                if (mission.update(false)) {
                                    GameContext.reportSkinReady(i);
                                    GameState.skinsOwned.orBits(1 << i);
                                    skinUnlocked = true;
                                    newSkinMask |= 1 << i;
                                    skinProgress = 0.0f;
                                    shownSkinProgress = 0.0f;
                                    GameState.needsSave = true;
                                    GameState.saveInProgress = true;
                                    missionCompleted = true;
                                }
                                // Until a skin unlocks in this pass, unfinished missions compete:
                                // modes 2 and 4 feed bestMission, and the other modes feed the
                                // fallback used only while bestMission is still −1.
                                if (!skinUnlocked) {
                                    float progress = ((float) GameState.missions[i].progress.get()) / GameState.missions[i].target.get();
                                    int mode = GameState.missions[i].mode;
                                    if (mode != 2 && mode != 4) {
                                        if (progress < 1.0f && fallbackProgress < progress) {
                                            fallbackMission = i;
                                            fallbackProgress = progress;
                                        }
                                    } else if (progress < 1.0f && bestProgress < progress) {
                                        bestMission = i;
                                        bestProgress = progress;
                                    }
                                }
                            }
                        }
                    }
                    if (skinUnlocked && GameState.soundOn && GameAssets.dingSound != null) {
                        GameAssets.dingSound.play(1.5f, 1.0f, 0.0f);
                    }
                    if (bestMission < 0 && fallbackMission >= 0) {
                        bestMission = fallbackMission;
                        bestProgress = fallbackProgress;
                    }
                    // Progress is shown only if it grew by about 5 points or more: a previous 0.30
                    // with a best of 0.34 shows nothing, while 0.35 shows.
                    if (!missionCompleted && bestProgress < 1.0f && skinProgress + 0.0499f <= bestProgress) {
                        skinProgress = bestProgress;
                        skinProgressShown = true;
                    }
                }
            } else if (currentPhase == 9) {
                this.pulse.update(deltaTime);
                if (this.skinUnlocked) {
                    this.bounceAnim.update(deltaTime);
                }
                // The shown value eases upward at twice the remaining gap per second, but at least
                // 0.05 per second, and ticks once per whole percent crossed. Example: a gap of 0.4
                // moves at 0.8 per second.
                if (this.skinProgressShown) {
                    float previousProgress = this.shownSkinProgress;
                    float targetProgress = this.skinProgress;
                    if (previousProgress < targetProgress) {
                        int previousPercent = (int) (previousProgress * 100.0f);
                        float step = (targetProgress - previousProgress) * 2.0f;
                        this.shownSkinProgress = deltaTime * (step < 0.05f ? 0.05f : step) + previousProgress;
                        if (this.shownSkinProgress > targetProgress) {
                            this.shownSkinProgress = targetProgress;
                        }
                        if (!this.skinUnlocked && ((int) (this.shownSkinProgress * 100.0f)) - previousPercent > 0 && GameState.soundOn && GameAssets.tickSound != null) {
                            GameAssets.tickSound.play(0.85f, 2.0f, 0.0f);
                        }
                    }
                }
                // Continue press: a new mission is chosen when the widget is idle. The shop then
                // opens if a skin unlocked or the hint is set; otherwise the next level is built.
                if (this.inputReady && !this.consumed) {
                    if (this.missionWidget.isIdle()) {
                        generateWave();
                    }
                    GameState.stage.get();
                    boolean screenChanged;
                    if (this.skinUnlocked || this.shopHint) {
                        // previousState 1 makes leaving the shop build the next level.
                        this.previousState = 1;
                        this.screenState = 11;
                        this.extraCost = 1;
                        if (this.unlockButton.y < GameContext.bannerHeight) {
                            GameContext.handleAdResult(false);
                        }
                        this.loadedSkin = GameState.skinIndex.get();
                        this.skinUnlocked = false;
                        this.skinProgressShown = false;
                        this.shopHint = false;
                        this.shopVisited = true;
                        if (this.selectedSkin < 0) {
                            this.selectedSkin = this.loadedSkin;
                        }
                        if (effectLayers != null) {
                            for (SkinPreview effect : effectLayers) {
                                effect.activate();
                            }
                        }
                        screenChanged = true;
                    } else {
                        this.screenState = 1;
                        screenChanged = false;
                    }
                    this.phase = 0;
                    this.inputReady = false;
                    this.settingsShown = false;
                    this.pulse.reset();
                    this.bounceAnim.restart(2);
                    this.skinProgressShown = false;
                    // Next built-in promo, the same advance as in openStoreLink.
                    this.adIndex++;
                    if (GameContext.isAndroid() && this.adIndex == 1) {
                        this.adIndex = 2;
                    }
                    if (this.adIndex >= 5) {
                        this.adIndex = 0;
                    }
                    // The rating prompt appears once likeInterval has counted down through
                    // continues, unless the rating is done or the shop is opening. An ad is
                    // offered only when no other screen was chosen.
                    if (!GameState.likeRated && !screenChanged) {
                        if (GameState.likeInterval > 0) {
                            GameState.likeInterval--;
                        } else {
                            this.screenState = 8;
                            GameAssets.beginSoundSuppression();
                            screenChanged = true;
                        }
                    }
                    if (!screenChanged && GameContext.interstitialAfterLevelComplete) {
                        tryOfferReward();
                    }
                }
            } else if (this.inputReady) {
                this.phase = 2;
                this.blinkFrame++;
            } else {
                this.phase = 1;
            }
            return true;
        }
        if (state == 2) {
            // Loads assets for at most 1 ms per frame. Once loading is done the level is
            // finalised: the palette is applied and the background emitter returns to
            // gradientOffsetY with its particles shifted by the same amount. Seven one-second
            // steps fill the background in advance, then a random background texture is picked,
            // finished skin previews stop, and play begins.
            if (GameAssets.assetManager.update(1)) {
                StairLevel.releaseResources();
                updateGradient();
                if (this.gradientTheme != null) {
                    float pastY = this.gradientOffsetY;
                    // Example: an emitter at −20 moves to −3.35, so each particle rises by 16.65
                    // and keeps its place relative to the emitter.
                    float diff = pastY - this.gradientTheme.position.y;
                    this.gradientTheme.position.y = pastY;
                    for (int i = 0; i < this.gradientTheme.particles.length; i++) {
                        this.gradientTheme.particles[i].position.y += diff;
                    }
                }
                this.gradientTheme.update(1.0f);
                this.gradientTheme.update(1.0f);
                this.gradientTheme.update(1.0f);
                this.gradientTheme.update(1.0f);
                this.gradientTheme.update(1.0f);
                this.gradientTheme.update(1.0f);
                this.gradientTheme.update(1.0f);
                backgroundTexture = null;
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
                    for (int i = 0; i < GameState.skinCount; i++) {
                        if (effectLayers[i] != null && effectLayers[i].isFinished()) {
                            effectLayers[i].deactivate();
                        }
                    }
                }
                this.countdown = 0.0f;
                this.screenState = 5;
                GameContext.limitFrames = false;
            }
        } else if (state == 1) {
            // Level build: the first pass creates the ball, and later passes rebuild the level and
            // respawn it. Afterburn is cleared, lastTimeA takes the stage, the text layout is
            // refreshed for the new numbers, and the revive budget is rebuilt.
            this.sceneRenderer.resetNodes();
            if (this.ball != null) {
                GameContext.startGame("next");
                StairLevel.buildLevel(true);
                this.ball.respawn();
            } else {
                GameContext.startGame("new");
                this.ball = StairLevel.buildLevel(false);
            }
            StairLevel.resetStreak();
            StairLevel.afterburnActive = false;
            StairLevel.afterburnLevel = 0.0f;
            if (GameState.soundOn && GameAssets.fireSound != null) {
                GameAssets.fireSound.stop();
            }
            this.lastTimeA = (long) GameState.stage.get();
            layoutText();
            this.flags.set(47);
            this.cursor = 0;
            this.reviveTimer.set(21);
            // Each applying reason lowers the budget and appends its code. Example: an ad-free
            // player on the gift day and on day one gets 18 and pendingStages {0, 3, 1}.
            int step = 0;
            if (GameContext.adFreeState.get() == 1920) {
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
                this.pendingStages[step] = GameState.daysCount.isOne() ^ true ? 2 : 1;
            }
            this.screenState = 2;
        } else if (state == 11) {
            // Shop: the skin previews animate and true is returned, as in play.
            if (effectLayers != null) {
                for (int i = 0; i < GameState.skinCount; i++) {
                    if (effectLayers[i] != null) {
                        effectLayers[i].update(deltaTime);
                    }
                }
            }
            return true;
        } else if (state == 3) {
            // Interstitial wait: after 0.85 s, state 4 starts timing and the ad timeout is
            // checked. State 4 returns to previousState after 1850 ms.
            if (countdown > 0.85f) {
                countdown = 0.0f;
                this.screenState = 4;
                this.stateEnteredAt = System.currentTimeMillis();
                GameContext.checkAdTimeout();
            }
        } else if (state == 4) {
            if (System.currentTimeMillis() - this.stateEnteredAt > 1850) {
                this.screenState = this.previousState;
                this.previousState = 0;
            }
        } else if (state == 10) {
            // Promo page: only the close delay runs.
            closeDelay -= deltaTime;
        } else if (state == 0) {
            // State 0 goes straight to a level build.
            countdown = 0.0f;
            screenState = 1;
        }
        return false;
    }

    /**
     * Second-chance reset shared by the rewarded-ad path (onSecondChance) and the coin path of
     * touchUp: eases the disk difficulty and slows the swinging segments.
     */
    private static void resetForSecondChance(GameScreen screen) {
        int lowest = StairLevel.state;
        // Lowers diskDifficulty by the size of speedFactor, clamping at −2.5 and flipping
        // speedFactor's sign there. Example: −2.3 with speedFactor 0.4 reaches −2.7, so it becomes
        // −2.5 and speedFactor becomes −0.4.
        float negAmount = GameState.speedFactor.get();
        if (negAmount > 0) negAmount = -negAmount;
        if (GameState.diskDifficulty.addAndGet(negAmount) < -2.5f) {
            GameState.diskDifficulty.set(-2.5f);
            GameState.speedFactor.negate();
        }
        ArrayList<GameBase> blockList = StairLevel.objects;
        int blockCount = blockList.size();
        // Segments above the ball's base index slow by 20 percent on each axis whose speed exceeds
        // 0.1 in size, so 0.5 becomes 0.4 while 0.08 stays. Each change is printed to standard
        // output.
        for (int i = StairLevel.stairBaseIndex + 1; i < blockCount; i++) {
            SwingSegment segment = (SwingSegment) blockList.get(i);
            float sx = segment.baseSpeeds[0];
            float sy = segment.baseSpeeds[1];
            if (sx > 0.1f || sx < -0.1f) segment.baseSpeeds[0] = sx * 0.8f;
            if (sy > 0.1f || sy < -0.1f) segment.baseSpeeds[1] = sy * 0.8f;
            String msg = "SecondChance speed[0] before:" + sx + " after:" + segment.baseSpeeds[0]
                    + "speed[1] before:" + sy + " after:" + segment.baseSpeeds[1];
            System.out.println("GameObjectBlock: " + msg);
        }
    }

    private void resumeGame() {
        // After a rating prompt, an ad may follow when GameContext asks for one after level
        // completion.
        if (GameContext.interstitialAfterLevelComplete) {
            tryOfferReward();
        }
    }

    /**
     * The mission widget's listener (MissionWidget.attach, CoinScatter). MissionWidget keeps the
     * mission's coin reward in reward and pays it into outer's coin counter.
     */
    static final class MissionListener implements MissionRewardListener {
        /**
         * Screen the listener belongs to. reward holds the mission's coin amount.
         */
        final GameScreen outer;
        SecureNumbers.SecureInt reward = new SecureNumbers.SecureInt();

        MissionListener(GameScreen outer) {
            this.outer = outer;
        }
    }
}

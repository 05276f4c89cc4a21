package com.vellelia.game10;

import app.text.BaseScreen;
import app.text.InputHandler;
import app.text.PointSpriteBatch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Single screen holding cross-promotion data, camera, game state, input, colours and layout. Most
 * colours and every rectangle are null until assigned after construction.
 */
public final class GameScreen extends BaseScreen
{

    /**
     * Static, so shared by every GameScreen instance and kept when a new screen is built.
     */
    private static Texture bgTexture;
    private static Effect[] bgEffects;

    // ================== CROSS-PROMOTION ==================
    private static final String[] gameTitles = {
            "Hit Ball 2020",
            "Rise On Top",
            "Tank Combat : Iron Forces Battlezone",
            "Gunner : Space Defender",
            "www.mygames.example"
    };

    /**
     * Only the last slot differs from the rest, because it points to the home site rather than to
     * a single game.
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
     */
    private static final String[] androidStoreUrls = {
            "market://details?id=APP_ID_1",
            "market://details?id=APP_ID_2",
            "market://details?id=APP_ID_3",
            "market://details?id=APP_ID_4",
            "https://www.mygames.example"
    };

    /**
     * Same slot order as androidStoreUrls, used where the Apple store applies instead.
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
     * Static scratch buffers shared by all instances. Each use overwrites the contents, so read
     * them straight after filling and keep no reference.
     */
    private static final Vector3 origin = new Vector3();
    /**
     * Final but assigned in the static block below, which must set each exactly once.
     */
    private static final Vector3 defaultUp;
    private static final Color fallbackColor;

    private float animTime;
    private float stateAge;
    private float blinkTimer;
    private float counterLeftX;
    private float counterRightX;
    private float onTimeAnimX;
    private float onTimeAnimY;
    private float onTimeAnimAlpha;
    private float onTimeAnimTime;
    private float onTimeAnimDur;
    private float aboutAge;
    private float gemAnim;
    private float fontScaleX;
    private float fontScaleY;

    // ================== STATE ==================
    private int screenState = 1;
    private int previousState = 0;
    private int adMode = 0;
    private int phase = 0;

    // ================== CAMERA ==================
    private float   cameraDistance = -19.692198f;
    private float   cameraHeight   = 8.9908905f;
    private Vector3 cameraOffset2 = new Vector3(0f, 2.2195065f, -1.1695696f);
    private Vector3 cameraTarget = new Vector3(-0.01749875f, -0.3030064f, 0f);

    private Ball ball = null;
    /**
     * Allocated when the screen is built. ShapeRenderer creates GPU-side resources, so
     * construction has to run on the rendering thread.
     */
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private BoardRenderer hud = null;
    private PointSpriteBatch batch = null;

    // ================== GAME STATE ==================
    private boolean isReady = false;
    private int     attemptCount = 0;
    private long startTime    = 0;
    private long lastTimeA    = 0;
    private long bestTime     = 0;
    /**
     * These counters start from fixed values; change them only together with whatever reads them.
     */
    private SecureNumbers.SecureInt  flags     = new SecureNumbers.SecureInt(47);
    private int     dayIndexOne   = 1;
    private int     dayIndexGift  = 50;
    private int     dayOffset     = 0;
    private int[]   pendingStages = {0, 0, 0};
    private SecureNumbers.SecureInt     reviveTimer = new SecureNumbers.SecureInt(20);
    private int     freeReviveCount  = 0;
    private GameData.Entry currentEntry = null;
    private boolean active = true;
    private boolean paused = false;

    private float gravity = -3.35f;

    private ParticleEmitter gradientTheme = null;
    private ParticleEmitter endParticles = null;

    private DrawUtils.Oscillator  brickOscA   = new DrawUtils.Oscillator(0f, 0.4f, 1.0f, 2);
    private DrawUtils.Oscillator  brickOscB  = new DrawUtils.Oscillator(0f, 10f, 25f, -1);

    // ================== INPUT ==================
    private InputHandler iconA = null;
    private InputHandler iconB = null;
    private InputHandler iconC = null;

    private boolean touchDown = false;
    /**
     * -1 lies outside any valid index, so it means nothing is currently selected.
     */
    private int     touchedButton = -1;
    private float   touchAt = 0f;
    private float   moveSpeed = 0f;
    private int     adIndex = -1;
    private int     pendingCostB = 0;
    private boolean galleryOpen = false;
    private boolean galleryBtnDown = false;
    /**
     * Read once per instance, at construction. A later change to GameSettings.firstRunTime does
     * not reach an existing screen.
     */
    private boolean adsEnabled = GameState.firstRunTime > 0L;
    /**
     * Atomic, so a value written from another thread is seen here without a lock.
     */
    private AtomicInteger pendingAction = new AtomicInteger(0);
    private int     reviveCount = 0;
    private int     lastRandomSlot = 0;
    private boolean reviveCheckDone = false;
    private boolean touchHeld = false;
    private boolean showFps = false;
    private boolean consumed = false;
    private com.badlogic.gdx.InputProcessor inputHandler = null;
    private long stateEnteredAt = 0;
    private int     extraCost = 0;

    private SecureNumbers.SecureInt          pendingObstacleCost = new SecureNumbers.SecureInt(-3);
    private int     pendingObstacleReward = 0;
    private int     obstacleCurrent = 0;
    private int     currentStage = 0;

    // ================== COLORS ==================
    private Color        shadowColor = new Color(0f, 0f, 0f, 0.8f);
    /**
     * These start as real Color objects and can be filled in place. The colour fields from
     * colorOrange on stay null until assigned.
     */
    private Color        colorBallLight = new Color();
    private Color        colorBallDark = new Color();
    /**
     * Components are 8-bit values divided by 255, e.g. 62/255 = 0.2431, 159/255 = 0.6235, 156/255
     * = 0.6118. Alpha is 0.98 for both accents.
     */
    private Color        accentTeal = new Color(0.24313726f, 0.62352943f, 0.6117647f, 0.98f);
    private Color        accentRed = new Color(0.7647059f, 0.15294118f, 0.20392157f, 0.98f);
    private Color        colorOrange;
    private Color        colorGreen;
    private Color        colorPink;
    private Color        colorBlack;
    private Color        backdropColorA;
    private Color        backdropColorB;
    private Color        bgColorA;
    private Color        bgColorGrid;
    private Color        colorBallLightAlt;
    private Color        colorBallDarkAlt;
    private Color        colorShadow;
    private Color        colorWhite;
    private Color        colorWhiteAlt;
    private Color        colorWhiteSoft;
    private Color        colorBottom;
    private Color        colorAccent;
    private Color        colorYellowPale;
    private Color        colorWhiteMid;
    private Color        colorYellow;
    private Color        colorWhiteTint;
    private Color        colorYellowTint;
    private Color        colorWhiteLight;
    private Color        colorGoldPale;
    private Color        colorWhiteClear;
    private Color        colorRoseWhite;
    private Color        colorGreyWhite;
    private Color        colorWhiteTop;
    private Color        colorWhiteNear;
    private Color        colorWhiteEdge;
    private Color        colorWhiteHalf;
    private Color        colorWhiteFull;
    private Color        colorWhiteBase;
    private Color        colorBlackSoft;
    private Color        colorBlackShade;
    private Color        colorYellowBright;

    // ================== LAYOUT ==================
    private float gameSpeed;
    private Rectangle playRect;
    private Rectangle settingsRect;
    private Rectangle soundRect;
    private float coolDown;
    private float coolDown2;
    private Rectangle musicRect;
    private Rectangle shareRect;
    private Rectangle rateRect;
    private Rectangle moreGamesRect;
    private Rectangle closeRect;
    private Rectangle backRect;
    private Rectangle leftArrowRect;
    private Rectangle rightArrowRect;
    private Rectangle pauseRect;
    private Rectangle resumeRect;
    private Rectangle restartRect;
    private Rectangle homeRect;
    private Rectangle giftRect;
    private Rectangle skinsRect;
    /**
     * Package-private, unlike its neighbours, so other classes in this package can reach it.
     */
    CoinCounterView menu;
    private Camera2 panel;
    private Animation2 dialog;
    private BoosterButton overlay;
    private Rectangle reviveRect;
    private Rectangle skipRect;
    private Rectangle watchAdRect;
    private Rectangle okRect;
    private Rectangle yesRect;
    private Rectangle noRect;
    private Rectangle[] skinSlotRects;
    private Rectangle infoRect;
    private Rectangle promoRect;
    private float cameraSpeed;

    static {
        new Vector3();
        // The static final fields are given their values here, after the field initialisers above.
        defaultUp = new Vector3();
        fallbackColor = new Color();
    }
}

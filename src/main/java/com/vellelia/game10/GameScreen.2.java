package com.vellelia.game10;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import app.text.BaseScreen;
import app.text.HslColor;
import app.text.InputHandler;
import app.text.IntListener;
import app.text.LocalizedStrings;
import app.text.PointSpriteBatch;
import com.badlogic.gdx.math.Vector3;
import java.util.concurrent.atomic.AtomicInteger;

// Game screen: camera, colour palette, layout rectangles, particle emitters and
// the touch handling that drives the menu states.
public final class GameScreen extends BaseScreen {
    private static Effect[] skinEffects;
    private static final String[] storeLinks = {"market://details?id=com.example.ball.smash.tower.bricks",
            "market://details?id=com.example.rise.on.top",
            "market://details?id=com.example.tank.combat.future.battles",
            "market://details?id=com.example.gunner.free.space.defender.lite", "https://www.studio.example"};
    private float fadeAlpha;
    private float fadeTarget;
    private float fadeSpeed;
    private float titleScale;
    private float titleOffset;
    private float titleAlpha;
    private float cameraAngle;
    private float cameraHeight;
    private int screenState = 1;
    private int previousState = 0;
    private int pendingState = 0;
    private int gameState = 0;
    private float cameraYaw = -19.692198F;
    private float cameraDistance = 8.9908905F;
    private Vector3 preTest = new Vector3(0.0F, 2.2195065F, -1.1695696F);
    private Vector3 postTest = new Vector3(-0.01749875F, -0.3030064F, 0.0F);
    private Ball testBall = null;
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private BoardRenderer decalRenderer = null;
    private PointSpriteBatch pointSpriteBatch = null;
    private boolean menuVisible = false;
    private int continueCount = 0;
    private long savedScore = 0L;
    private long promoTimer = 0L;
    private long lastTime = 0L;
    private SecureNumbers.SecureInt levelCounter = new SecureNumbers.SecureInt(47);
    private int comboLevel = 1;
    private int comboLimit = 50;
    private int comboCount = 0;
    private int[] bonusCounts = {0, 0, 0};
    private SecureNumbers.SecureInt bonusLevel = new SecureNumbers.SecureInt(20);
    private int bonusIndex = 0;
    private PromoNotifier.AdBanner promoBanner = null;
    private boolean menuExpanded = true;
    private boolean settingsExpanded = false;
    private float emitterBaseY = -3.35F;
    private ParticleEmitter trailEmitter = null;
    private ParticleEmitter burstEmitter = null;
    private DrawUtils.Bouncer bouncer = new DrawUtils.Bouncer(0.0F, 10.0F, 25.0F, -1);
    private InputHandler btn_close = null;
    private InputHandler btn_toggle = null;
    private InputHandler btn_share = null;
    private boolean shopDirty = false;
    private float shopScroll = 0.0F;
    private int selectedSkin = -1;
    private int newSkinMask = 0;
    private boolean skinChanged = false;
    private AtomicInteger rewardRequest = new AtomicInteger(0);
    private int activeSkin = 0;
    private int rewardLevel = 0;
    private boolean rightButtonDown = false;
    private boolean debugOverlay = false;
    private boolean touchHandled = false;
    private boolean freeTap = false;
    private InputAdapter inputProcessor = null;
    private int adSlot = 0;
    private SecureNumbers.SecureInt secondChancePrice = new SecureNumbers.SecureInt(-3);
    private int priceAdjustCount = 0;
    private int ringsPassed = 0;
    private Color primaryLight = new Color();
    private Color primaryLighter = new Color();
    private Color primaryColor = new Color(0.24313726F, 0.62352943F, 0.6117647F, 0.98F);
    private Color accentColor = new Color(0.7647059F, 0.15294118F, 0.20392157F, 0.98F);
    private Color orangeColor = new Color(0.9254902F, 0.30980393F, 0.16078432F, 0.98F);
    private Color greenColor = new Color(0.0F, 0.7529412F, 0.0F, 0.98F);
    private Color pinkColor = new Color(0.8117647F, 0.23529412F, 0.44313726F, 0.85F);
    private Color blackColor = new Color(0.0F, 0.0F, 0.0F, 0.85F);
    private Color darkGreenColor = new Color(0.15555556F, 0.45777777F, 0.30588236F, 1.0F);
    private Color slateColor = new Color(0.2509804F, 0.32156864F, 0.4509804F, 1.0F);
    private Color redColor = new Color(0.78039217F, 0.25882354F, 0.30980393F, 0.85F);
    private Color paleBlueColor = new Color(0.93333334F, 0.98039216F, 1.0F, 1.0F);
    private Color redLight = new Color();
    private Color redLighter = new Color();
    private Color shadowColor = new Color(0.0F, 0.0F, 0.0F, 0.25F);
    private Color textColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color iconColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color iconFadedColor = new Color(1.0F, 1.0F, 1.0F, 0.8F);
    private Color buttonColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color buttonFadedColor = new Color(1.0F, 1.0F, 1.0F, 0.9F);
    private Color paleYellowColor = new Color(1.0F, 1.0F, 0.6F, 1.0F);
    private Color labelColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color yellowColor = new Color(1.0F, 1.0F, 0.0F, 1.0F);
    private Color labelFadedColor = new Color(1.0F, 1.0F, 1.0F, 0.9F);
    private Color paleYellowFadedColor = new Color(1.0F, 1.0F, 0.6F, 0.9F);
    private Color titleColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color creamColor = new Color(0.95F, 0.95F, 0.55F, 1.0F);
    private Color headerColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color rosyWhiteColor = new Color(0.95F, 0.9F, 0.9F, 1.0F);
    private Color lightGreyColor = new Color(0.95F, 0.95F, 0.95F, 1.0F);
    private Color rateColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color rateFadedColor = new Color(1.0F, 1.0F, 1.0F, 0.95F);
    private Color noAdsColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color noAdsFadedColor = new Color(1.0F, 1.0F, 1.0F, 0.95F);
    private Color shopColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color giftColor = new Color(1.0F, 1.0F, 1.0F, 1.0F);
    private Color overlayColor = new Color(0.0F, 0.0F, 0.0F, 0.8F);
    private Color dimColor = new Color(0.0F, 0.0F, 0.0F, 0.8F);
    private Color highlightColor = new Color(0.9F, 0.9F, 0.0F, 1.0F);
    private float topInset;
    private Rectangle levelLeftIcon;
    private Rectangle levelRightIcon;
    private Rectangle progressBar;
    private float titleY;
    private float progressY;
    private Rectangle noAdsButton;
    private Rectangle settingsButton;
    private Rectangle shareButton;
    private Rectangle aboutButton;
    private Rectangle purchaseButton;
    private Rectangle soundButton;
    private Rectangle vibrationButton;
    private Rectangle menuButton;
    private Rectangle aboutMenuButton;
    private Rectangle purchaseMenuButton;
    private Rectangle soundMenuButton;
    private Rectangle languageButton;
    private Rectangle vibrationMenuButton;
    private Rectangle shopButton;
    CoinCounterView coinCounter;
    private Camera2 bonusRound;
    private Animation2 missionWidget;
    private BoosterButton boosterButton;
    private Rectangle aboutLeftButton;
    private Rectangle aboutRightButton;
    private Rectangle dialogTopButton;
    private Rectangle dialogMiddleButton;
    private Rectangle dialogBottomButton;
    private Rectangle giftButton;
    private Rectangle[] skinSlots;
    private Rectangle rewardButton;
    private Rectangle unlockButton;
    private float gameOverTime;

    /**
     * Builds the whole screen once: derived colours, camera, layout rectangles in a 1200-wide,
     * 1920-tall space with y measured up from the bottom, the skin grid, particle emitters and
     * touch handling.
     */
    GameScreen() {
        new Color(0.99215686F, 0.8862745F, 0.0F, 0.98F);
        System.currentTimeMillis();
        OrthographicCamera orthoCamera = GameContext.orthoCamera;

        // lighter shades of the primary and red colours
        HslColor hslColor1 = new HslColor();
        HslColor hslColor2 = new HslColor();
        // Lightness is scaled in HSL so hue and saturation stay unchanged. primaryLight is 1.5
        // times as light and primaryLighter 1.35 times. Both derived colours get alpha 1, whatever
        // the source alpha.
        hslColor1.setRgb(primaryColor.r, primaryColor.g, primaryColor.b);
        hslColor2.setRgb(primaryColor.r, primaryColor.g, primaryColor.b);
        hslColor1.rgbToHsl();
        hslColor2.rgbToHsl();
        hslColor1.lightness *= 1.5F;
        hslColor2.lightness *= 1.35F;
        hslColor1.hslToRgb();
        hslColor2.hslToRgb();
        primaryLight.set(hslColor1.red, hslColor1.green, hslColor1.blue, 1.0F);
        primaryLighter.set(hslColor2.red, hslColor2.green, hslColor2.blue, 1.0F);

        // Same derivation for red with smaller factors, 1.25 and 1.15.
        hslColor1.setRgb(redColor.r, redColor.g, redColor.b);
        hslColor2.setRgb(redColor.r, redColor.g, redColor.b);
        hslColor1.rgbToHsl();
        hslColor2.rgbToHsl();
        hslColor1.lightness *= 1.25F;
        hslColor2.lightness *= 1.15F;
        hslColor1.hslToRgb();
        hslColor2.hslToRgb();
        redLight.set(hslColor1.red, hslColor1.green, hslColor1.blue, 1.0F);
        redLighter.set(hslColor2.red, hslColor2.green, hslColor2.blue, 1.0F);

        float scaleX = GameContext.scaleX;
        // The camera start point moves out the further scaleX is from 0.625, in either direction.
        // Example: scaleX 0.5 gives |1 - 0.8| = 0.2 and a factor of 1.3, and 0.75 gives the same
        // 1.3. Exactly 0.625 or a non-positive scaleX gives 1.1.
        if (scaleX != 0.625F && scaleX > 0.0F) {
            float scaleFactor = 1.0F - scaleX / 0.625F;
            if (scaleFactor < 0) {
                scaleFactor = -scaleFactor;
            }
            preTest.scl(scaleFactor + 1.1F);
        } else {
            preTest.scl(1.1F);
        }

        // The ad wait timer is cleared when the readiness flag for the current day count is set:
        // day 1, day 2, or day 3 and later.
        if ((GameState.getDaysCount() == 1 && GameContext.levelOneReady) ||
                (GameState.getDaysCount() == 2 && GameContext.levelTwoReady) ||
                (GameState.getDaysCount() >= 3 && GameContext.levelThreeReady)) {
            GameContext.setAdWaitTimer(0.0F);
        }

        PerspectiveCamera p3D = GameContext.perspectiveCamera;
        // The viewport width stays 1200 while the height follows layoutScale, so the aspect is
        // 1200 : 1920 × layoutScale.
        p3D.fieldOfView = 55.0F;
        p3D.viewportWidth = 1200.0F;
        p3D.viewportHeight = GameContext.layoutScale * 1920.0F;
        p3D.near = 0.1F;
        p3D.far = 2000.0F;
        p3D.position.set(preTest);
        p3D.lookAt(postTest);
        // libGDX lookAt turns the up vector along with the direction, so up is reset to +Y
        // afterwards. update() must come last to rebuild the matrices.
        p3D.up.x = 0.0F;
        p3D.up.y = 1.0F;
        p3D.up.z = 0.0F;
        p3D.update();

        // nextInt(5) gives 0..4. On Android 1 becomes 2, so slot 1 is never used there and slot 2
        // is twice as likely.
        adSlot = DrawUtils.random.nextInt(5);
        if (GameContext.isAndroid() && adSlot == 1) {
            adSlot = 2;
        }

        topInset = 0 * 0.5F;
        levelLeftIcon = new Rectangle(265.0F, 1760.0F - topInset, 115.0F, 115.0F);
        levelRightIcon = new Rectangle(820.0F, 1760.0F - topInset, 115.0F, 115.0F);
        DrawUtils.scaleHeightFromCenter(levelLeftIcon);
        DrawUtils.scaleHeightFromCenter(levelRightIcon);

        float leftX = levelLeftIcon.x;
        // rowY is the icon's vertical centre minus 20. With the bar's height of 40 the bar is
        // centred on the icons.
        float rowY = levelLeftIcon.height * 0.5F + levelLeftIcon.y - 20.0F;
        // The bar starts 105 right of the left icon and ends 10 past the right icon's x. With
        // icons at 265 and 820 it starts at 370 and is 460 wide.
        progressBar = new Rectangle(105.0F + leftX, rowY, levelRightIcon.x - leftX - 95.0F, 40.0F);
        DrawUtils.scaleHeightFromCenter(progressBar);
        adjustDifficulty(0L);
        // Example: heightScale 1 puts the title at 970, just above the 960 midline.
        titleY = GameContext.heightScale * 10.0F + 960.0F;
        progressY = levelLeftIcon.y;
        layoutText();
        StairLevel.setViewBounds(levelLeftIcon.y - 40.0F);

        noAdsButton = new Rectangle(518.0F, 480.0F, 164.0F, 164.0F);
        settingsButton = new Rectangle(60.0F, noAdsButton.y - 250.0F, 147.59999F, 147.59999F);
        // x = -500 places the button left of the layout. purchaseButton copies this x, and
        // soundButton and vibrationButton copy purchaseButton's.
        settingsButton.x = -500.0F;
        shareButton = new Rectangle(40.0F, noAdsButton.y - 170.0F, 131.2F, 131.2F);
        aboutButton = new Rectangle(1160.0F - shareButton.width, noAdsButton.y - 170.0F, 131.2F, 131.2F);
        purchaseButton = new Rectangle(settingsButton.x,
                settingsButton.y + settingsButton.height + 16.0F,
                settingsButton.width * 0.8F, settingsButton.height * 0.8F);

        float layoutScale = GameContext.layoutScale;
        // Scales the width around the button's centre. Example: layoutScale 0.8 turns width 164
        // into 131.2 and x 518 into 534.4, keeping the centre at 600.
        if (layoutScale != 1.0F) {
            float width = noAdsButton.width;
            float halfWidth = width * 0.5F;
            noAdsButton.x = noAdsButton.x + halfWidth - halfWidth * layoutScale;
            noAdsButton.width = width * layoutScale;
        }
        DrawUtils.scaleWidth(settingsButton);

        layoutScale = GameContext.layoutScale;
        // Keeps the right edge at 1160 while the width scales. The left operand is read before the
        // assignment inside the expression, so x still uses the old width.
        if (layoutScale != 1.0F) {
            float width = aboutButton.width;
            aboutButton.x = aboutButton.x + width - (aboutButton.width = width * layoutScale);
        }
        DrawUtils.scaleWidth(shareButton);
        DrawUtils.scaleWidth(purchaseButton);

        soundButton = new Rectangle(purchaseButton.x, purchaseButton.y + purchaseButton.height + 16.0F,
                purchaseButton.width, purchaseButton.height);
        vibrationButton = new Rectangle(soundButton.x, soundButton.y + soundButton.height + 16.0F,
                purchaseButton.width, purchaseButton.height);

        menuButton = new Rectangle(20.0F, 1776.0F, 108.0F, 108.0F);
        DrawUtils.scaleWidth(menuButton);

        aboutMenuButton = new Rectangle(menuButton.x, menuButton.y - menuButton.height,
                menuButton.width * 0.85F, menuButton.height * 0.85F);
        // Centres the smaller sub-button under the menu button, 16 below its bottom edge.
        aboutMenuButton.x = menuButton.width * 0.5F + menuButton.x - aboutMenuButton.width * 0.5F;
        aboutMenuButton.y = menuButton.y - 16.0F - aboutMenuButton.height;

        // The menu column stacks downward in steps of 16: about, purchase, sound, then language
        // when present, then vibration.
        purchaseMenuButton = new Rectangle(aboutMenuButton.x,
                aboutMenuButton.y - aboutMenuButton.height - 16.0F, aboutMenuButton.width, aboutMenuButton.height);
        soundMenuButton = new Rectangle(purchaseMenuButton.x,
                purchaseMenuButton.y - purchaseMenuButton.height - 16.0F, purchaseMenuButton.width, purchaseMenuButton.height);

        if (GameContext.extraModeId != 0) {
            languageButton = new Rectangle(soundMenuButton.x,
                    soundMenuButton.y - soundMenuButton.height - 16.0F, soundMenuButton.width, soundMenuButton.height);
            vibrationMenuButton = new Rectangle(languageButton.x,
                    languageButton.y - languageButton.height - 16.0F, languageButton.width, languageButton.height);
        } else {
            // Without an extra mode the language button is parked off the layout at 1 by 1, and
            // vibration takes its slot. The touch code also checks extraModeId before testing it.
            languageButton = new Rectangle(-500.0F, -500.0F, 1.0F, 1.0F);
            vibrationMenuButton = new Rectangle(soundMenuButton.x,
                    soundMenuButton.y - soundMenuButton.height - 16.0F, soundMenuButton.width, soundMenuButton.height);
        }

        shopButton = new Rectangle(1072.0F, 1776.0F, 108.0F, 108.0F);
        layoutScale = GameContext.layoutScale;
        // Keeps the right edge at 1180 while the width scales.
        if (layoutScale != 1.0F) {
            float x = shopButton.x;
            float width = shopButton.width;
            float scaledWidth = width * layoutScale;
            shopButton.width = scaledWidth;
            shopButton.x = x + width - scaledWidth;
        }

        coinCounter = new CoinCounterView();
        coinCounter.setup(shopButton.y - 50.0F, shadowColor, textColor);

        bonusRound = new Camera2();
        bonusRound.attach(coinCounter);
        bonusRound.setColors(primaryColor, shadowColor, highlightColor, textColor, orangeColor);

        missionWidget = new Animation2();
        generateWave();
        missionWidget.attach(coinCounter.baseY, new LauncherMarker() {
            SecureNumbers.SecureInt counter = new SecureNumbers.SecureInt();
        });

        // These listeners are static fields of StairLevel, so only the most recent GameScreen
        // receives them. bufferA counts rings and advances rule 0, bufferB forwards its value to
        // rule 2, and bufferC counts fire balls and advances rule 3.
        StairLevel.bufferA = new IntListener() {
            @Override
            public final void onValue(int value) {
                GameScreen screen = GameScreen.this;
                screen.ringsPassed++;
                screen.missionWidget.advanceRule0();
            }
        };

        StairLevel.bufferB = new IntListener() {
            @Override
            public final void onValue(int value) {
                GameScreen.this.missionWidget.advanceRule2(value);
            }
        };

        StairLevel.bufferC = new IntListener() {
            @Override
            public final void onValue(int value) {
                GameState.fireBallCount++;
                GameScreen.this.missionWidget.advanceRule3();
            }
        };

        boosterButton = new BoosterButton();
        boosterButton.setListener(new IntListener() {
            @Override
            public final void onValue(int index) {
                GameScreen screen = GameScreen.this;
                screen.coinCounter.addCoins(0.95F, index);
                screen.testBall.beginFlashSequence();
            }
        });

        // Narrow layouts put the two about buttons near the middle, spanning 412..798. Wider ones
        // put them at the right edge, ending at 1175.
        if (GameContext.scaleX < 0.6F) {
            aboutLeftButton = new Rectangle(412.0F, 60.0F, 128.0F, 128.0F);
            aboutRightButton = new Rectangle(670.0F, 60.0F, 128.0F, 128.0F);
        } else {
            aboutLeftButton = new Rectangle(894.0F, 40.0F, 128.0F, 128.0F);
            aboutRightButton = new Rectangle(1047.0F, 40.0F, 128.0F, 128.0F);
        }

        // Dialog buttons are 1100 wide from x 50, leaving 50 on each side, and sit 200 apart
        // vertically.
        dialogTopButton = new Rectangle(50.0F, 910.0F, 1100.0F, 130.0F);
        dialogMiddleButton = new Rectangle(50.0F, 710.0F, 1100.0F, 130.0F);
        dialogBottomButton = new Rectangle(50.0F, 510.0F, 1100.0F, 130.0F);

        DrawUtils.scaleHeightFromCenter(aboutLeftButton);
        DrawUtils.scaleHeightFromCenter(aboutRightButton);
        DrawUtils.scaleHeightFromCenter(dialogTopButton);
        DrawUtils.scaleHeightFromCenter(dialogMiddleButton);
        DrawUtils.scaleHeightFromCenter(dialogBottomButton);

        giftButton = new Rectangle(5.0F, 800.0F, 1190.0F, 130.0F);

        btn_close = new InputHandler(GameAssets.whiteCircleOutlinedRegion, 600.0F, 1050.0F, 200.0F, 200.0F);
        btn_close.setPhase(0.0F);
        btn_close.start();

        levelCounter.set(47);
        comboCount = 0;
        // 21 replaces the field's initial value of 20.
        bonusLevel.set(21);

        btn_toggle = new InputHandler(GameAssets.whiteCircleOutlinedRegion, 600.0F, 960.0F, 100.0F, 100.0F);
        btn_toggle.setPhase(0.0F);
        btn_toggle.start();
        btn_toggle.finish();

        // Placed on the menu button's centre, with the button's width used for both dimensions.
        btn_share = new InputHandler(GameAssets.whiteCircleOutlinedRegion,
                menuButton.width * 0.5F + menuButton.x, menuButton.height * 0.5F + menuButton.y,
                menuButton.width, menuButton.width);
        btn_share.setPhase(0.0F);
        btn_share.start();
        btn_share.finish();

        decalRenderer = new BoardRenderer();
        decalRenderer.setBlendAlpha();
        if (pointSpriteBatch == null) {
            pointSpriteBatch = new PointSpriteBatch(GameContext.perspectiveCamera);
        }

        // grid of skin slots below the top-left corner button
        skinSlots = new Rectangle[GameState.skinCount];
        int columns;
        if (GameContext.layoutScale > 1.2F) {
            columns = 4;
        } else {
            columns = 5;
        }
        // Each item leaves 10 per column: 5 columns give 230 and 4 give 290. Slots step by width +
        // 5 from x 5, so five 230 slots end at 1175 and a sixth wraps. Four 290 slots end at 1180.
        float itemWidth = (float) (1200 - columns * 10) / columns;
        float itemHeight = GameContext.heightScale * itemWidth;
        // Reduces to menuButton.y minus a tenth of its height minus one item, so the first row's
        // top edge sits just below the menu button.
        float currentY = 1920.0F - (1920.0F - menuButton.y) - menuButton.height * 0.1F - itemHeight;
        float col = 0.0F;
        for (int i = 0; i < GameState.skinCount; i++) {
            float xPos = (itemWidth + 5.0F) * col + 5.0F;
            // A slot crossing the 1200 edge starts a new row 5 lower. col then restarts at 1
            // through the increment below.
            if (xPos + itemWidth > 1200.0F) {
                currentY -= itemHeight + 5.0F;
                col = 0.0F;
                xPos = 5.0F;
            }
            skinSlots[i] = new Rectangle(xPos, currentY, itemWidth, itemHeight);
            col += 1.0F;
        }

        rewardButton = new Rectangle(50.0F, currentY, 1100.0F, 130.0F);
        DrawUtils.scaleHeight(rewardButton);
        // The reward button drops below the last row by one item height plus 0.6 of its own height
        // times layoutScale. unlockButton sits a further 1.5 heights lower.
        rewardButton.y -= GameContext.layoutScale * 0.6F * rewardButton.height + itemHeight;
        unlockButton = new Rectangle(rewardButton);
        unlockButton.y = unlockButton.y - rewardButton.height * 1.5F;

        // skinEffects is static, so each new GameScreen replaces the array every instance sees.
        // Its indexes match skinSlots and the SaveData skin indexes.
        skinEffects = new Effect[GameState.skinCount];
        for (int i = 0; i < GameState.skinCount; i++) {
            skinEffects[i] = new Effect();
            Rectangle slot = skinSlots[i];
            skinEffects[i].setBounds(slot.x, slot.y, slot.width, slot.height);
            skinEffects[i].setSkin(i, GameState.getSkinPath(i));
            // Only the saved skin starts selected and active.
            if (GameState.skinIndex.get() == i) {
                skinEffects[i].select();
                skinEffects[i].activate();
            }
        }

        ShaderProgram particleShader = GameAssets.particleShader;
        // A shader that exists but failed to compile is reported with its log and both sources. A
        // null shader is skipped.
        if (particleShader != null && !particleShader.isCompiled()) {
            GameContext.reportShaderError("particle", GameAssets.particleShader.getLog(),
                    GameAssets.particleShader.getVertexShaderSource(), GameAssets.particleShader.getFragmentShaderSource());
        }

        ParticleEmitter trail = new ParticleEmitter();
        trailEmitter = trail;
        trail.lifetime = 6.85F;
        trail.emissionRate = 8.25F;
        trail.looping = false;
        trail.additive = true;
        trail.paused = false;
        Vector3 trailPosition = trail.position;
        trailPosition.x = 0.005F;
        // Starts at emitterBaseY, -3.35, below the origin.
        trailPosition.y = emitterBaseY;
        trailPosition.z = 0.0F;
        trail.direction.set(0.0F, 1.0F, 0.0F);
        trail.rotationAxis.set(0.0F, 0.0F, 0.0F);
        trail.attached = true;
        trail.spawnExtent.set(0.85F, 0.2F, 0.3F);
        trail.spawnExtentMin.set(0.55F, 0.0F, 0.15F);
        trail.velocity.set(0.25F, 1.0F, 0.0F);
        trail.baseSpeed = 0.4F;
        trail.speedVariance = 0.01F;
        float sizeScale = GameContext.scaleWidth;
        // Sizes follow scaleWidth. At 1.0 they are start 28, variance 12 and end 10.
        trail.startSize = 28.0F * sizeScale;
        trail.sizeVariance = 12.0F * sizeScale;
        trail.endSize = sizeScale * 10.0F;
        trail.gravity.y = -0.05F;
        trail.drag = 0.0F;
        trail.fadeTime = 0.1F;
        trail.startColors[0].set(0.9F, 0.9F, 0.9F, 0.9F);
        trail.midColors[0].set(0.1F, 0.1F, 0.1F, 0.1F);
        trail.endColors[0].set(1.0F, 1.0F, 1.0F, 0.0F);
        trail.init();

        ParticleEmitter burst = new ParticleEmitter();
        burstEmitter = burst;
        burst.startDelay = 0.5F;
        burst.lifetime = 2.3F;
        burst.emissionRate = 1800.0F;
        burst.looping = true;
        Vector3 burstPosition = burst.position;
        burstPosition.x = 0.0F;
        burstPosition.y = 0.0F;
        burstPosition.z = 0.0F;
        burst.direction.set(0.0F, 1.0F, 0.0F);
        burst.rotationAxis.set(0.0F, 1.0F, 0.0F);
        burst.attached = false;
        burst.spawnExtent.set(1.1F, 0.2F, 1.1F);
        burst.velocity.set(2.5F, 0.2F, 2.5F);
        burst.baseSpeed = 1.25F;
        burst.speedVariance = 0.5F;
        float burstScale = GameContext.scaleWidth;
        // Sizes follow scaleWidth. At 1.0 they are start 21, variance 18 and end 38, so particles
        // grow as they fall under gravity -1 with drag 0.21.
        burst.startSize = 21.0F * burstScale;
        burst.sizeVariance = 18.0F * burstScale;
        burst.endSize = burstScale * 38.0F;
        burst.gravity.y = -1.0F;
        burst.drag = 0.21F;
        burst.fadeTime = 0.5F;
        burst.burstCount = 1;
        burst.startColors[0].set(0.5F, 0.5F, 0.5F, 0.85F);
        burst.midColors[0].set(0.5019608F, 0.5019608F, 0.5019608F, 0.15F);
        burst.endColors[0].set(1.0F, 1.0F, 1.0F, 0.0F);
        burst.maxRotation = 720.0F;
        burst.init();

        gameOverTime = 0.0F;

        inputProcessor = new InputAdapter() {
            @Override
            public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // Each press starts unhandled. touchUp acts on a button only if this press set
                // touchHandled, and it re-tests the release point, so a press on a button released
                // elsewhere does nothing. Every check here must stay in step with its twin in
                // touchUp.
                touchHandled = false;
                // Pointer 3 flips debugOverlay once per press. rightButtonDown blocks further
                // flips until touchUp sees pointer 3 again.
                if (pointer == 3 && !rightButtonDown) {
                    rightButtonDown = true;
                    debugOverlay = !debugOverlay;
                }
                // unproject rewrites the shared MainGame.renderer vector in place, so from here on
                // its x and y are in the orthographic camera's space, the same space as every
                // rectangle tested below.
                GameContext.orthoCamera.unproject(GameContext.renderer.set(screenX, screenY, 0.0F));
                // Height of the band kept for the ad: the banner height plus 10 when known, else
                // 140. Example: bannerHeight 100 gives 110.
                float adTop = GameContext.bannerHeight > 0 ? GameContext.bannerHeight + 10 : 140.0F;
                // freeTap marks a tap not swallowed by the ad: either no ad is showing or the tap
                // lies above adTop. Most button hits below clear it again, so mainly taps on empty
                // space keep it.
                if (!GameContext.adShowing || GameContext.adShowing && GameContext.renderer.y > adTop) {
                    freeTap = true;
                }

                // Checks run in priority order: menu and shop buttons, the promo strip, then the
                // menu column. The gameState block after them is a separate if, so it is tested
                // even when one of these already matched.
                if (screenState == 5) {
                    if (menuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        touchHandled = true;
                        freeTap = false;
                    } else if (shopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        touchHandled = true;
                        freeTap = false;
                    } else if (promoTimer > 0L && !GameContext.adShowing && GameContext.heightGuard.get() != 1920
                            && GameContext.offerWindowOpen
                            && GameContext.renderer.x >= 0.0F && GameContext.renderer.x <= 1200.0F
                            && GameContext.renderer.y >= 0.0F && GameContext.renderer.y <= 130.0F) {
                        // promo strip along the bottom of the screen
                        touchHandled = true;
                        freeTap = false;
                    } else if (menuExpanded) {
                        if (aboutMenuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            touchHandled = true;
                            freeTap = false;
                        } else if (purchaseMenuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            touchHandled = true;
                            freeTap = false;
                        } else if (soundMenuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            touchHandled = true;
                            freeTap = false;
                        } else if (GameContext.extraModeId != 0
                                && languageButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            touchHandled = true;
                            freeTap = false;
                        } else if (GameContext.hasVibrator()
                                && vibrationMenuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            touchHandled = true;
                            freeTap = false;
                        }
                    }

                    if (gameState != 9 && gameState != 7) {
                        // The offer branch is entered only while the coin balance covers
                        // secondChancePrice. Otherwise the mission-icon and booster checks run
                        // instead, even in gameState 6.
                        if (gameState == 6 && GameState.coins.balance() >= secondChancePrice.get()) {
                            // The delay before the middle button responds drops by one per
                            // continue. continueCount 0 gives 9 and 4 gives 5. From 5 on the value
                            // falls below 5 and is replaced by 4.25.
                            float waitTime = 9.0F - continueCount;
                            if (waitTime < 5.0F) {
                                waitTime = 4.25F;
                            }
                            if (dialogBottomButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                touchHandled = true;
                                freeTap = false;
                            } else if (waitTime - gameOverTime < 0.0F
                                    && dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                touchHandled = true;
                                freeTap = false;
                            }
                        } else {
                            if (gameState == 2 && missionWidget.isClosing()
                                    && missionWidget.getIconBounds().contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                touchHandled = true;
                                freeTap = false;
                                // Returns at once so a press on the mission icon never also arms
                                // the booster check below.
                                return super.touchDown(screenX, screenY, pointer, button);
                            }
                            if (gameState == 2 && boosterButton.isReady()
                                    && boosterButton.getBounds().contains(GameContext.renderer.x, GameContext.renderer.y)
                                    && testBall.launchCount < 6) {
                                touchHandled = true;
                                freeTap = false;
                            }
                        }
                    } else {
                        // The early return skips the settings, about, share and gift checks for
                        // this press.
                        if (GameContext.heightGuard.get() != 1920
                                && noAdsButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            touchHandled = true;
                            return super.touchDown(screenX, screenY, pointer, button);
                        }
                        if (settingsButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            touchHandled = true;
                        } else if (aboutButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            touchHandled = true;
                        } else if (shareButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            touchHandled = true;
                        } else if (settingsExpanded) {
                            if (purchaseButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                touchHandled = true;
                            } else if (soundButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                touchHandled = true;
                            } else if (vibrationButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                touchHandled = true;
                            }
                        } else if (gameState == 9 && GameState.freeGiftTimer < 0.0F) {
                            if (giftButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                touchHandled = true;
                            }
                        }
                    }
                } else if (screenState == 6) {
                    if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        touchHandled = true;
                    } else if (dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        touchHandled = true;
                    }
                } else if (screenState == 7) {
                    if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        touchHandled = true;
                    } else if (dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        touchHandled = true;
                    } else if (dialogBottomButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        touchHandled = true;
                    } else if (aboutLeftButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        touchHandled = true;
                    } else if (aboutRightButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        touchHandled = true;
                    }
                } else if (screenState == 8) {
                    if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        touchHandled = true;
                    } else if (dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        touchHandled = true;
                    }
                } else if (screenState == 9) {
                    if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        touchHandled = true;
                    } else if (dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        touchHandled = true;
                    }
                } else if (screenState == 10) {
                    if (menuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        // In state 10 the menu button counts only while cameraHeight is negative.
                        // A press anywhere else is always handled.
                        if (cameraHeight < 0.0F) {
                            touchHandled = true;
                            freeTap = false;
                        }
                    } else {
                        touchHandled = true;
                    }
                } else if (screenState == 11) {
                    if (menuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                        touchHandled = true;
                    } else {
                        if (GameContext.isAdReady()
                                && rewardButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            touchHandled = true;
                            return super.touchDown(screenX, screenY, pointer, button);
                        }
                        // Bit selectedSkin of the unlocked mask. Zero means the selected skin is
                        // still locked, and only then does the unlock button react.
                        if (GameState.unlockedSkins.maskValue(1 << selectedSkin) == 0L
                                && unlockButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            touchHandled = true;
                            return super.touchDown(screenX, screenY, pointer, button);
                        }
                        for (int i = 0; i < skinSlots.length; i++) {
                            if (skinSlots[i].contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                touchHandled = true;
                            }
                        }
                    }
                } else if (screenState == 12) {
                    // In the bonus round a press counts only if bonusRound reports a confirming
                    // tap.
                    touchHandled = bonusRound.isTapConfirm();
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
                if (pointer == 3 && rightButtonDown) {
                    rightButtonDown = false;
                }
                if (touchHandled) {
                    GameContext.orthoCamera.unproject(GameContext.renderer.set(screenX, screenY, 0.0F));
                    if (screenState == 5) {
                        if (menuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            menuExpanded = !menuExpanded;
                        } else if (shopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            // previousState records the state the shop was opened from.
                            previousState = screenState;
                            screenState = 11;
                            enterShop(GameScreen.this);
                            // If the unlock button falls within the banner height, the ad result
                            // is handled with false before the shop is shown.
                            if (unlockButton.y < GameContext.bannerHeight) {
                                GameContext.handleAdResult(false);
                            }
                            GameContext.showFps();
                            activeSkin = GameState.skinIndex.get();
                            buildSlots(GameScreen.this);
                            refreshSlots(GameScreen.this);
                            resetSlotSelection(GameScreen.this);
                            updateSlotVisuals(GameScreen.this);
                            // Keeps selectedSkin a valid index after the slot helpers run. A
                            // negative value means nothing is selected yet, and the equipped skin
                            // is used instead.
                            if (selectedSkin < 0) {
                                selectedSkin = activeSkin;
                            }
                            if (skinEffects != null) {
                                for (int i = 0; i < skinEffects.length; i++) {
                                    skinEffects[i].refresh();
                                }
                            }
                        } else if (promoTimer > 0L && !GameContext.adShowing && GameContext.heightGuard.get() != 1920
                                && GameContext.offerWindowOpen
                                && GameContext.renderer.x >= 0.0F && GameContext.renderer.x <= 1200.0F
                                && GameContext.renderer.y >= 0.0F && GameContext.renderer.y <= 130.0F) {
                            // Same promo-strip test as in touchDown. The strip covers x 0..1200
                            // and y 0..130. It is live only while promoTimer is positive, no ad is
                            // showing, heightGuard is not 1920 and the offer window is open.
                            GameAssets.playTick();
                            openStoreLink(GameScreen.this, true);
                        } else if (menuExpanded) {
                            if (aboutMenuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                GameAssets.playTick();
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
                            } else if (GameContext.extraModeId != 0
                                    && languageButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                // uiMode toggles between 0 and extraModeId. Strings are reloaded
                                // before layoutText so it measures the new language.
                                if (GameState.uiMode == 0) {
                                    GameState.uiMode = GameContext.extraModeId;
                                } else {
                                    GameState.uiMode = 0;
                                }
                                LocalizedStrings.loadLanguage(GameState.uiMode);
                                layoutText();
                                GameAssets.playTick();
                            } else if (GameContext.hasVibrator()
                                    && vibrationMenuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                int mode;
                                if (GameState.vibroMode == 0) {
                                    mode = 1;
                                } else {
                                    mode = 0;
                                }
                                GameState.vibroMode = mode;
                                // A long vibration confirms the setting, but only when it is
                                // switched on.
                                if (mode != 0) {
                                    GameContext.vibrateLong();
                                }
                                GameAssets.playTick();
                            }
                        }

                        // Runs apart from the chain above, the same as in touchDown, so it sees
                        // every handled release in state 5.
                        if (gameState != 9 && gameState != 7) {
                            if (gameState == 6 && GameState.coins.balance() >= secondChancePrice.get()) {
                                // Same delay rule as in touchDown. Both copies must match, or a
                                // press could arm under one rule and fire under the other.
                                float waitTime = 9.0F - continueCount;
                                if (waitTime < 5.0F) {
                                    waitTime = 4.25F;
                                }
                                if (dialogBottomButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameAssets.playTick();
                                    // Order: revive, back to gameState 2, reset, then charge. The
                                    // coin counter and adjustDifficulty both receive the negated
                                    // secondChancePrice.
                                    testBall.revive();
                                    GameContext.logEvent("second chance");
                                    GameAssets.endSoundSuppression();
                                    gameState = 2;
                                    resetForSecondChance(GameScreen.this);
                                    coinCounter.addCoins(1.0F, -secondChancePrice.get());
                                    adjustDifficulty(-secondChancePrice.get());
                                } else if (waitTime - gameOverTime < 0.0F
                                        && dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameAssets.playTick();
                                    gameState = 7;
                                    // savedScore keeps the score from before the 6-point move to
                                    // the total below.
                                    savedScore = GameState.score.balance();
                                    updateTimers();
                                    GameState.score.adjust(-6L);
                                    GameState.score.adjustTotal(6L);
                                    GameState.save();
                                }
                            } else {
                                if (gameState == 2 && missionWidget.isClosing()
                                        && missionWidget.getIconBounds().contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameAssets.playTick();
                                    missionWidget.onIconTapped();
                                } else if (gameState == 2 && boosterButton.isReady()
                                        && boosterButton.getBounds().contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameAssets.playTick();
                                    boosterButton.press();
                                }
                            }
                        } else {
                            if (GameContext.heightGuard.get() != 1920
                                    && noAdsButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                GameAssets.playTick();
                                GameAssets.beginSoundSuppression();
                                GameContext.showNoAds();
                                screenState = 6;
                            } else if (settingsButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                GameAssets.playTick();
                                settingsExpanded = !settingsExpanded;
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
                                // positive, only best positive, or neither. In gameState 8 the
                                // stage is one higher. Example: stage 4 in gameState 8 with best
                                // 10 and score 12 shares 5 and 12.
                                long finalScore = GameState.stage.get();
                                if (gameState == 8) {
                                    finalScore += 1L;
                                }
                                long bestLevelIndex = GameState.bestScore.balance();
                                long currentLevelIndex = GameState.score.balance();
                                // best becomes the larger of the saved best score and the current
                                // score.
                                if (bestLevelIndex <= currentLevelIndex) {
                                    bestLevelIndex = currentLevelIndex;
                                }
                                if (bestLevelIndex > 0L) {
                                    if (finalScore > 0L) {
                                        DrawUtils.formatShared(LocalizedStrings.getText(75), finalScore, bestLevelIndex,
                                                "Stack Ball 3D: Bricks Breaker");
                                    } else {
                                        DrawUtils.formatShared(LocalizedStrings.getText(76), bestLevelIndex,
                                                "Stack Ball 3D: Bricks Breaker");
                                    }
                                } else {
                                    DrawUtils.formatShared(LocalizedStrings.getText(77), "Stack Ball 3D: Bricks Breaker");
                                }
                                GameContext.shareUs(DrawUtils.builder.toString());
                                // The shared builder is cleared after use so the next format
                                // starts empty.
                                DrawUtils.builder.setLength(0);
                            } else if (settingsExpanded) {
                                if (purchaseButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameAssets.playTick();
                                    GameContext.cancelPurchase();
                                } else if (soundButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameState.soundOn ^= true;
                                    GameAssets.playTick();
                                } else if (vibrationButton.contains(GameContext.renderer.x, GameContext.renderer.y)
                                        && GameContext.platformId != 100
                                        && Gdx.input.isPeripheralAvailable(Input.Peripheral.Vibrator)) {
                                    GameState.vibroMode = GameState.vibroMode != 0 ? 0 : 1;
                                    GameAssets.playTick();
                                }
                            } else if (gameState == 9 && GameState.freeGiftTimer < 0.0F) {
                                if (giftButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameAssets.playTick();
                                    GameContext.startBonusRound();
                                    GameContext.handleAdResult(false);
                                    screenState = 12;
                                    bonusRound.reset();
                                }
                            }
                        }
                    } else if (screenState == 6) {
                        if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.startPurchase();
                        } else if (dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameAssets.endSoundSuppression();
                            screenState = 5;
                        }
                    } else if (screenState == 7) {
                        if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.showSkins();
                        } else if (dialogMiddleButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.showSkinSelect();
                        } else if (dialogBottomButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.showGift();
                        } else if (aboutLeftButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.openAboutLink();
                        } else if (aboutRightButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.showMoreGames();
                        }
                    } else if (screenState == 8) {
                        if (dialogTopButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            GameContext.reportLike();
                            // With remainingRounds at 0 a like leads to state 9 instead of opening
                            // the store at once.
                            if (GameContext.remainingRounds == 0) {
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
                        // paths then end sound suppression, set the ad wait timer, close the shop
                        // and return to state 1.
                        if (!menuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            openStoreLink(GameScreen.this, false);
                        } else if (promoBanner != null && promoBanner.kind == 2) {
                            PromoNotifier.showBanner(2, promoBanner.target);
                        }
                        GameAssets.endSoundSuppression();
                        GameAssets.playTick();
                        // The wait timer is -0.55 while the purchase screen is closed and the
                        // interstitial state is not 3 on Android or not 9 on iOS. Otherwise it is
                        // -0.5.
                        if (GameContext.purchaseOpen) {
                            GameContext.setAdWaitTimer(-0.5F);
                        } else if (GameContext.isAndroid() && GameContext.interstitialStateCode != 3) {
                            GameContext.setAdWaitTimer(-0.55F);
                        } else if (GameContext.isIos() && GameContext.interstitialStateCode != 9) {
                            GameContext.setAdWaitTimer(-0.55F);
                        } else {
                            GameContext.setAdWaitTimer(-0.5F);
                        }
                        closeShop(GameScreen.this);
                        screenState = 1;
                    } else if (screenState == 11) {
                        if (menuButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            closeShopNow();
                        } else if (GameContext.isAdReady()
                                && rewardButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            // rewardRequest 1 comes from the shop and 2 from the bonus round.
                            // reportLevel gets rewardLevel + 10 here and freeGiftId + 100 there.
                            rewardRequest.set(1);
                            GameContext.reportLevel(rewardLevel + 10);
                        } else if (GameState.unlockedSkins.maskValue(1 << selectedSkin) == 0L
                                && unlockButton.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                            GameAssets.playTick();
                            // The unlock charges getRewardAmount only when the balance covers it.
                            // Otherwise the coin counter flashes and nothing is unlocked.
                            int price = getRewardAmount();
                            if (price <= GameState.coins.balance()) {
                                applyUpgrade(GameScreen.this, selectedSkin);
                                coinCounter.addCoins(0.75F, -price);
                            } else {
                                coinCounter.reportFlash();
                            }
                        } else {
                            for (int i = 0; i < skinSlots.length; i++) {
                                if (skinSlots[i].contains(GameContext.renderer.x, GameContext.renderer.y)) {
                                    GameAssets.playTick();
                                    // Bit i of an int mask, so slot indexes must stay within
                                    // 0..31. Java masks the shift count, which makes 1 << 32 equal
                                    // to 1.
                                    int mask = 1 << i;
                                    if (GameState.unlockedSkins.maskValue(mask) != 0L) {
                                        // Owned skin: the previous selection and the equipped skin
                                        // lose their effect and the tapped one gains it, then it
                                        // becomes the equipped skin. The null checks cover only
                                        // this branch.
                                        if (skinEffects != null && skinEffects[GameState.skinIndex.get()] != null
                                                && skinEffects[i] != null) {
                                            skinEffects[selectedSkin].deactivate();
                                            skinEffects[GameState.skinIndex.get()].deactivate();
                                            skinEffects[i].activate();
                                        }
                                        GameState.skinIndex.set(i);
                                        if ((newSkinMask & mask) != 0) {
                                            selectSlot(GameScreen.this, mask);
                                        }
                                    } else {
                                        // Locked skin: it is only previewed. The equipped skin
                                        // keeps its effect because it is not deactivated here.
                                        if (selectedSkin != GameState.skinIndex.get()) {
                                            skinEffects[selectedSkin].deactivate();
                                        }
                                        skinEffects[i].activate();
                                    }
                                    selectedSkin = i;
                                }
                            }
                        }
                    } else if (screenState == 12) {
                        // handleTap result 1 sets rewardRequest to 2. Result -1 ends the round,
                        // advances freeGiftId, saves and returns to state 5. Other values change
                        // nothing here.
                        int tapEvent = bonusRound.handleTap();
                        if (tapEvent == 1) {
                            GameAssets.playTick();
                            rewardRequest.set(2);
                            GameContext.reportLevel(GameState.freeGiftId + 100);
                        } else if (tapEvent == -1) {
                            GameState.freeGiftId++;
                            GameContext.handleAdResult(true);
                            GameAssets.playTick();
                            screenState = 5;
                            GameState.needsSave = true;
                            GameState.saveInProgress = true;
                            GameState.save();
                            // At most once per screen, and only while no wait is running, a
                            // balance below the second-chance price lowers the price to that
                            // balance.
                            if (GameContext.waitStartNanos == 0L && priceAdjustCount == 0
                                    && GameState.coins.balance() < secondChancePrice.get()) {
                                secondChancePrice.set((int) GameState.coins.balance());
                                priceAdjustCount++;
                            }
                        }
                    }
                } else if (screenState == 7 && freeTap) {
                    GameAssets.endSoundSuppression();
                    GameContext.handleAdResult(true);
                    GameAssets.playTick();
                    screenState = 5;
                }
                // freeTap lasts for one press only.
                freeTap = false;
                return super.touchUp(screenX, screenY, pointer, button);
            }
        };

        // Registration happens under MainGame.LOCK. The processor joins screenManager, which is
        // then installed as the input processor.
        synchronized (GameContext.LOCK) {
            InputAdapter processor = inputProcessor;
            if (processor != null) {
                GameContext.screenManager.addProcessor(processor);
                Gdx.input.setInputProcessor(GameContext.screenManager);
            }
        }
    }
}

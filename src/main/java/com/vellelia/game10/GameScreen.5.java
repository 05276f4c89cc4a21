package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import app.text.BaseScreen;
import app.text.InputHandler;
import app.text.LocalizedStrings;
import app.text.PointSpriteBatch;
import com.badlogic.gdx.math.Vector3;
import util.MathUtil;

// Draws each of the game's screens; screen 5 is the game itself.
public final class GameScreen extends BaseScreen {
    /**
     * Indexed by skin number, up to SaveData.skinCount; null entries are skipped when drawing.
     */
    private static EffectLayer[] effectLayers;
    /**
     * gameTitles, the four tagline arrays, androidStoreUrls and storeUrls are parallel: entry i of
     * each describes the same promoted item, and the last entry is the website. Keep all of them
     * the same length and order.
     */
    private static final String[] gameTitles = {"Hit Ball 2020", "Rise On Top", "Tank Combat : Iron Forces Battlezone", "Gunner : Space Defender", "www.acmegames.example"};
    private static final String[] taglinesEnglish = {"Hey look! Here's another fun game", "Hey look! Here's another fun game", "Hey look! Here's another fun game", "Hey look! Here's another fun game", "The home of all my games"};
    private static final String[] taglinesPortuguese = {"Ei olha! Aqui est\u00e1 outro jogo divertido", "Ei olha! Aqui est\u00e1 outro jogo divertido", "Ei olha! Aqui est\u00e1 outro jogo divertido", "Ei olha! Aqui est\u00e1 outro jogo divertido", "A casa de todos os meus jogos"};
    private static final String[] taglinesFrench = {"H\u00e9 regarde! Voici un autre jeu amusant", "H\u00e9 regarde! Voici un autre jeu amusant", "H\u00e9 regarde! Voici un autre jeu amusant", "H\u00e9 regarde! Voici un autre jeu amusant", "La maison de tous mes jeux"};
    private static final String[] gameTaglinesIt = {"Ehi, guardate! Ecco un altro gioco divertente", "Ehi, guardate! Ecco un altro gioco divertente", "Ehi, guardate! Ecco un altro gioco divertente", "Ehi, guardate! Ecco un altro gioco divertente", "La casa di tutti i miei giochi"};
    private static final String[] androidStoreUrls = {"market://details?id=com.acmegames.ball.smash.tower.bricks", "market://details?id=com.acmegames.rise.on.top", "market://details?id=com.acmegames.tank.combat.future.battles", "market://details?id=com.acmegames.gunner.free.space.defender.lite", "https://www.acmegames.example"};
    private static final String[] storeUrls = {"https://itunes.apple.com/app/apple-store/idAPP_ID_1", "https://itunes.apple.com/app/apple-store/idAPP_ID_2", "https://itunes.apple.com/app/apple-store/idAPP_ID_3", "https://itunes.apple.com/app/apple-store/idAPP_ID_4", "https://www.acmegames.example"};
    /**
     * One layout object is shared for all text measuring. Any setText overwrites it, so each
     * measurement must sit right before the draw that uses its width or height.
     */
    private static final GlyphLayout glyphLayout = new GlyphLayout();
    private static final Vector3 origin = new Vector3();
    private static final Vector3 defaultUp;
    private static final Color fallbackColor;
    private float cameraShakeTime;
    private float counterLeftX;
    private float counterRightX;
    private float fontScaleX;
    private float fontScaleY;
    private float lineSpacing;
    private float panelTop;
    private float countRevives;
    private float topBannerHeight;
    private float bottomTextY;
    private float bottomBannerY;
    private float bottomBannerHeight;
    private float animTime;
    private float cameraOffset;
    /**
     * Starts at 1, which draws nothing. Only states 3 to 12 have a branch below, and 3 and 4 draw
     * the same plain screen.
     */
    private int screenState = 1;
    private int previousState = 0;
    private int adMode = 0;
    private int phase = 0;
    private float cameraDistance = -19.692198f;
    private float cameraHeight = 8.9908905f;
    private Vector3 cameraPosition = new Vector3(0.0f, 2.2195065f, -1.1695696f);
    private Vector3 cameraDirection = new Vector3(-0.01749875f, -0.3030064f, 0.0f);
    private Ball ball = null;
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private BoardRenderer hud = null;
    private PointSpriteBatch batch = null;
    private boolean isReady = false;
    private int attemptCount = 0;
    private long startTime = 0;
    private long lastTimeA = 0;
    private long bestTime = 0;
    private SecureNumbers.SecureInt bonusValue = new SecureNumbers.SecureInt(47);
    private int dayIndexOne = 1;
    /**
     * Compared with MainGame.purchaseCode to choose text 63 at step 3.
     */
    private int dayIndexGift = 50;
    private int cursor = 0;
    private int[] pendingStages = {0, 0, 0};
    private int freeReviveCount = 0;
    private PromoNotifier.AdBanner adSlot = null;
    private boolean bricksVisible = true;
    private boolean adVisible = false;
    private DrawUtils.Bouncer bounceAnim = new DrawUtils.Bouncer(0.0f, 0.4f, 1.0f, 2);
    /**
     * Its value drives the pulse of the gift banner text, the tapping finger and the warning icon.
     */
    private DrawUtils.Bouncer borderStyle = new DrawUtils.Bouncer(0.0f, 10.0f, 25.0f, -1);
    private InputHandler iconA = null;
    private InputHandler iconB = null;
    private InputHandler iconC = null;
    private boolean adShown = false;
    private float cameraSpeed = 0.0f;
    private int currentStage = -1;
    private int activeUpgradeMask = 0;
    private boolean hasSecondChance = false;
    private boolean isRestarting = false;
    private int extraCost = 0;
    private boolean showFps = false;
    private int adIndex = 0;
    private SecureNumbers.SecureInt bounceTimer = new SecureNumbers.SecureInt(-3);
    private int blinkFrame = 0;
    private Color shadowColor = new Color(0.0f, 0.0f, 0.0f, 0.8f);
    private Color colorBallLight = new Color();
    private Color colorBallDark = new Color();
    private Color accentTeal = new Color(0.24313726f, 0.62352943f, 0.6117647f, 0.98f);
    private Color accentColor = new Color(0.7647059f, 0.15294118f, 0.20392157f, 0.98f);
    private Color bannerColorA;
    private Color colorGreen;
    private Color colorYellow;
    private Color colorBlack;
    private Color backdropColorA;
    private Color backdropColorB;
    private Color bgColorA;
    private Color bgColorGrid;
    private Color colorBallLightAlt;
    private Color colorBallDarkAlt;
    private Color colorShadow;
    private Color colorWhite;
    private Color colorWhiteAlt;
    private Color colorWhiteSoft;
    private Color colorBottom;
    private Color colorYellowPale;
    private Color colorAccent;
    private Color colorWhiteMid;
    private Color colorWhiteBase;
    private Color colorCaption;
    private Color colorYellowTint;

    /**
     * Draws the current screenState. refresh first lets prepareFrame update per-frame layout
     * before anything is drawn. Every branch begins and ends its own batch, so no batch is left
     * open between states.
     */
    @Override
    public final void render(float delta, boolean refresh) {
        if (refresh) {
            this.prepareFrame();
        }
        // Set every frame, before any screen branch, so each screen draws to the full window.
        Gdx.gl.glViewport(0, 0, GameContext.screenWidthPx, GameContext.screenHeightPx);
        if (this.screenState == 5) {
            // Blending is off while the full-screen gradient covers every pixel, so it fully
            // replaces the previous frame's colour.
            Gdx.gl.glDisable(3042);
            this.shapeRenderer.setProjectionMatrix(GameContext.orthoCamera.combined);
            this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            this.shapeRenderer.rect(0.0f, 0.0f, 1200.0f, 1920.0f, StairLevel.bgTopColor, StairLevel.bgBottomColor, StairLevel.accentColorB, StairLevel.accentColorA);
            this.shapeRenderer.end();
            // Opaque 3D pass: back faces are culled (GL_BACK), the depth test uses GL_LESS, depth
            // writes are on and blending is off. Near geometry therefore hides far geometry
            // whatever the draw order.
            Gdx.gl.glEnable(2884);
            Gdx.gl.glCullFace(1029);
            Gdx.gl.glEnable(2929);
            Gdx.gl.glDepthFunc(513);
            Gdx.gl.glDepthMask(true);
            Gdx.gl.glDisable(3042);
            this.hud.renderOpaque(GameContext.perspectiveCamera);
            // Masked pass: the depth test is off and blending is additive (GL_SRC_ALPHA, GL_ONE).
            // These nodes add light over the opaque scene and are never hidden by it.
            Gdx.gl.glDisable(2929);
            Gdx.gl.glEnable(3042);
            Gdx.gl.glBlendFunc(770, 1);
            this.hud.renderMasked(GameContext.perspectiveCamera);
            // Blended pass: the depth test is back on against the opaque pass's depth, but writes
            // stay off, so see-through surfaces never hide one another. Culling is off so both
            // faces show. This pass must come after the opaque pass.
            Gdx.gl.glEnable(2929);
            Gdx.gl.glDisable(2884);
            Gdx.gl.glDepthMask(false);
            this.hud.renderBlended(GameContext.perspectiveCamera);
            this.hud.resetNodes();
            this.hud.flushDecals();
            this.drawParticles();
            // Culling is off before the 2D overlays so quads draw whatever their winding.
            Gdx.gl.glDisable(2884);
            if (this.phase == 5 || this.phase == 7 || this.phase == 6 || this.phase == 9) {
                this.shapeRenderer.setProjectionMatrix(GameContext.orthoCamera.combined);
                this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                this.shapeRenderer.rect(0.0f, 0.0f, 1200.0f, 1920.0f, this.colorBallLight, this.colorBallDark, this.accentTeal, this.accentTeal);
                this.shapeRenderer.end();
            }
            GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
            GameContext.spriteBatch.begin();
            if (this.phase != 7) {
                // The displayed score follows SaveData.score every frame except in phase 7, where
                // the last value is kept frozen on screen.
                this.startTime = GameState.score.get();
            }
            if (this.phase == 5 || this.phase == 7 || this.phase == 6 || this.phase == 9) {
                if (this.phase == 7 || this.phase == 5) {
                    GameContext.spriteBatch.setColor(this.shadowColor);
                    GameContext.spriteBatch.draw(GameAssets.shadowQuadTexture, 0.0f, this.countRevives - 30.0f, 1200.0f, this.topBannerHeight + 45.0f, 0.25f, 1.0f, 0.75f, 0.0f);
                    GameContext.spriteBatch.setColor(this.bannerColorA);
                    GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, this.countRevives, 1200.0f, this.topBannerHeight);
                    GameContext.layoutHeightA.getInt();
                    // The bottom banner shows in phase 7 always. In phase 5 it shows unless
                    // layoutHeightA is 1920 and cursor is 0, the same test that picks the single
                    // text 2 line below, so the banner and its text appear together.
                    if (this.phase == 7 || (this.phase == 5 && (GameContext.layoutHeightA.getInt() != 1920 || this.cursor != 0))) {
                        GameContext.spriteBatch.setColor(this.shadowColor);
                        GameContext.spriteBatch.draw(GameAssets.shadowQuadTexture, 0.0f, this.bottomBannerY - 30.0f, 1200.0f, this.bottomBannerHeight + 45.0f, 0.25f, 1.0f, 0.75f, 0.0f);
                        GameContext.spriteBatch.setColor(this.colorGreen);
                        GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, this.bottomBannerY, 1200.0f, this.bottomBannerHeight);
                    }
                }
            }
            if (this.phase == 2 && StairLevel.afterburnLevel != 0.0) {
                GameContext.spriteBatch.setColor(0.0f, 0.0f, 0.0f, 0.2f);
                // Outline circles are centred on y 760. Their height is scaled by heightRatio so
                // they stay round: a width of 148 gives a height of 148 * heightRatio.
                GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, 526.0f, 760.0f - GameContext.heightRatio * 74.0f, 148.0f, GameContext.heightRatio * 74.0f * 2.0f);
                GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, 535.0f, 760.0f - GameContext.heightRatio * 65.0f, 130.0f, GameContext.heightRatio * 65.0f * 2.0f);
                this.iconB.setValue(StairLevel.afterburnLevel);
                if (!StairLevel.afterburnActive) {
                    this.iconB.setTint(Color.WHITE);
                } else {
                    this.iconB.setTint(Color.RED);
                }
                this.iconB.draw(GameContext.spriteBatch, 531.0f, 760.0f - GameContext.heightRatio * 69.0f, 138.0f, GameContext.heightRatio * 69.0f * 2.0f);
                // The "!" shows only while afterburn is active and below a third. It alternates
                // red and white every quarter of a 0.5 period of animTime.
                if (StairLevel.afterburnActive && StairLevel.afterburnLevel < 0.33f) {
                    GameAssets.boldFont.getData().setScale(1.85f, 1.85f);
                    if (this.animTime % 0.5f < 0.25f) {
                        GameAssets.boldFont.setColor(1.0f, 0.0f, 0.0f, 0.8f);
                    } else {
                        GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 0.8f);
                    }
                    GameAssets.boldFont.draw(GameContext.spriteBatch, "!", 600.0f, 790.0f, 0.0f, 1, false);
                }
            }
            // Fill ratio of the progress bar, computed in floating point. Example: stairOffset 30
            // of totalStairs 120 gives 0.25, a quarter-width fill, shown as 25 in phase 6. A
            // totalStairs of 0 yields an infinite or NaN width.
            float out = (float) StairLevel.stairOffset / StairLevel.totalStairs;
            GameContext.spriteBatch.setColor(0.1f, 0.1f, 0.1f, 0.16f);
            GameContext.spriteBatch.draw(GameAssets.levelBarBackTexture, this.areaTop.x - 28.0f, this.areaTop.y - 21.0f, this.areaTop.width + this.areaTitle.width + this.areaTopRight.width + 40.0f, this.areaTop.height + 43.0f);
            GameContext.spriteBatch.setColor(StairLevel.fogColor.r, StairLevel.fogColor.g, StairLevel.fogColor.b, 0.35f);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, this.areaTitle.x, this.areaTitle.y, this.areaTitle.width, this.areaTitle.height);
            GameContext.spriteBatch.setColor(StairLevel.fogColor);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, this.areaTitle.x, this.areaTitle.y, this.areaTitle.width * out, this.areaTitle.height);
            GameContext.spriteBatch.setColor(StairLevel.fogColor);
            GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.areaTop.x, this.areaTop.y, this.areaTop.width, this.areaTop.height);
            GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.areaTopRight.x, this.areaTopRight.y, this.areaTopRight.width, this.areaTopRight.height);
            GameAssets.boldFont.getData().setScale(this.fontScaleX, this.fontScaleY);
            GameAssets.boldFont.setColor(this.colorWhite);
            // The bar-end counters show lastTimeA + 1 on the left and lastTimeA + 2 on the right.
            GameAssets.boldFont.draw(GameContext.spriteBatch, Long.toString(this.lastTimeA + 1), this.counterLeftX, this.cameraShakeTime, 0.0f, 1, false);
            GameAssets.boldFont.draw(GameContext.spriteBatch, Long.toString(this.lastTimeA + 2), this.counterRightX, this.cameraShakeTime, 0.0f, 1, false);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.0f, 2.0f);
            GameAssets.boldFont.setColor(this.colorShadow);
            // Text is drawn twice throughout: first a shadow copy offset by (+2, -2), then the
            // main copy. The shadow must come first so the main copy covers it.
            GameAssets.boldFont.draw(GameContext.spriteBatch, Long.toString(this.startTime), 602.0f, this.baseY - 2.0f, 0.0f, 1, false);
            if (this.phase == 7 && this.isReady) {
                GameAssets.boldFont.setColor(this.colorWhiteTint);
            } else {
                GameAssets.boldFont.setColor(this.colorWhiteAlt);
            }
            GameAssets.boldFont.draw(GameContext.spriteBatch, Long.toString(this.startTime), 600.0f, this.baseY, 0.0f, 1, false);
            int i = 0;
            int limit = StairLevel.particles.size();
            while (i < limit) {
                StairLevel.particles.get(i).render();
                ++i;
            }
            if (this.phase == 9 || this.phase == 6 || this.phase == 7) {
                long w = GameState.bestScore.get();
                // Best-score lines appear only when a best score above 0 exists. When isReady,
                // text 10 is shown with bestTime one line lower.
                if (w > 0) {
                    GameAssets.boldFont.setColor(this.colorShadow);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
                    if (!this.isReady) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.formatLabelWithNumber(w, LocalizedStrings.getText(9)), 602.0f, this.baseY - this.lineSpacing * 1.2f - 2.0f, 0.0f, 1, false);
                    } else {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(10), 602.0f, this.baseY - this.lineSpacing * 1.2f - 2.0f, 0.0f, 1, false);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.formatLabelWithNumber(this.bestTime, LocalizedStrings.getText(9)), 602.0f, this.baseY - this.lineSpacing * 2.2f - 2.0f, 0.0f, 1, false);
                    }
                    if (!this.isReady) {
                        GameAssets.boldFont.setColor(this.colorWhiteSoft);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.formatLabelWithNumber(w, LocalizedStrings.getText(9)), 600.0f, this.baseY - this.lineSpacing * 1.2f, 0.0f, 1, false);
                    } else {
                        GameAssets.boldFont.setColor(this.colorWhiteTint);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(10), 600.0f, this.baseY - this.lineSpacing * 1.2f, 0.0f, 1, false);
                        GameAssets.boldFont.setColor(this.colorWhiteSoft);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.formatLabelWithNumber(this.bestTime, LocalizedStrings.getText(9)), 600.0f, this.baseY - this.lineSpacing * 2.2f, 0.0f, 1, false);
                    }
                }
            }
            // The hint box's height depends on uiMode and the zoom factor, and its bottom is 660 -
            // height + 50 * zoom. Example: zoom 1, first branch, uiMode 0 gives height 200 and a
            // box from 510 to 710 around the 660 text baseline.
            if (this.phase == 1 || this.phase == 3) {
                GameContext.spriteBatch.setColor(this.colorBlack);
                // Blinks for the first frames, then stays on the first hint.
                if (this.blinkFrame < 6 ? this.blinkFrame % 2 == 0 : true) {
                    float offset = GameState.uiMode == 1 ? DrawUtils.getZoomFactor() * 260.0f : DrawUtils.getZoomFactor() * 200.0f;
                    float bs = 660.0f - offset + DrawUtils.getZoomFactor() * 50.0f;
                    GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 35.0f, bs, 1130.0f, offset);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
                    GameAssets.boldFont.setColor(this.colorBottom);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(0), 600.0f, 660.0f, 0.0f, 1, false);
                } else {
                    float offset = GameState.uiMode == 0 ? DrawUtils.getZoomFactor() * 310.0f : DrawUtils.getZoomFactor() * 380.0f;
                    float bs = 660.0f - offset + DrawUtils.getZoomFactor() * 50.0f;
                    GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 35.0f, bs, 1130.0f, offset);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
                    GameAssets.boldFont.setColor(this.colorBottom);
                    GameAssets.boldFont.getData().markupEnabled = true;
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(93), 600.0f, 660.0f, 0.0f, 1, false);
                    GameAssets.boldFont.getData().markupEnabled = false;
                }
            }
            if (this.phase == 3) {
                GameContext.spriteBatch.setColor(this.accentTeal);
                GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 450.0f, 960.0f, 300.0f, 100.0f);
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
                GameAssets.boldFont.setColor(this.colorYellowPale);
                GameAssets.boldFont.draw(GameContext.spriteBatch, "PAUSED", 600.0f, 1030.0f, 0.0f, 1, false);
            } else if (this.phase != 8) {
                if (this.phase == 9) {
                    GameAssets.boldFont.setColor(this.colorShadow);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.65f, 1.65f);
                    // formatShared leaves its text in the shared DrawUtils.builder. The shadow
                    // copy here and the main copy drawn from builder.toString() below use the same
                    // text, so the builder must not be cleared between them.
                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.formatShared(LocalizedStrings.getText(8), this.lastTimeA + 1).toString(), 602.0f, 1528.0f, 0.0f, 1, false);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f, 1.2f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(66), 602.0f, this.areaSmallLeft.y - 50.0f - 2.0f, 0.0f, 1, false);
                    GameAssets.boldFont.setColor(this.colorAccent);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.65f, 1.65f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.builder.toString(), 600.0f, 1530.0f, 0.0f, 1, false);
                    // The builder is shared by every formatted label. Each use must end with
                    // setLength(0), or the next format call appends to the old text.
                    DrawUtils.builder.setLength(0);
                    if (this.hasSecondChance || this.adShown) {
                        GameContext.spriteBatch.setColor(this.shadowColor);
                        GameContext.spriteBatch.draw(GameAssets.shadowQuadTexture, 0.0f, 970.0f, 1200.0f, 345.0f, 0.25f, 1.0f, 0.75f, 0.0f);
                        GameContext.spriteBatch.setColor(this.colorYellow);
                        GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 1000.0f, 1200.0f, 300.0f);
                        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.85f);
                        GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 1000.0f, 1200.0f, 2.0f);
                        GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 1299.0f, 1200.0f, 2.0f);
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.5f, 1.5f);
                        GameAssets.boldFont.setColor(this.colorWhiteMid);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(69), 600.0f, 1230.0f, 0.0f, 1, false);
                        GameAssets.boldFont.setColor(this.colorWhiteBase);
                        if (!this.hasSecondChance) {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f + this.cameraSpeed * 0.4f, DrawUtils.getZoomFactor() * 1.2f + this.cameraSpeed * 0.4f);
                            // The label shows cameraSpeed as a percentage and its scale grows with
                            // it. Example: cameraSpeed 0.5 shows 50 with scale raised by 0.2. With
                            // hasSecondChance it shows 100 and bounces instead.
                            DrawUtils.formatShared(LocalizedStrings.getText(70), this.cameraSpeed * 100.0f);
                        } else {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.7f + this.bounceAnim.getValue(), DrawUtils.getZoomFactor() * 1.7f + this.bounceAnim.getValue());
                            DrawUtils.formatShared(LocalizedStrings.getText(70), 100.0f);
                        }
                        GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.builder.toString(), 600.0f, 1140.0f, 0.0f, 1, false);
                        DrawUtils.builder.setLength(0);
                    }
                    GameContext.spriteBatch.setColor(this.shadowColor);
                    GameContext.spriteBatch.draw(GameAssets.shadowQuadTexture, 0.0f, 760.0f, 1200.0f, 195.0f, 0.25f, 1.0f, 0.75f, 0.0f);
                    if (GameState.freeGiftTimer <= 0.0f) {
                        GameContext.spriteBatch.setColor(this.colorGreen);
                        GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.areaWideBanner.x, this.areaWideBanner.y, this.areaWideBanner.width, this.areaWideBanner.height);
                        GameAssets.boldFont.getData().markupEnabled = true;
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f + this.borderStyle.getValue() * 0.006f, DrawUtils.getZoomFactor() * 1.2f + this.borderStyle.getValue() * 0.006f);
                        GameAssets.boldFont.setColor(this.colorShadow);
                        // The shadow copy gets empty markup tags and so keeps the plain shadow
                        // colour. The main copy wraps the inserted part in [#FFFFFF] ... [] so
                        // that part turns white.
                        GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.formatShared(LocalizedStrings.getText(78), "", "").toString(), 602.0f, 888.0f, 0.0f, 1, false);
                        DrawUtils.builder.setLength(0);
                        GameAssets.boldFont.setColor(this.colorWhiteBase);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.formatShared(LocalizedStrings.getText(78), "[#FFFFFF]", "[]").toString(), 600.0f, 890.0f, 0.0f, 1, false);
                        // The font is shared by every screen. Markup is switched off again right
                        // after use so later labels do not parse brackets as colour tags.
                        GameAssets.boldFont.getData().markupEnabled = false;
                        DrawUtils.builder.setLength(0);
                        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.98f);
                        GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, 0.0f, 790.0f, 1200.0f, 150.0f);
                        // The tapping finger shows only on the first runs (runCount below 2) and
                        // only if its texture loaded. It rides the borderStyle pulse, and the tap
                        // mark shows only while the pulse value is under 3.
                        if (GameState.runCount < 2 && GameAssets.tappingFingerTexture != null) {
                            float hs = DrawUtils.getZoomFactor() * 200.0f;
                            float posY = this.areaWideBanner.y - hs * 0.8f - this.borderStyle.getValue() * 3.0f;
                            GameContext.spriteBatch.draw(GameAssets.tappingFingerTexture, 686.0f, posY, DrawUtils.getScaleX() * 200.0f, hs);
                            if (this.borderStyle.getValue() < 3.0f && GameAssets.tappingEffectTexture != null) {
                                GameContext.spriteBatch.setColor(0.0f, 0.0f, 0.0f, 0.15f);
                                GameContext.spriteBatch.draw(GameAssets.tappingEffectTexture, 680.0f, this.areaWideBanner.y + 50.0f, DrawUtils.getScaleX() * 160.0f, DrawUtils.getZoomFactor() * 150.0f);
                            }
                        }
                    } else {
                        GameContext.spriteBatch.setColor(this.accentColor);
                        GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 790.0f, 1200.0f, 150.0f);
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f, 1.2f);
                        // The width is measured with a fixed "00:00" placeholder, and both copies
                        // are drawn left-aligned (alignment 8) from that x. The left edge then
                        // stays put while the digits change. Example: a width of 500 gives x =
                        // 350. A longer time string extends to the right.
                        glyphLayout.setText(GameAssets.boldFont, DrawUtils.formatShared(LocalizedStrings.getText(79), "", "00:00", "").toString());
                        DrawUtils.builder.setLength(0);
                        float x = 600.0f - glyphLayout.width * 0.5f;
                        String timeText = DrawUtils.formatTime(GameState.freeGiftTimer);
                        String text = DrawUtils.formatShared(LocalizedStrings.getText(79), "", timeText, "").toString();
                        DrawUtils.builder.setLength(0);
                        String line = DrawUtils.formatShared(LocalizedStrings.getText(79), "[#FFFFFFD0]", timeText, "[]").toString();
                        DrawUtils.builder.setLength(0);
                        GameAssets.boldFont.getData().markupEnabled = true;
                        GameAssets.boldFont.setColor(this.colorShadow);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, text, x + 2.0f, 888.0f, 0.0f, 8, false);
                        GameAssets.boldFont.setColor(this.colorWhiteBase);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, line, x, 890.0f, 0.0f, 8, false);
                        GameAssets.boldFont.getData().markupEnabled = false;
                    }
                    GameAssets.boldFont.setColor(this.colorCaption);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f, 1.2f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(66), 600.0f, this.areaSmallLeft.y - 50.0f, 0.0f, 1, false);
                    this.drawFrames();
                } else if (this.phase == 5) {
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.85f, 1.85f);
                    GameAssets.boldFont.setColor(this.colorYellowTint);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(65), 600.0f, this.panelTop, 0.0f, 1, false);
                    GameAssets.boldFont.setColor(this.colorShadow);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.formatLabelWithNumber(GameState.bestScore.get(), LocalizedStrings.getText(9)), 602.0f, this.baseY - this.lineSpacing * 1.2f - 2.0f, 0.0f, 1, false);
                    // With layoutHeightA at 1920 and cursor at 0, only text 2 is drawn, at y 1150.
                    // Otherwise a step-dependent line goes at 1265.2 and text 5 at bottomTextY.
                    if (GameContext.layoutHeightA.getInt() == 1920 && this.cursor == 0) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(2), 602.0f, 1150.0f, 0.0f, 1, false);
                    } else {
                        // Step 3 shows text 63 only while purchaseCode equals dayIndexGift. Step 2
                        // shows text 3 unless daysCount is one, and anything else falls back to
                        // text 4.
                        if (this.getStep(this.cursor) == 3 && GameContext.purchaseCode == this.dayIndexGift) {
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(63), 602.0f, 1265.2001f, 0.0f, 1, false);
                        } else if (this.getStep(this.cursor) == 2 && !GameState.daysCount.isOne()) {
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(3), 602.0f, 1265.2001f, 0.0f, 1, false);
                        } else {
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(4), 602.0f, 1265.2001f, 0.0f, 1, false);
                        }
                        if (GameState.uiMode == 1) {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.1f, 1.1f);
                        } else if (GameState.uiMode == 5) {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f, 1.2f);
                        } else {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.3f, 1.3f);
                        }
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(5), 602.0f, this.bottomTextY - 2.0f, 0.0f, 1, false);
                    }
                    GameAssets.boldFont.setColor(this.colorWhiteSoft);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.formatLabelWithNumber(GameState.bestScore.get(), LocalizedStrings.getText(9)), 600.0f, this.baseY - this.lineSpacing * 1.2f, 0.0f, 1, false);
                    GameAssets.boldFont.setColor(this.colorStatus);
                    if (GameContext.layoutHeightA.getInt() == 1920 && this.cursor == 0) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(2), 600.0f, 1152.0f, 0.0f, 1, false);
                    } else {
                        if (this.getStep(this.cursor) == 3 && GameContext.purchaseCode == this.dayIndexGift) {
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(63), 600.0f, 1267.2001f, 0.0f, 1, false);
                        } else if (this.getStep(this.cursor) == 2 && !GameState.daysCount.isOne()) {
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(3), 600.0f, 1267.2001f, 0.0f, 1, false);
                        } else {
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(4), 600.0f, 1267.2001f, 0.0f, 1, false);
                        }
                        GameAssets.boldFont.setColor(this.colorHint);
                        if (GameState.uiMode == 1) {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.1f, 1.1f);
                        } else if (GameState.uiMode == 5) {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f, 1.2f);
                        } else {
                            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.3f, 1.3f);
                        }
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(5), 600.0f, this.bottomTextY - 0.0f, 0.0f, 1, false);
                    }
                } else if (this.phase == 6) {
                    // The countdown length shrinks with attemptCount but never goes below 4.25: 9
                    // - 2 gives 7, while 9 - 6 gives 3, which becomes 4.25. fade stays 1 until the
                    // last 3 units, then falls linearly to 0 and is clamped there. Example: time
                    // 7, countdown 5 gives 2 / 3, about 0.67 alpha.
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
                    // The height of "W" at the current scale sets the vertical spacing of the
                    // phase 6 labels, so it is measured after the scale is set.
                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.formatShared(LocalizedStrings.getText(34), (int) (out * 100.0f)).toString(), 602.0f, this.baseX + 320.0f + glyphLayout.height * 2.25f - 2.0f, 0.0f, 1, false);
                    DrawUtils.builder.setLength(0);
                    GameAssets.boldFont.setColor(this.colorShadow.r, this.colorShadow.g, this.colorShadow.b, this.colorShadow.a * fade);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.4f, 1.4f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(6), 602.0f, 958.0f, 0.0f, 1, false);
                    GameContext.spriteBatch.setColor(this.colorShadow.r, this.colorShadow.g, this.colorShadow.b, this.colorShadow.a * fade);
                    GameContext.spriteBatch.draw(GameAssets.adsRewardedRegion, 602.0f - 90.0f * GameContext.widthRatio, this.baseX - 2.0f + 80.0f, GameContext.widthRatio * 180.0f, 180.0f);
                    GameAssets.boldFont.setColor(this.colorShadow.r, this.colorShadow.g, this.colorShadow.b, this.colorShadow.a * fade);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.5f, 2.5f);
                    // Truncation means 4.25 - 1.0 shows "3", and the number reaches "0" only in
                    // the final unit before time.
                    String nt = Integer.toString((int) (time - this.countdown));
                    GameAssets.boldFont.draw(GameContext.spriteBatch, nt, 602.0f, this.baseX - glyphLayout.height * 3.8f - 2.0f, 0.0f, 1, false);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
                    GameAssets.boldFont.setColor(this.colorWhiteFull);
                    glyphLayout.setText(GameAssets.boldFont, "W");
                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.formatShared(LocalizedStrings.getText(34), (int) (out * 100.0f)).toString(), 600.0f, this.baseX + 320.0f + glyphLayout.height * 2.25f - 0.0f, 0.0f, 1, false);
                    DrawUtils.builder.setLength(0);
                    GameAssets.boldFont.setColor(this.colorWhiteEdge.r, this.colorWhiteEdge.g, this.colorWhiteEdge.b, this.colorWhiteEdge.a * fade);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.4f, 1.4f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(6), 600.0f, 960.0f, 0.0f, 1, false);
                    GameContext.spriteBatch.setColor(StairLevel.fogColor.r, StairLevel.fogColor.g, StairLevel.fogColor.b, fade);
                    GameContext.spriteBatch.draw(GameAssets.adsRewardedRegion, 600.0f - 90.0f * GameContext.widthRatio, this.baseX + 80.0f, GameContext.widthRatio * 180.0f, 180.0f);
                    GameAssets.boldFont.setColor(this.colorWhiteHalf.r, this.colorWhiteHalf.g, this.colorWhiteHalf.b, this.colorWhiteHalf.a * fade);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.5f, 2.5f);
                    int ny = (int) (time - this.countdown);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(ny), 600.0f, this.baseX - glyphLayout.height * 3.8f, 0.0f, 1, false);
                    if (fade > 0.0f) {
                        // The ring fills from 0 to 1 as countdown runs from 0 to time. Example:
                        // time 7, countdown 3.5 gives 0.5. It is hidden once fade reaches 0.
                        float f = this.countdown / time;
                        this.iconA.setValue(f);
                        this.iconA.reset();
                        this.iconA.setTint(StairLevel.fogColor);
                        this.iconA.setRgba(0.050000012f, 0.050000012f, 0.050000012f, fade * 0.050000012f);
                        this.iconA.draw(GameContext.spriteBatch, 600.0f - 158.0f * GameContext.widthRatio, this.baseX - 2.0f, GameContext.widthRatio * 160.0f * 2.0f, 324.0f);
                        this.iconA.setTint(StairLevel.horizonColor);
                        this.iconA.draw(GameContext.spriteBatch, 600.0f - GameContext.widthRatio * 160.0f, this.baseX, GameContext.widthRatio * 160.0f * 2.0f, 320.0f);
                    }
                    // The coin option shows only when the coin balance covers the amount held in
                    // bounceTimer. The same amount is printed in the label.
                    if (GameState.coins.get() >= this.bounceTimer.getInt()) {
                        GameContext.spriteBatch.setColor(this.colorGreen);
                        GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.areaBannerLow.x + 5.0f, this.areaBannerLow.y + 5.0f, this.areaBannerLow.width - 10.0f, this.areaBannerLow.height - 10.0f);
                        GameContext.spriteBatch.setColor(0.96f, 0.96f, 0.96f, 1.0f);
                        GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.areaBannerLow.x, this.areaBannerLow.y, this.areaBannerLow.width, this.areaBannerLow.height);
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.4f, DrawUtils.getZoomFactor() * 1.4f);
                        String s1 = DrawUtils.formatShared(LocalizedStrings.getText(82), "", this.bounceTimer.getInt(), "").toString();
                        DrawUtils.builder.setLength(0);
                        String s2 = DrawUtils.formatShared(LocalizedStrings.getText(82), "[#FFFF00FF]", this.bounceTimer.getInt(), "[]").toString();
                        DrawUtils.builder.setLength(0);
                        DrawUtils.layout.setText(GameAssets.boldFont, s1);
                        GameAssets.boldFont.setColor(this.colorShadow);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, s1, 602.0f, this.areaBannerLow.y + this.areaBannerLow.height * 0.5f + DrawUtils.layout.height * 0.5f - 2.0f, 0.0f, 1, false);
                        GameAssets.boldFont.setColor(this.colorWhite);
                        GameAssets.boldFont.getData().markupEnabled = true;
                        GameAssets.boldFont.draw(GameContext.spriteBatch, s2, 600.0f, this.areaBannerLow.y + this.areaBannerLow.height * 0.5f + DrawUtils.layout.height * 0.5f, 0.0f, 1, false);
                        GameAssets.boldFont.getData().markupEnabled = false;
                        GameContext.spriteBatch.setColor(this.colorShadow);
                        GameContext.spriteBatch.draw(GameAssets.particle01Texture, MathUtil.offsetFromCenter(DrawUtils.layout.width, 0.52f, 600.0f, 0.0f), this.areaBannerLow.y - 20.0f, GameContext.widthRatio * this.areaBannerLow.height + 24.0f, this.areaBannerLow.height + 24.0f);
                        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        GameContext.spriteBatch.draw(GameAssets.coinTexture, 600.0f + DrawUtils.layout.width * 0.52f, this.areaBannerLow.y, this.areaBannerLow.height * GameContext.widthRatio, this.areaBannerLow.height);
                        // The option labelled with text 22 appears only after the countdown has
                        // fully run out (fade at 0). It reuses the DrawUtils.layout height
                        // measured from s1, so that measurement must stay before this block.
                        if (fade <= 0.0f) {
                            GameContext.spriteBatch.setColor(this.bannerColorA);
                            GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.areaBannerMid.x + 5.0f, this.areaBannerMid.y + 5.0f, this.areaBannerMid.width - 10.0f, this.areaBannerMid.height - 10.0f);
                            GameContext.spriteBatch.setColor(0.96f, 0.96f, 0.96f, 1.0f);
                            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.areaBannerMid.x, this.areaBannerMid.y, this.areaBannerMid.width, this.areaBannerMid.height);
                            GameAssets.boldFont.setColor(this.colorShadow);
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(22), 602.0f, this.areaBannerMid.y + this.areaBannerMid.height * 0.5f + DrawUtils.layout.height * 0.5f - 2.0f, 0.0f, 1, false);
                            GameAssets.boldFont.setColor(this.colorWhite);
                            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(22), 600.0f, this.areaBannerMid.y + this.areaBannerMid.height * 0.5f + DrawUtils.layout.height * 0.5f, 0.0f, 1, false);
                        }
                    }
                } else if (this.phase == 7) {
                    GameAssets.boldFont.setColor(this.colorYellowTint);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.85f, 1.85f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(65), 600.0f, this.panelTop, 0.0f, 1, false);
                    GameAssets.boldFont.setColor(this.colorShadow);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.4f, 1.4f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(7), 602.0f, 1198.0f, 0.0f, 1, false);
                    if (GameState.uiMode == 1) {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.1f, 1.1f);
                    } else if (GameState.uiMode == 5) {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f, 1.2f);
                    } else {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.3f, 1.3f);
                    }
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(5), 602.0f, this.bottomTextY - 2.0f, 0.0f, 1, false);
                    GameAssets.boldFont.setColor(this.colorCaption);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.4f, 1.4f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(7), 600.0f, 1200.0f, 0.0f, 1, false);
                    GameAssets.boldFont.setColor(this.colorHint);
                    if (GameState.uiMode == 1) {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.1f, 1.1f);
                    } else if (GameState.uiMode == 5) {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2f, 1.2f);
                    } else {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.3f, 1.3f);
                    }
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(5), 600.0f, this.bottomTextY, 0.0f, 1, false);
                    this.drawFrames();
                }
            }
            // Audio updates in phases 2 and 6. In phase 2 the renderer draws only when coins are
            // positive or audio is active. In phase 0 queued audio starts once it is allowed to
            // play.
            if (this.phase == 2 || this.phase == 6) {
                this.audioController.update(delta);
            }
            if (this.phase == 2) {
                this.audioController.updatePlaying(delta);
                this.bonusPanel.render(delta);
                if (GameState.coins.isPositive() || this.audioController.isActive()) {
                    this.renderer.render(delta);
                }
            } else if (this.phase == 0) {
                if (this.audioController.hasPending() && this.audioController.canPlay()) {
                    this.audioController.play();
                }
            }
            // When bricksVisible, all buttons get a dark halo, a light disc and an icon, drawn in
            // three passes. A button shown conditionally (extra slot, vibrator) must use the same
            // condition in every pass. Otherwise only the settings and corner buttons are drawn,
            // faded.
            if (this.bricksVisible) {
                GameContext.spriteBatch.setColor(0.0f, 0.0f, 0.0f, 0.35f);
                GameContext.spriteBatch.draw(GameAssets.particle01Texture, this.areaMenuButton.x - 50.0f, this.areaMenuButton.y - 50.0f, this.areaMenuButton.width + 100.0f, this.areaMenuButton.height + 100.0f);
                GameContext.spriteBatch.draw(GameAssets.particle01Texture, this.areaPlayButton.x - 40.0f, this.areaPlayButton.y - 40.0f, this.areaPlayButton.width + 80.0f, this.areaPlayButton.height + 80.0f);
                GameContext.spriteBatch.draw(GameAssets.particle01Texture, this.areaShopButton.x - 40.0f, this.areaShopButton.y - 40.0f, this.areaShopButton.width + 80.0f, this.areaShopButton.height + 80.0f);
                GameContext.spriteBatch.draw(GameAssets.particle01Texture, this.areaSoundButton.x - 40.0f, this.areaSoundButton.y - 40.0f, this.areaSoundButton.width + 80.0f, this.areaSoundButton.height + 80.0f);
                if (GameContext.extraSlotCount != 0) {
                    GameContext.spriteBatch.draw(GameAssets.particle01Texture, this.areaExtraButtonA.x - 40.0f, this.areaExtraButtonA.y - 40.0f, this.areaExtraButtonA.width + 80.0f, this.areaExtraButtonA.height + 80.0f);
                }
                if (GameContext.hasVibrator()) {
                    GameContext.spriteBatch.draw(GameAssets.particle01Texture, this.areaExtraButtonB.x - 40.0f, this.areaExtraButtonB.y - 40.0f, this.areaExtraButtonB.width + 80.0f, this.areaExtraButtonB.height + 80.0f);
                }
                GameContext.spriteBatch.draw(GameAssets.particle01Texture, this.areaCorner.x - 50.0f, this.areaCorner.y - 50.0f, this.areaCorner.width + 100.0f, this.areaCorner.height + 100.0f);
                GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.3f);
                GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.areaMenuButton.x - 10.0f, this.areaMenuButton.y - 10.0f, this.areaMenuButton.width + 20.0f, this.areaMenuButton.height + 20.0f);
                GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.areaPlayButton.x - 8.0f, this.areaPlayButton.y - 8.0f, this.areaPlayButton.width + 16.0f, this.areaPlayButton.height + 16.0f);
                GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.areaShopButton.x - 8.0f, this.areaShopButton.y - 8.0f, this.areaShopButton.width + 16.0f, this.areaShopButton.height + 16.0f);
                GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.areaSoundButton.x - 8.0f, this.areaSoundButton.y - 8.0f, this.areaSoundButton.width + 16.0f, this.areaSoundButton.height + 16.0f);
                if (GameContext.extraSlotCount != 0) {
                    GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.areaExtraButtonA.x - 8.0f, this.areaExtraButtonA.y - 8.0f, this.areaExtraButtonA.width + 16.0f, this.areaExtraButtonA.height + 16.0f);
                }
                if (GameContext.hasVibrator()) {
                    GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.areaExtraButtonB.x - 8.0f, this.areaExtraButtonB.y - 8.0f, this.areaExtraButtonB.width + 16.0f, this.areaExtraButtonB.height + 16.0f);
                }
                GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.areaCorner.x - 10.0f, this.areaCorner.y - 10.0f, this.areaCorner.width + 20.0f, this.areaCorner.height + 20.0f);
                GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.85f);
                GameContext.spriteBatch.draw(GameAssets.skinsRegion, this.areaCorner.x + 15.0f, this.areaCorner.y + 15.0f, this.areaCorner.width - 30.0f, this.areaCorner.height - 30.0f);
                GameContext.spriteBatch.draw(GameAssets.settingsRegion, this.areaMenuButton.x + 2.0f, this.areaMenuButton.y + 2.0f, this.areaMenuButton.width - 4.0f, this.areaMenuButton.height - 4.0f);
                GameContext.spriteBatch.draw(GameAssets.aboutRegion, this.areaPlayButton.x + 2.0f, this.areaPlayButton.y + 2.0f, this.areaPlayButton.width - 4.0f, this.areaPlayButton.height - 4.0f);
                GameContext.spriteBatch.draw(GameAssets.restoreRegion, this.areaShopButton.x + 2.0f, this.areaShopButton.y + 2.0f, this.areaShopButton.width - 4.0f, this.areaShopButton.height - 4.0f);
                if (GameState.soundOn) {
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    GameContext.spriteBatch.draw(GameAssets.soundOnRegion, this.areaSoundButton.x + 2.0f, this.areaSoundButton.y + 2.0f, this.areaSoundButton.width - 4.0f, this.areaSoundButton.height - 4.0f);
                } else {
                    GameContext.spriteBatch.setColor(0.9f, 0.9f, 0.9f, 0.7f);
                    GameContext.spriteBatch.draw(GameAssets.soundOffRegion, this.areaSoundButton.x + 2.0f, this.areaSoundButton.y + 2.0f, this.areaSoundButton.width - 4.0f, this.areaSoundButton.height - 4.0f);
                }
                if (GameContext.extraSlotCount != 0) {
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.7f, 0.7f);
                    glyphLayout.setText(GameAssets.boldFont, "W");
                    GameAssets.boldFont.getData().markupEnabled = true;
                    if (GameState.uiMode == 0) {
                        // The formatter writes into the shared builder, which is drawn and cleared
                        // below. The label is centred on this button using the sound button's
                        // width and height, so the two buttons need the same size.
                        DrawUtils.formatter.format("[#FFFFFFCC]%s/[][#E5E5E5b2]%s[]", LocalizedStrings.getCurrentLanguage(), LocalizedStrings.getAlternateLanguage().toLowerCase());
                    } else {
                        DrawUtils.formatter.format("[#FFFFFFCC]%s/[][#E5E5E5b2]%s[]", LocalizedStrings.getAlternateLanguage(), LocalizedStrings.getDefaultLanguage().toLowerCase());
                    }
                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.builder, this.areaExtraButtonA.x + this.areaSoundButton.width * 0.5f, this.areaExtraButtonA.y + this.areaSoundButton.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
                    DrawUtils.builder.setLength(0);
                    GameAssets.boldFont.getData().markupEnabled = false;
                }
                if (GameContext.hasVibrator()) {
                    if (GameState.vibroMode == 1) {
                        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        GameContext.spriteBatch.draw(GameAssets.vibroOnRegion, this.areaExtraButtonB.x + 2.0f, this.areaExtraButtonB.y + 2.0f, this.areaExtraButtonB.width - 4.0f, this.areaExtraButtonB.height - 4.0f);
                    } else {
                        GameContext.spriteBatch.setColor(0.9f, 0.9f, 0.9f, 0.7f);
                        GameContext.spriteBatch.draw(GameAssets.vibroOffRegion, this.areaExtraButtonB.x + 2.0f, this.areaExtraButtonB.y + 2.0f, this.areaExtraButtonB.width - 4.0f, this.areaExtraButtonB.height - 4.0f);
                    }
                }
            } else {
                // Phases 2, 1 and 8 draw the two remaining buttons darker and fainter than the
                // other phases.
                if (this.phase == 2 || this.phase == 1 || this.phase == 8) {
                    GameContext.spriteBatch.setColor(0.1f, 0.1f, 0.1f, 0.1f);
                } else {
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.25f);
                }
                GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.areaMenuButton.x - 10.0f, this.areaMenuButton.y - 10.0f, this.areaMenuButton.width + 20.0f, this.areaMenuButton.height + 20.0f);
                GameContext.spriteBatch.draw(GameAssets.whiteCircleFilledRegion, this.areaCorner.x - 10.0f, this.areaCorner.y - 10.0f, this.areaCorner.width + 20.0f, this.areaCorner.height + 20.0f);
                if (this.phase == 2 || this.phase == 1 || this.phase == 8) {
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.15f);
                } else {
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.35f);
                }
                GameContext.spriteBatch.draw(GameAssets.settingsRegion, this.areaMenuButton.x + 2.0f, this.areaMenuButton.y + 2.0f, this.areaMenuButton.width - 4.0f, this.areaMenuButton.height - 4.0f);
                GameContext.spriteBatch.draw(GameAssets.skinsRegion, this.areaCorner.x + 15.0f, 15.0f + this.areaCorner.y, this.areaCorner.width - 30.0f, this.areaCorner.height - 30.0f);
            }
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.9f);
            // The warning icon grows by 2 * roll while its origin moves down-left by roll, so it
            // pulses around a fixed centre. Example: a borderStyle value of 10 gives roll 4.5, an
            // icon 79 units wide, shifted 4.5.
            if (this.hasSecondChance || this.isRestarting) {
                float roll = 0.0f;
                float x = 0.0f;
                if (this.phase == 9) {
                    roll = this.borderStyle.getValue() * 0.45f;
                    x = roll + roll;
                }
                GameContext.spriteBatch.draw(GameAssets.warningIconRegion, this.areaCorner.x - 15.0f - roll, this.areaCorner.y - 45.0f - roll, x + 70.0f, (x + 70.0f) * GameContext.heightRatio);
            }
            if (GameContext.bannerVisible) {
                float height = 130.0f;
                // The banner strip is 130 units tall unless adCounter gives a positive height,
                // which then replaces it.
                if (GameContext.adCounter > 0) {
                    height = GameContext.adCounter;
                }
                GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, height);
                GameContext.spriteBatch.setColor(0.1317f, 0.4549f, 0.9922f, 1.0f);
                GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, height, 1200.0f, 6.0f);
            }
            // The in-house strip fills the banner space only when lastTimeA is above 0, no real
            // banner is showing, layoutHeightA is not 1920 and ads are enabled.
            if (this.lastTimeA > 0 && !GameContext.bannerVisible && GameContext.layoutHeightA.getInt() != 1920 && GameContext.adsEnabled) {
                GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, 130.0f);
                GameContext.spriteBatch.setColor(0.75f, 0.75f, 0.75f, 1.0f);
                GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 1130.0f, 100.0f, 70.0f, 30.0f);
                GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, 1.0f);
                GameAssets.boldFont.getData().setScale(0.6f, 0.6f);
                GameAssets.boldFont.draw(GameContext.spriteBatch, "Ad", 1184.0f, 126.0f, 0.0f, 16, false);
                // A promo slot is used only once its icon texture has loaded. Until then the
                // built-in entry at adIndex is shown instead.
                if (this.adSlot != null && this.adSlot.icon.texture != null) {
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.1f, 1.05f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, this.adSlot.title, 600.0f, 105.3f, 0.0f, 1, false);
                    GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, 0.8f);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.65f, 0.65f);
                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(78), 600.0f, 45.5f, 0.0f, 1, false);
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    GameContext.spriteBatch.draw(this.adSlot.icon.texture, 2.0f, 2.0f, GameContext.widthRatio * 126.0f, 126.0f);
                } else {
                    // adIndex indexes the five-entry title and tagline arrays, so it must stay
                    // within 0 to 4. Indices 0 to 3 get their own icon, and any other value gets
                    // the website icon.
                    if (this.adIndex < 2) {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.1f, 1.1f);
                    } else {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.94f, 0.94f);
                    }
                    GameAssets.boldFont.draw(GameContext.spriteBatch, gameTitles[this.adIndex], 600.0f, 104.0f, 0.0f, 1, false);
                    GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, 0.8f);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.65f, 0.65f);
                    // uiMode picks the tagline array. A uiMode outside 0 to 5 draws no tagline at
                    // all.
                    if (GameState.uiMode == 0) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesEnglish[this.adIndex], 600.0f, 45.5f, 0.0f, 1, false);
                    } else if (GameState.uiMode == 1) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesLanguage1[this.adIndex], 600.0f, 45.5f, 0.0f, 1, false);
                    } else if (GameState.uiMode == 2) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesLanguage2[this.adIndex], 600.0f, 45.5f, 0.0f, 1, false);
                    } else if (GameState.uiMode == 3) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesPortuguese[this.adIndex], 600.0f, 45.5f, 0.0f, 1, false);
                    } else if (GameState.uiMode == 4) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesFrench[this.adIndex], 600.0f, 45.5f, 0.0f, 1, false);
                    } else if (GameState.uiMode == 5) {
                        GameAssets.boldFont.draw(GameContext.spriteBatch, gameTaglinesIt[this.adIndex], 600.0f, 45.5f, 0.0f, 1, false);
                    }
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    if (this.adIndex == 0) {
                        GameContext.spriteBatch.draw(GameAssets.game011IconTexture, 2.0f, 2.0f, GameContext.widthRatio * 126.0f, 126.0f);
                    } else if (this.adIndex == 1) {
                        GameContext.spriteBatch.draw(GameAssets.game009IconTexture, 2.0f, 2.0f, GameContext.widthRatio * 126.0f, 126.0f);
                    } else if (this.adIndex == 2) {
                        GameContext.spriteBatch.draw(GameAssets.game006IconTexture, 2.0f, 2.0f, GameContext.widthRatio * 126.0f, 126.0f);
                    } else if (this.adIndex == 3) {
                        GameContext.spriteBatch.draw(GameAssets.game004IconTexture, 2.0f, 2.0f, GameContext.widthRatio * 126.0f, 126.0f);
                    } else {
                        GameContext.spriteBatch.draw(GameAssets.websiteIconTexture, 2.0f, 2.0f, GameContext.widthRatio * 126.0f, 126.0f);
                    }
                }
            }
            if (this.showFps) {
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
                GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                DrawUtils.formatter.format("FPS: %d/%d", Integer.valueOf(Gdx.graphics.getFramesPerSecond()), Integer.valueOf(GameContext.fpsMean.getInt()));
                // The FPS line sits 1910 - cameraZoom from the bottom, left-aligned at x 480.
                GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.builder.toString(), 480.0f, 1910.0f - this.cameraZoom, 0.0f, 8, false);
                DrawUtils.builder.setLength(0);
            }
            GameContext.spriteBatch.end();
        } else if (this.screenState == 7) {
            Gdx.gl.glDisable(2884);
            GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
            GameContext.spriteBatch.begin();
            GameContext.spriteBatch.setColor(this.backdropColorA);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, 1920.0f);
            GameAssets.boldFont.setColor(this.colorShadow);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.65f, 2.65f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(16), 602.0f, 1838.0f, 0.0f, 1, false);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(17), 602.0f, 1658.0f, 0.0f, 1, false);
            GameAssets.boldFont.setColor(this.colorOrange);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.65f, 2.65f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(16), 600.0f, 1840.0f, 0.0f, 1, false);
            GameAssets.boldFont.setColor(this.colorAboutText);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(17), 600.0f, 1660.0f, 0.0f, 1, false);
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.65f);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.areaBannerTop.x, this.areaBannerTop.y, this.areaBannerTop.width, this.areaBannerTop.height);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.areaBannerMid.x, this.areaBannerMid.y, this.areaBannerMid.width, this.areaBannerMid.height);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.areaBannerLow.x, this.areaBannerLow.y, this.areaBannerLow.width, this.areaBannerLow.height);
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            GameContext.spriteBatch.draw(GameAssets.facebookRegion, this.areaWideLeft.x, this.areaWideLeft.y, this.areaWideLeft.width, this.areaWideLeft.height);
            GameContext.spriteBatch.draw(GameAssets.twitterRegion, this.areaWideRight.x, this.areaWideRight.y, this.areaWideRight.width, this.areaWideRight.height);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.15f, 1.15f);
            glyphLayout.setText(GameAssets.boldFont, "w");
            GameAssets.boldFont.draw(GameContext.spriteBatch, "www.acmegames.example", 600.0f, this.areaBannerTop.y + this.areaBannerTop.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(15), 600.0f, this.areaBannerMid.y + this.areaBannerMid.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(62), 600.0f, this.areaBannerLow.y + this.areaBannerLow.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(18), 600.0f, this.areaBannerLow.y - this.areaBannerLow.height + 30.0f, 0.0f, 1, false);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.8f, 0.8f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, "v1.4.03 build:266", 600.0f, this.areaBannerLow.y - this.areaBannerLow.height * 1.8f, 0.0f, 1, false);
            GameContext.spriteBatch.end();
        } else if (this.screenState == 6) {
            Gdx.gl.glDisable(2884);
            GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
            GameContext.spriteBatch.begin();
            GameContext.spriteBatch.setColor(this.backdropColorB);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, 1920.0f);
            GameAssets.boldFont.setColor(this.colorShadow);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.65f, 2.65f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(19), 602.0f, 1838.0f, 0.0f, 1, false);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(20), 602.0f, 1658.0f, 0.0f, 1, false);
            GameAssets.boldFont.setColor(this.colorBlackSoft);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.65f, 2.65f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(19), 600.0f, 1840.0f, 0.0f, 1, false);
            GameAssets.boldFont.setColor(this.colorBlackShade);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(20), 600.0f, 1660.0f, 0.0f, 1, false);
            GameContext.spriteBatch.setColor(0.0f, 0.4f, 0.0f, 0.65f);
            GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.areaBannerTop.x + 5.0f, this.areaBannerTop.y + 5.0f, this.areaBannerTop.width - 10.0f, this.areaBannerTop.height - 10.0f);
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.65f);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.areaBannerTop.x, this.areaBannerTop.y, this.areaBannerTop.width, this.areaBannerTop.height);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.areaBannerMid.x, this.areaBannerMid.y, this.areaBannerMid.width, this.areaBannerMid.height);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
            glyphLayout.setText(GameAssets.boldFont, "w");
            // The price suffix is added only when prices[0] holds text. layoutHeightB at 1920
            // selects prices[1] for the label instead.
            if (GameContext.prices != null && GameContext.prices[0] != null && GameContext.prices[0].length() > 0) {
                if (GameContext.layoutHeightB.getInt() != 1920) {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, MathUtil.joinStrings(new StringBuilder().append(LocalizedStrings.getText(21)).append(" ("), GameContext.prices[0], ")"), 600.0f, this.areaBannerTop.y + this.areaBannerTop.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
                } else {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, MathUtil.joinStrings(new StringBuilder().append(LocalizedStrings.getText(21)).append(" ("), GameContext.prices[1], ")"), 600.0f, this.areaBannerTop.y + this.areaBannerTop.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
                }
            } else {
                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(21), 600.0f, this.areaBannerTop.y + this.areaBannerTop.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
            }
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.15f, 1.15f);
            glyphLayout.setText(GameAssets.boldFont, "w");
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(22), 600.0f, this.areaBannerMid.y + this.areaBannerMid.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
            // This strip appears only when layoutHeightA is not 1920 but layoutHeightB is. It sits
            // just above the top banner and shows text 47 followed by prices[0].
            if (GameContext.layoutHeightA.getInt() != 1920 && GameContext.layoutHeightB.getInt() == 1920) {
                float a = this.areaBannerTop.y + this.areaBannerTop.height;
                // Example: a banner height of 200 gives aa = 116 and a 96-tall strip starting 10
                // above the banner.
                float aa = this.areaBannerTop.height / 2.0f + 16.0f;
                GameContext.spriteBatch.setColor(1.0f, 0.0f, 0.0f, 1.0f);
                GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, 0.0f, a + 10.0f, 1200.0f, aa - 20.0f);
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.85f, 0.85f);
                glyphLayout.setText(GameAssets.boldFont, "w");
                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(47) + GameContext.prices[0], 600.0f, a + aa * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
            }
            GameContext.spriteBatch.end();
        } else if (this.screenState == 8) {
            Gdx.gl.glDisable(2884);
            this.shapeRenderer.setProjectionMatrix(GameContext.orthoCamera.combined);
            this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            this.shapeRenderer.rect(0.0f, 0.0f, 1200.0f, 1920.0f, this.colorBallLightAlt, this.colorBallDarkAlt, this.bgColorA, this.bgColorA);
            this.shapeRenderer.end();
            GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
            GameContext.spriteBatch.begin();
            GameAssets.boldFont.setColor(this.colorWhiteNear);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.65f, 2.65f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(26), 600.0f, 1540.0f, 0.0f, 1, false);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
            GameContext.spriteBatch.setColor(0.0f, 0.4f, 0.0f, 0.65f);
            GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.areaBannerTop.x + 5.0f, this.areaBannerTop.y + 5.0f, this.areaBannerTop.width - 10.0f, this.areaBannerTop.height - 10.0f);
            GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.35f, 1.35f);
            glyphLayout.setText(GameAssets.boldFont, "w");
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(27), 600.0f, this.areaBannerTop.y + this.areaBannerTop.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
            GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 0.7f);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.15f, 1.15f);
            glyphLayout.setText(GameAssets.boldFont, "w");
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(28), 600.0f, this.areaBannerMid.y + this.areaBannerMid.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.65f);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.areaBannerTop.x, this.areaBannerTop.y, this.areaBannerTop.width, this.areaBannerTop.height);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.areaBannerMid.x, this.areaBannerMid.y, this.areaBannerMid.width, this.areaBannerMid.height);
            GameContext.spriteBatch.end();
        } else if (this.screenState == 9) {
            Gdx.gl.glDisable(2884);
            this.shapeRenderer.setProjectionMatrix(GameContext.orthoCamera.combined);
            this.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            this.shapeRenderer.rect(0.0f, 0.0f, 1200.0f, 1920.0f, this.colorBallLightAlt, this.colorBallDarkAlt, this.bgColorA, this.bgColorA);
            this.shapeRenderer.end();
            GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
            GameContext.spriteBatch.begin();
            GameAssets.boldFont.setColor(this.colorBlackAlt);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25f, 1.25f);
            GameAssets.boldFont.getData().markupEnabled = true;
            if (GameState.uiMode == 0) {
                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(31), 600.0f, 1700.0f, 0.0f, 1, false);
            } else {
                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(31), 600.0f, 1920.0f - GameContext.widthRatio * 70.0f, 0.0f, 1, false);
            }
            GameAssets.boldFont.getData().markupEnabled = false;
            GameContext.spriteBatch.setColor(0.0f, 0.4f, 0.0f, 0.65f);
            GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.areaBannerTop.x + 5.0f, this.areaBannerTop.y + 5.0f, this.areaBannerTop.width - 10.0f, this.areaBannerTop.height - 10.0f);
            GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.35f, 1.35f);
            glyphLayout.setText(GameAssets.boldFont, "w");
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(29), 600.0f, this.areaBannerTop.y + this.areaBannerTop.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
            GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 0.7f);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.15f, 1.15f);
            glyphLayout.setText(GameAssets.boldFont, "w");
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(30), 600.0f, this.areaBannerMid.y + this.areaBannerMid.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.65f);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.areaBannerTop.x, this.areaBannerTop.y, this.areaBannerTop.width, this.areaBannerTop.height);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.areaBannerMid.x, this.areaBannerMid.y, this.areaBannerMid.width, this.areaBannerMid.height);
            GameContext.spriteBatch.end();
        } else if (this.screenState == 10) {
            Gdx.gl.glDisable(2884);
            GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
            GameContext.spriteBatch.begin();
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, 1920.0f);
            GameContext.spriteBatch.setColor(0.75f, 0.75f, 0.75f, 1.0f);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 1130.0f, 1890.0f, 70.0f, 30.0f);
            GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, 1.0f);
            GameAssets.boldFont.getData().setScale(0.6f, 0.6f);
            GameAssets.boldFont.draw(GameContext.spriteBatch, "Ad", 1184.0f, 1916.0f, 0.0f, 16, false);
            if (this.adMode == 0) {
                if (this.adIndex == 0) {
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.1f, 1.1f);
                } else {
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.05f, 1.1f);
                }
                GameAssets.boldFont.draw(GameContext.spriteBatch, gameTitles[this.adIndex], 600.0f, 1040.0f, 0.0f, 1, false);
            } else {
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.05f);
                GameAssets.boldFont.draw(GameContext.spriteBatch, this.adSlot.title, 600.0f, 1040.0f, 0.0f, 1, false);
            }
            GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, 0.7f);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.95f, 0.95f);
            if (this.adMode == 0) {
                if (GameState.uiMode == 0) {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesEnglish[this.adIndex], 600.0f, 940.0f, 0.0f, 1, false);
                } else if (GameState.uiMode == 1) {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesLanguage1[this.adIndex], 600.0f, 940.0f, 0.0f, 1, false);
                } else if (GameState.uiMode == 2) {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesLanguage2[this.adIndex], 600.0f, 940.0f, 0.0f, 1, false);
                } else if (GameState.uiMode == 3) {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesPortuguese[this.adIndex], 600.0f, 940.0f, 0.0f, 1, false);
                } else if (GameState.uiMode == 4) {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, taglinesFrench[this.adIndex], 600.0f, 940.0f, 0.0f, 1, false);
                } else if (GameState.uiMode == 5) {
                    GameAssets.boldFont.draw(GameContext.spriteBatch, gameTaglinesIt[this.adIndex], 600.0f, 940.0f, 0.0f, 1, false);
                }
            } else if (this.adMode == 1) {
                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(24), 600.0f, 940.0f, 0.0f, 1, false);
            } else {
                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(23), 600.0f, 940.0f, 0.0f, 1, false);
            }
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            if (this.adMode == 0) {
                if (this.adIndex == 0) {
                    GameContext.spriteBatch.draw(GameAssets.game011IconTexture, 600.0f - 120.0f * GameContext.widthRatio, 1090.0f, 240.0f * GameContext.widthRatio, 240.0f);
                } else if (this.adIndex == 1) {
                    GameContext.spriteBatch.draw(GameAssets.game009IconTexture, 600.0f - 120.0f * GameContext.widthRatio, 1090.0f, GameContext.widthRatio * 240.0f, 240.0f);
                } else if (this.adIndex == 2) {
                    GameContext.spriteBatch.draw(GameAssets.game006IconTexture, 600.0f - 120.0f * GameContext.widthRatio, 1090.0f, GameContext.widthRatio * 240.0f, 240.0f);
                } else if (this.adIndex == 3) {
                    GameContext.spriteBatch.draw(GameAssets.game004IconTexture, 600.0f - 120.0f * GameContext.widthRatio, 1090.0f, GameContext.widthRatio * 240.0f, 240.0f);
                } else {
                    GameContext.spriteBatch.draw(GameAssets.websiteIconTexture, 600.0f - 120.0f * GameContext.widthRatio, 1090.0f, GameContext.widthRatio * 240.0f, 240.0f);
                }
            } else if (this.adSlot.image.texture.getWidth() > this.adSlot.image.texture.getHeight()) {
                // Landscape images span 1197 wide with height scaled by their aspect ratio.
                // Example: 1000 x 500 gives 598.5 * heightRatio.
                float imageHeight = (float) this.adSlot.image.texture.getHeight() / this.adSlot.image.texture.getWidth() * 1197.0f * GameContext.heightRatio;
                GameContext.spriteBatch.draw(this.adSlot.image.texture, 1.5f, 1090.0f, 1197.0f, imageHeight);
            } else if (this.adSlot.image.texture.getWidth() < this.adSlot.image.texture.getHeight()) {
                // Portrait images are 664 tall with width scaled by their aspect ratio and centred
                // on x 600. Example: 500 x 1000 gives 332 * widthRatio.
                float imageWidth = (float) this.adSlot.image.texture.getWidth() / this.adSlot.image.texture.getHeight() * 664.0f * GameContext.widthRatio;
                GameContext.spriteBatch.draw(this.adSlot.image.texture, 600.0f - 0.5f * imageWidth, 1090.0f, imageWidth, 664.0f);
            } else {
                GameContext.spriteBatch.draw(this.adSlot.image.texture, 600.0f - 120.0f * GameContext.widthRatio, 1090.0f, GameContext.widthRatio * 240.0f, 240.0f);
            }
            GameContext.spriteBatch.setColor(0.5f, 0.5f, 0.5f, this.cameraOffset > 0.0f ? 0.6f : 1.0f);
            GameContext.spriteBatch.draw(GameAssets.menuExitRegion, this.areaMenuButton.x, this.areaMenuButton.y, this.areaMenuButton.width, this.areaMenuButton.height);
            // The close icon fills as cameraOffset falls from 2 to 0: 2 gives 0, 1 gives 0.5 and 0
            // gives a full icon. The button is also dimmed while cameraOffset is above 0.
            if (this.cameraOffset > 0.0f) {
                this.iconC.setValue(1.0f - this.cameraOffset / 2.0f);
            } else {
                this.iconC.setValue(1.0f);
            }
            this.iconC.setRgba(0.5f, 0.5f, 0.5f, 1.0f);
            this.iconC.draw(GameContext.spriteBatch, this.areaMenuButton.x + 4.0f, this.areaMenuButton.y + 4.0f, this.areaMenuButton.width - 8.0f, this.areaMenuButton.height - 8.0f);
            GameContext.spriteBatch.end();
        } else if (this.screenState != 3) {
            if (this.screenState != 4) {
                if (this.screenState == 11) {
                    Gdx.gl.glDisable(2884);
                    GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
                    GameContext.spriteBatch.begin();
                    GameContext.spriteBatch.setColor(this.bgColorGrid);
                    GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, 1920.0f);
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.05f);
                    GameAssets.boldFont.setColor(this.colorSkinLabel);
                    int i = 0;
                    int l = this.levelBoxes.length;
                    while (i < l) {
                        // Bit i of skinsOwned marks skin i as owned. The shift is on an int, so
                        // levelBoxes must stay under 32 entries: 1 << 31 is negative and 1 << 32
                        // wraps back to 1.
                        int n = 1 << i;
                        if (GameState.skinsOwned.and(n) != 0L) {
                            GameContext.spriteBatch.setColor(0.1f, 0.1f, 1.0f, 0.45f);
                        } else {
                            GameContext.spriteBatch.setColor(0.96f, 0.11f, 0.2f, 0.5f);
                        }
                        // Owned skins get a blue tint, locked ones red. The current skin gets a
                        // white and green frame, and the selected stage gets a dark red one.
                        GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, this.levelBoxes[i].x + 5.0f, this.levelBoxes[i].y + 5.0f, this.levelBoxes[i].width - 10.0f, this.levelBoxes[i].height - 10.0f);
                        if (i == GameState.skinIndex.getInt()) {
                            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.levelBoxes[i].x + 4.0f, this.levelBoxes[i].y + 4.0f, this.levelBoxes[i].width - 8.0f, this.levelBoxes[i].height - 8.0f);
                            GameContext.spriteBatch.setColor(0.2f, 0.8f, 0.2f, 1.0f);
                            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.levelBoxes[i].x, this.levelBoxes[i].y, this.levelBoxes[i].width, this.levelBoxes[i].height);
                            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.05f);
                        } else if (i == this.currentStage) {
                            GameContext.spriteBatch.setColor(0.5f, 0.0f, 0.0f, 0.85f);
                            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.levelBoxes[i].x + 2.0f, this.levelBoxes[i].y + 2.0f, this.levelBoxes[i].width - 4.0f, this.levelBoxes[i].height - 4.0f);
                        }
                        if ((n & this.activeUpgradeMask) != 0) {
                            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                            GameContext.spriteBatch.draw(GameAssets.warningIconRegion, this.levelBoxes[i].x + 3.0f, this.levelBoxes[i].y + 3.0f, 60.0f, GameContext.heightRatio * 60.0f);
                        }
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.65f, 0.65f);
                        GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(i), this.levelBoxes[i].x + 20.0f, this.levelBoxes[i].y + this.levelBoxes[i].height - 20.0f, 0.0f, 8, false);
                        if (GameState.skinsOwned.and(n) == 0L) {
                            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.55f);
                            GameContext.spriteBatch.draw(GameAssets.lockedRegion, this.levelBoxes[i].x + this.levelBoxes[i].width - 60.0f, this.levelBoxes[i].y + this.levelBoxes[i].height - 60.0f, 50.0f, 50.0f);
                            GameContext.spriteBatch.setColor(0.25f, 0.0f, 0.0f, 1.0f);
                            GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.levelBoxes[i].x + 25.0f, this.levelBoxes[i].y + 16.0f, this.levelBoxes[i].width - 50.0f, 8.0f);
                            if (GameState.missions != null && GameState.missions[i] != null) {
                                // The fill is progress / target of (width - 98), reaching that
                                // width when progress equals target. A target of 0 gives an
                                // infinite or NaN width. Example: progress 3, target 10, box width
                                // 298 gives 0.3 * 200 = 60.
                                float f = (float) GameState.missions[i].progress.get() / GameState.missions[i].target.getInt() * (this.levelBoxes[i].width - 98.0f);
                                GameContext.spriteBatch.setColor(1.0f, 0.8392157f, 0.14509805f, 1.0f);
                                GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.levelBoxes[i].x + 25.5f, this.levelBoxes[i].y + 16.5f, f, 7.0f);
                            }
                        }
                        ++i;
                    }
                    GameAssets.boldFont.setColor(this.colorMissionText);
                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 0.85f, 0.85f);
                    // Mission text needs a selected stage and a non-null mission at that index.
                    // Stage 0 never shows mission text.
                    if (this.currentStage >= 0 && GameState.missions != null && GameState.missions[this.currentStage] != null) {
                        float by = util.MathUtil.lerp(this.levelBoxes[l - 1].y, this.areaPanel.y + this.areaPanel.height, 0.5f, this.areaPanel.y + this.areaPanel.height);
                        float y1 = by + 56.0f;
                        float y2 = by - 8.0f;
                        long progress = GameState.missions[this.currentStage].progress.get();
                        long target = GameState.missions[this.currentStage].target.getInt();
                        int rewardId;
                        // Mission types 0 and 1 switch to another text when the target is below 4.
                        // Unknown types fall back to text 38.
                        if (GameState.missions[this.currentStage].type == 0) {
                            rewardId = target < 4L ? 44 : 38;
                        } else if (GameState.missions[this.currentStage].type == 1) {
                            rewardId = target < 4L ? 45 : 39;
                        } else if (GameState.missions[this.currentStage].type == 2) {
                            rewardId = 40;
                        } else if (GameState.missions[this.currentStage].type == 3) {
                            rewardId = 41;
                        } else if (GameState.missions[this.currentStage].type == 4) {
                            rewardId = 42;
                        } else if (GameState.missions[this.currentStage].type == 5) {
                            rewardId = 43;
                        } else {
                            rewardId = 38;
                        }
                        if (this.currentStage != 0) {
                            // State 0 shows the goal, plus progress and reward while the skin is
                            // not yet owned, or text 67 once it is. State 1 shows text 73, and any
                            // other state shows text 95.
                            if (GameState.missions[this.currentStage].state == 0) {
                                GameAssets.boldFont.getData().markupEnabled = true;
                                GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.formatShared(LocalizedStrings.getText(rewardId), target).toString(), 600.0f, y1, 0.0f, 1, false);
                                DrawUtils.builder.setLength(0);
                                GameAssets.boldFont.getData().markupEnabled = false;
                                if (GameState.skinsOwned.and(1 << this.currentStage) == 0L) {
                                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.formatShared("%d/%d", progress, target).toString(), 600.0f, y2, 0.0f, 1, false);
                                    DrawUtils.builder.setLength(0);
                                    int reward = this.getRewardAmount();
                                    GameContext.spriteBatch.setColor(0.57254905f, 0.0627451f, 0.9372549f, 0.85f);
                                    GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.areaPanelAlt.x + 5.0f, this.areaPanelAlt.y + 5.0f, this.areaPanelAlt.width - 10.0f, this.areaPanelAlt.height - 10.0f);
                                    GameContext.spriteBatch.setColor(0.07058824f, 0.11764706f, 0.20392157f, 0.65f);
                                    GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.areaPanelAlt.x, this.areaPanelAlt.y, this.areaPanelAlt.width, this.areaPanelAlt.height);
                                    GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                                    GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.45f, 1.5f);
                                    // The reward label is measured without colour tags so the coin
                                    // can be placed from the plain text width. It is then drawn
                                    // with tags so only the amount turns yellow.
                                    glyphLayout.setText(GameAssets.boldFont, DrawUtils.format(LocalizedStrings.getText(94), "", reward, ""));
                                    GameAssets.boldFont.getData().markupEnabled = true;
                                    GameAssets.boldFont.draw(GameContext.spriteBatch, DrawUtils.format(LocalizedStrings.getText(94), "[#FFFF00FF]", reward, "[]"), 600.0f, this.areaPanelAlt.y + this.areaPanelAlt.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
                                    GameAssets.boldFont.getData().markupEnabled = false;
                                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                                    GameContext.spriteBatch.draw(GameAssets.coinTexture, MathUtil.offsetFromCenter(glyphLayout.width, 0.5f, 600.0f, 25.0f), this.areaPanelAlt.y + 8.0f, (this.areaPanelAlt.height - 16.0f) * GameContext.widthRatio, this.areaPanelAlt.height - 16.0f);
                                } else {
                                    GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(67), 600.0f, y2, 0.0f, 1, false);
                                }
                            } else if (GameState.missions[this.currentStage].state == 1) {
                                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(73), 600.0f, y1, 0.0f, 1, false);
                            } else {
                                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(95), 600.0f, y1, 0.0f, 1, false);
                            }
                        }
                    }
                    GameContext.spriteBatch.setColor(0.5f, 0.5f, 0.5f, 1.0f);
                    GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, this.areaMenuButton.x + 3.0f, this.areaMenuButton.y + 3.0f, this.areaMenuButton.width - 6.0f, this.areaMenuButton.height - 6.0f);
                    GameContext.spriteBatch.draw(GameAssets.whiteCircleOutlinedRegion, this.areaMenuButton.x + 4.0f, this.areaMenuButton.y + 4.0f, this.areaMenuButton.width - 8.0f, this.areaMenuButton.height - 8.0f);
                    GameContext.spriteBatch.draw(GameAssets.backRegion, this.areaMenuButton.x + 20.0f, this.areaMenuButton.y + 20.0f, this.areaMenuButton.width - 40.0f, this.areaMenuButton.height - 40.0f);
                    this.renderer.renderWithOffset(delta, DrawUtils.getZoomFactor() * 140.0f);
                    if (GameContext.isAdReady()) {
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.0f, 1.0f);
                        // The rewarded-ad panel is purple while extraCost is 0 and green
                        // otherwise.
                        if (this.extraCost == 0) {
                            GameContext.spriteBatch.setColor(0.57254905f, 0.0627451f, 0.9372549f, 0.85f);
                        } else {
                            GameContext.spriteBatch.setColor(0.21176471f, 0.56078434f, 0.09803922f, 1.0f);
                        }
                        GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.areaPanel.x + 5.0f, this.areaPanel.y + 5.0f, this.areaPanel.width - 10.0f, this.areaPanel.height - 10.0f);
                        GameContext.spriteBatch.setColor(0.07058824f, 0.11764706f, 0.20392157f, 0.65f);
                        GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.areaPanel.x, this.areaPanel.y, this.areaPanel.width, this.areaPanel.height);
                        GameAssets.boldFont.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.45f, 1.5f);
                        glyphLayout.setText(GameAssets.boldFont, LocalizedStrings.getText(72));
                        GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(72), 600.0f, this.areaPanel.y + this.areaPanel.height * 0.5f + glyphLayout.height * 0.5f, 0.0f, 1, false);
                        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                        GameContext.spriteBatch.draw(GameAssets.adsRewardedRegion, MathUtil.offsetFromCenter(glyphLayout.width, 0.5f, 600.0f, 25.0f), this.areaPanel.y + 8.0f, (this.areaPanel.height - 16.0f) * GameContext.widthRatio, this.areaPanel.height - 16.0f);
                    }
                    GameContext.spriteBatch.end();
                    // Skin effect layers draw outside the sprite batch, so the batch must end
                    // before them. The loop runs to SaveData.skinCount, so effectLayers needs at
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
                    Gdx.gl.glDisable(2884);
                    GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
                    GameContext.spriteBatch.begin();
                    this.choiceWheel.render(delta);
                    GameContext.spriteBatch.end();
                }
            } else {
                GameContext.spriteBatch.begin();
                GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, 1920.0f);
                GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, 0.3f);
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.6f, 1.54f);
                DrawUtils.layout.setText(GameAssets.boldFont, LocalizedStrings.getText(71));
                GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(71), 600.0f, DrawUtils.layout.height * 0.75f + 1010.0f, 0.0f, 1, false);
                GameContext.spriteBatch.end();
            }
        } else {
            GameContext.spriteBatch.begin();
            GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0f, 0.0f, 1200.0f, 1920.0f);
            GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, 0.3f);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.6f, 1.54f);
            DrawUtils.layout.setText(GameAssets.boldFont, LocalizedStrings.getText(71));
            GameAssets.boldFont.draw(GameContext.spriteBatch, LocalizedStrings.getText(71), 600.0f, DrawUtils.layout.height * 0.75f + 1010.0f, 0.0f, 1, false);
            GameContext.spriteBatch.end();
        }
    }

    @Override
    public final void dispose2() {
    }
}

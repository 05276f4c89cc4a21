package com.vellelia.game10;

import com.badlogic.gdx.math.Vector3;
import app.text.BaseScreen;
import app.text.LocalizedStrings;
import app.text.PointSpriteBatch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

/**
 * Game screen HUD. layoutText caches text positions and sizes in fields, drawFrames paints the
 * round buttons, and drawParticles packs ball, segment, background and end particles into the
 * point batch.
 */
public final class GameScreen extends BaseScreen
{
    /**
     * Shared scratch objects reused by every draw; their contents hold only until the next use.
     */
    private static final Vector3 tmpVector = new Vector3();
    private static final Color tmpColor = new Color();

    private static final GlyphLayout glyphLayout = new GlyphLayout();
    private static Texture backgroundTexture;

    private int screenState = 1;
    private int previousState = 0;

    private int phase = 0;
    private float cameraDistance = -19.692198f;
    private float cameraHeight = 8.9908905f;
    private float cameraShakeTime;
    private float stateTime;
    private Vector3 cameraOffset2 = new Vector3(0.0f, 2.2195065f, -1.1695696f);
    private Vector3 cameraTarget = new Vector3(-0.01749875f, -0.3030064f, 0.0f);

    private Ball ball = null;

    private ShapeRenderer shapeRenderer = new ShapeRenderer();

    private BoardRenderer hud = null;
    private PointSpriteBatch batch = null;
    private boolean isReady = false;

    private int attemptCount = 0;
    private long startTime = 0;
    private int dayIndexOne = 1;
    private int dayIndexGift = 50;
    private int cursor = 0;
    /**
     * Three stage slots; getStep treats any index past them as 2.
     */
    private int[] pendingStages = new int[] { 0, 0, 0 };

    private boolean bricksVisible = true;
    private boolean adVisible = false;
    private float gravity = -3.35f;
    private ParticleEmitter gradientTheme = null;
    private ParticleEmitter endParticles = null;

    private DrawUtils.Oscillator borderStyle = new DrawUtils.Oscillator(0.0f, 10.0f, 25.0f, -1);
    private int activeUpgradeMask = 0;
    private int blinkFrame = 0;

    private Color colorBallLight = new Color();
    private float countRevives;
    private Color accentColor = new Color(0.7647059f, 0.15294118f, 0.20392157f, 0.98f);

    private float fontScaleX, fontScaleY;
    private float cameraTargetHeight;

    private Rectangle areaTop, areaTopRight;
    private float baseX;
    private Rectangle areaBall, areaLeftButton, areaSmallLeft, areaSmallRight;
    private Rectangle areaRowA, areaRowB, areaRowC;

    private float counterLeftX, counterRightX;

    private float panelRowHeight;
    private float panelTop;

    private float bottomTextY, bottomBannerY, bottomBannerHeight;

    private Rectangle areaSoundButton, areaExtraButtonA, areaBannerLow;

 // Stage value at the given index; indices past the end count as 2.
 private int getStep(int index) {
     return index < pendingStages.length ? pendingStages[index] : 2;
 }

    private void layoutText() {

        float va = 2.0f;
        float vb = 1.0f;
        float vc = 1.0f;
        float vd = 65.0f;

        GameAssets.boldFont.getData().setScale(va * DrawUtils.getScaleX(), va);
        GlyphLayout layout = glyphLayout;
        layout.setText(GameAssets.boldFont, "0");
        // Height of "0" at the first scale, captured before the scale is changed below.
        cameraTargetHeight = layout.height;
        fontScaleX = vb * DrawUtils.getScaleX();
        fontScaleY = vc * DrawUtils.getZoomFactor();
        // GlyphLayout measures with the font scale in effect at setText time, so each scale change
        // must come before the measurement that relies on it.
        GameAssets.boldFont.getData().setScale(fontScaleX, fontScaleY);
        layout.setText(GameAssets.boldFont, Integer.toString(GameState.stage.getLevel() + 2));

        // Shrink the counter font when the number does not fit its box
        if (layout.width > areaTop.width * 0.425f) {
            fontScaleX = DrawUtils.getScaleX() * 0.8f;
            fontScaleY = DrawUtils.getZoomFactor() * 1.0f;
            GameAssets.boldFont.getData().setScale(fontScaleX, fontScaleY);
            layout.setText(GameAssets.boldFont, "W");
        }

        // This is the vertical centre of areaTop raised by half the last measured text height, so
        // a libGDX font drawn with its top at this y sits centred. The height comes from the level
        // number at normal scale, or from "W" once the font was shrunk.
        cameraShakeTime = areaTop.y + areaTop.height * 0.5f + layout.height * 0.5f;
        counterLeftX = areaTop.x + areaTop.width * 0.5f;
        counterRightX = areaTopRight.x + areaTopRight.width * 0.5f;



        GameAssets.boldFont.getData().setScale(1.85f * DrawUtils.getScaleX(), 1.85f);

        layout.setText(GameAssets.boldFont, LocalizedStrings.getText((int) vd));

        // Panel rows are laid out from the height of string 65. With a 40-unit line, countRevives
        // is 62 below panelTop and each row is 84 high.
        panelTop = areaTop.y - 300.0f;
        countRevives = panelTop - layout.height * 1.55f;
        panelRowHeight = layout.height * 2.1f;


        // uiMode 1 uses the smaller 1.1 factor instead of 1.3 before the bottom text is measured.
        if (GameState.uiMode != 1) {
            GameAssets.boldFont.getData().setScale(1.3f * DrawUtils.getScaleX(), 1.3f);
        } else {
            GameAssets.boldFont.getData().setScale(1.1f * DrawUtils.getScaleX(), 1.1f);
        }
        layout.setText(GameAssets.boldFont, LocalizedStrings.getText(5));

        bottomTextY = 960;
        bottomBannerY = 960 - layout.height - 40.0f;
        // Equals the measured text height plus 75, because bottomBannerY is 960 minus the height
        // minus 40. A 30-unit line gives bottomBannerY 890 and bottomBannerHeight 105.
        bottomBannerHeight = 960 - bottomBannerY + 35;
    }

    private void drawFrames(){

        // Pulsing offset applied to the ball button frame
        float offset = borderStyle.getValue();
        // Doubling the offset grows the rectangle by offset on every side, so the pulsing frame
        // stays centred. An offset of 5 moves x and y back by 5 and adds 10 to width and height.
        float grow = offset * 2.0f;
        SpriteBatch spriteBatch = GameContext.spriteBatch;
        // SpriteBatch keeps this tint for every later draw until setColor is called again, so the
        // glow sheets below all use 40% black.
        spriteBatch.setColor(0.0f, 0.0f, 0.0f, 0.4f);

        SpriteBatch spriteBatch2 = GameContext.spriteBatch;
        Texture particle01Texture = GameAssets.particle01Texture;
        Rectangle rectangle = areaLeftButton;
        // Glow sheets extend 45 units past each button edge. They are drawn first so the filled
        // and outlined circles land on top of them.
        spriteBatch2.draw(particle01Texture, rectangle.x - 45.0f, rectangle.y - 45.0f, rectangle.width + 90.0f,
                rectangle.height + 90.0f);
        SpriteBatch spriteBatch3 = GameContext.spriteBatch;
        Texture particle01Texture2 = GameAssets.particle01Texture;
        Rectangle rectangle2 = areaSmallRight;
        spriteBatch3.draw(particle01Texture2, rectangle2.x - 45.0f, rectangle2.y - 45.0f,
                rectangle2.width + 90.0f, rectangle2.height + 90.0f);
        SpriteBatch spriteBatch4 = GameContext.spriteBatch;
        Texture particle01Texture3 = GameAssets.particle01Texture;
        Rectangle rectangle3 = areaSmallLeft;
        spriteBatch4.draw(particle01Texture3, rectangle3.x - 45.0f, rectangle3.y - 45.0f,
                rectangle3.width + 90.0f, rectangle3.height + 90.0f);

            // The ball button fill and its outline are both gated on the same display height test,
            // so they appear or vanish together.
            if (GameContext.displayInfo.getHeight() != 1920) {
                SpriteBatch spriteBatch5 = GameContext.spriteBatch;
                Texture particle01Texture4 = GameAssets.particle01Texture;
                Rectangle rectangle4 = areaBall;
            spriteBatch5.draw(particle01Texture4, (rectangle4.x - 60.0f) - offset,
                    (rectangle4.y - 60.0f) - offset, (rectangle4.width + 120.0f) + grow,
                    (rectangle4.height + 120.0f) + grow);
            GameContext.spriteBatch.setColor(0.0f, 0.45f, 0.0f, 0.85f);
            SpriteBatch spriteBatch6 = GameContext.spriteBatch;
            TextureAtlas.AtlasRegion atlasRegion = GameAssets.whiteCircleFilledRegion;
            Rectangle rectangle5 = areaBall;
            spriteBatch6.draw(atlasRegion, (rectangle5.x - 1.0f) - offset, (rectangle5.y - 1.0f) - offset,
                    (rectangle5.width + 2.0f) + grow, (rectangle5.height + 2.0f) + grow);
        }

        // Fill circles sit 1 unit outside each outline on all sides. Icons sit 20 units inside,
        // hence the -40 on width and height.
        GameContext.spriteBatch.setColor(0.0f, 0.25f, 0.0f, 0.85f);

        SpriteBatch spriteBatch7 = GameContext.spriteBatch;
        TextureAtlas.AtlasRegion atlasRegion2 = GameAssets.whiteCircleFilledRegion;
        Rectangle rectangle6 = areaLeftButton;
        spriteBatch7.draw(atlasRegion2, rectangle6.x - 1.0f, rectangle6.y - 1.0f, rectangle6.width + 2.0f,
                rectangle6.height + 2.0f);
        SpriteBatch spriteBatch8 = GameContext.spriteBatch;
        TextureAtlas.AtlasRegion atlasRegion3 = GameAssets.whiteCircleFilledRegion;
        Rectangle rectangle7 = areaSmallRight;
        spriteBatch8.draw(atlasRegion3, rectangle7.x - 1.0f, rectangle7.y - 1.0f, rectangle7.width + 2.0f,
                rectangle7.height + 2.0f);
        SpriteBatch spriteBatch9 = GameContext.spriteBatch;
        TextureAtlas.AtlasRegion atlasRegion4 = GameAssets.whiteCircleFilledRegion;
        Rectangle rectangle8 = areaSmallLeft;
        spriteBatch9.draw(atlasRegion4, rectangle8.x - 1.0f, rectangle8.y - 1.0f, rectangle8.width + 2.0f,
                rectangle8.height + 2.0f);
        if (adVisible) {
            SpriteBatch spriteBatch10 = GameContext.spriteBatch;
            TextureAtlas.AtlasRegion atlasRegion5 = GameAssets.whiteCircleFilledRegion;
            Rectangle rectangle9 = areaRowA;
            spriteBatch10.draw(atlasRegion5, rectangle9.x - 1.0f, rectangle9.y - 1.0f,
                    rectangle9.width + 2.0f, rectangle9.height + 2.0f);
            SpriteBatch spriteBatch11 = GameContext.spriteBatch;
            TextureAtlas.AtlasRegion atlasRegion6 = GameAssets.whiteCircleFilledRegion;
            Rectangle rectangle10 = areaRowC;
            spriteBatch11.draw(atlasRegion6, rectangle10.x - 1.0f, rectangle10.y - 1.0f,
                    rectangle10.width + 2.0f, rectangle10.height + 2.0f);
            SpriteBatch spriteBatch12 = GameContext.spriteBatch;
            TextureAtlas.AtlasRegion atlasRegion7 = GameAssets.whiteCircleFilledRegion;
            Rectangle rectangle11 = areaRowB;
            spriteBatch12.draw(atlasRegion7, rectangle11.x - 1.0f, rectangle11.y - 1.0f,
                    rectangle11.width + 2.0f, rectangle11.height + 2.0f);
        }
        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            if (GameContext.displayInfo.getHeight() != 1920) {
                SpriteBatch spriteBatch13 = GameContext.spriteBatch;
                TextureAtlas.AtlasRegion atlasRegion8 = GameAssets.whiteCircleOutlinedRegion;
                Rectangle rectangle12 = areaBall;
            spriteBatch13.draw(atlasRegion8, rectangle12.x - offset, rectangle12.y - offset,
                    rectangle12.width + grow, rectangle12.height + grow);
            SpriteBatch spriteBatch14 = GameContext.spriteBatch;
            TextureAtlas.AtlasRegion atlasRegion9 = GameAssets.noAdsRegion;
            Rectangle rectangle13 = areaBall;
            spriteBatch14.draw(atlasRegion9, (rectangle13.x + 20.0f) - offset,
                    (rectangle13.y + 20.0f) - offset, (rectangle13.width - 40.0f) + grow,
                    (rectangle13.height - 40.0f) + grow);
        }
        // This 80% white tint also applies to the restore icon and its outline. The sound and
        // vibration branches replace it with full white or dimmed grey, and that tint carries over
        // to the outline drawn after each of them.
        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 0.8f);
        SpriteBatch spriteBatch15 = GameContext.spriteBatch;
        TextureAtlas.AtlasRegion atlasRegion10 = GameAssets.whiteCircleOutlinedRegion;
        Rectangle rectangle14 = areaLeftButton;
        spriteBatch15.draw(atlasRegion10, rectangle14.x, rectangle14.y, rectangle14.width,
                rectangle14.height);
        SpriteBatch spriteBatch16 = GameContext.spriteBatch;
        TextureAtlas.AtlasRegion atlasRegion11 = GameAssets.settingsRegion;
        Rectangle rectangle15 = areaLeftButton;
        spriteBatch16.draw(atlasRegion11, rectangle15.x + 20.0f, rectangle15.y + 20.0f,
                rectangle15.width - 40.0f, rectangle15.height - 40.0f);
        SpriteBatch spriteBatch17 = GameContext.spriteBatch;
        TextureAtlas.AtlasRegion atlasRegion12 = GameAssets.whiteCircleOutlinedRegion;
        Rectangle rectangle16 = areaSmallRight;
        spriteBatch17.draw(atlasRegion12, rectangle16.x, rectangle16.y, rectangle16.width,
                rectangle16.height);
        SpriteBatch spriteBatch18 = GameContext.spriteBatch;
        TextureAtlas.AtlasRegion atlasRegion13 = GameAssets.aboutRegion;
        Rectangle rectangle17 = areaSmallRight;
        spriteBatch18.draw(atlasRegion13, rectangle17.x + 20.0f, rectangle17.y + 20.0f,
                rectangle17.width - 40.0f, rectangle17.height - 40.0f);
        SpriteBatch spriteBatch19 = GameContext.spriteBatch;
        TextureAtlas.AtlasRegion atlasRegion14 = GameAssets.whiteCircleOutlinedRegion;
        Rectangle rectangle18 = areaSmallLeft;
        spriteBatch19.draw(atlasRegion14, rectangle18.x, rectangle18.y, rectangle18.width,
                rectangle18.height);
        SpriteBatch spriteBatch20 = GameContext.spriteBatch;
        TextureAtlas.AtlasRegion atlasRegion15 = GameAssets.shareRegion;
        Rectangle rectangle19 = areaSmallLeft;
        spriteBatch20.draw(atlasRegion15, rectangle19.x + 20.0f, rectangle19.y + 20.0f,
                rectangle19.width - 40.0f, rectangle19.height - 40.0f);
            if (adVisible) {
                SpriteBatch spriteBatch21 = GameContext.spriteBatch;
                TextureAtlas.AtlasRegion atlasRegion16 = GameAssets.whiteCircleOutlinedRegion;
                Rectangle rectangle20 = areaRowA;
                spriteBatch21.draw(atlasRegion16, rectangle20.x, rectangle20.y, rectangle20.width,
                        rectangle20.height);
                SpriteBatch spriteBatch22 = GameContext.spriteBatch;
                TextureAtlas.AtlasRegion atlasRegion17 = GameAssets.restoreRegion;
                Rectangle rectangle21 = areaRowA;
                spriteBatch22.draw(atlasRegion17, rectangle21.x + 20.0f, rectangle21.y + 20.0f,
                        rectangle21.width - 40.0f, rectangle21.height - 40.0f);
                if (GameState.soundOn) {
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    SpriteBatch spriteBatch23 = GameContext.spriteBatch;
                    TextureAtlas.AtlasRegion atlasRegion18 = GameAssets.soundOnRegion;
                    Rectangle rectangle22 = areaRowB;
                    spriteBatch23.draw(atlasRegion18, rectangle22.x + 20.0f, rectangle22.y + 20.0f,
                            rectangle22.width - 40.0f, rectangle22.height - 40.0f);
                } else {
                    GameContext.spriteBatch.setColor(0.9f, 0.9f, 0.9f, 0.7f);
                    SpriteBatch spriteBatch24 = GameContext.spriteBatch;
                    TextureAtlas.AtlasRegion atlasRegion19 = GameAssets.soundOffRegion;
                    Rectangle rectangle23 = areaRowB;
                    spriteBatch24.draw(atlasRegion19, rectangle23.x + 20.0f, rectangle23.y + 20.0f,
                            rectangle23.width - 40.0f, rectangle23.height - 40.0f);
                }
                SpriteBatch spriteBatch25 = GameContext.spriteBatch;
                TextureAtlas.AtlasRegion atlasRegion20 = GameAssets.whiteCircleOutlinedRegion;
                Rectangle rectangle24 = areaRowB;
                spriteBatch25.draw(atlasRegion20, rectangle24.x, rectangle24.y, rectangle24.width,
                        rectangle24.height);
                if (GameState.vibroMode == 1) {
                    GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    SpriteBatch spriteBatch26 = GameContext.spriteBatch;
                    TextureAtlas.AtlasRegion atlasRegion21 = GameAssets.vibroOnRegion;
                    Rectangle rectangle25 = areaRowC;
                    spriteBatch26.draw(atlasRegion21, rectangle25.x + 20.0f, rectangle25.y + 20.0f,
                            rectangle25.width - 40.0f, rectangle25.height - 40.0f);
                } else {
                    GameContext.spriteBatch.setColor(0.9f, 0.9f, 0.9f, 0.7f);
                    SpriteBatch spriteBatch27 = GameContext.spriteBatch;
                    TextureAtlas.AtlasRegion atlasRegion22 = GameAssets.vibroOffRegion;
                    Rectangle rectangle26 = areaRowC;
                    spriteBatch27.draw(atlasRegion22, rectangle26.x + 20.0f, rectangle26.y + 20.0f,
                            rectangle26.width - 40.0f, rectangle26.height - 40.0f);
                }
                SpriteBatch spriteBatch28 = GameContext.spriteBatch;
                TextureAtlas.AtlasRegion atlasRegion23 = GameAssets.whiteCircleOutlinedRegion;
                Rectangle rectangle27 = areaRowC;
                spriteBatch28.draw(atlasRegion23, rectangle27.x, rectangle27.y, rectangle27.width,
                        rectangle27.height);
            }
    }

    private void drawParticles(){
        // Without a compiled shader nothing is packed and end is not called either.
        if (GameAssets.particleShader == null || !GameAssets.particleShader.isCompiled()) {
            return;
        }

        if (StairLevel.afterburnActive && ball != null && ball.shadowBody != null &&
                !ball.shadowBody.suppressInitialSpawn) {
            batch.setCamera(GameContext.perspectiveCamera);
            batch.startPack(4096, GameAssets.particle01Texture, GameAssets.particleShader);
            for (int i = 0; i < ball.shadowBody.capacity; i++) {
                ParticleEmitter.Particle particle = ball.shadowBody.particles[i];
                if (particle.life > 0.0f) {
                    batch.addPoint(particle.position, particle.color, particle.regionU, particle.regionV, particle.scale, particle.regionWidth, particle.rotation);
                    // Each trail point is 85% of the previous one in both size and alpha. Scale
                    // 1.0 with 3 trail points gives 0.85, 0.7225 and about 0.614. tmpColor is
                    // reset from the particle colour before each trail.
                    float size = ball.shadowBody.particles[i].scale;
                    tmpColor.set(ball.shadowBody.particles[i].color);
                    // Trail points shrink and fade by 15% each step
                    for (int j = 0; j < ball.shadowBody.particles[i].trailLength; j++) {
                        size *= 0.85f;
                        tmpColor.a *= 0.85f;
                        batch.addPoint(ball.shadowBody.particles[i].getTrailPoint(-j), tmpColor, ball.shadowBody.particles[i].regionU, ball.shadowBody.particles[i].regionV, size, ball.shadowBody.particles[i].regionWidth, ball.shadowBody.particles[i].rotation);
                    }
                }
            }
        }

        if (ball != null && ball.mainBody != null && !ball.mainBody.suppressInitialSpawn) {
            batch.setCamera(GameContext.perspectiveCamera);
            batch.startPack(4096, GameAssets.particle01Texture, GameAssets.particleShader);
            for (int i = 0; i < ball.mainBody.capacity; i++) {
                ParticleEmitter.Particle particle = ball.mainBody.particles[i];
                if (particle.life > 0.0f) {
                    batch.addPoint(particle.position, particle.color, particle.regionU, particle.regionV, particle.scale, particle.regionWidth, particle.rotation);
                    float size = ball.mainBody.particles[i].scale;
                    tmpColor.set(ball.mainBody.particles[i].color);
                    for (int j = 0; j < ball.mainBody.particles[i].trailLength; j++) {
                        size *= 0.85f;
                        tmpColor.a *= 0.85f;
                        batch.addPoint(ball.mainBody.particles[i].getTrailPoint(-j), tmpColor, ball.mainBody.particles[i].regionU, ball.mainBody.particles[i].regionV, size, ball.mainBody.particles[i].regionWidth, ball.mainBody.particles[i].rotation);
                    }
                }
            }
        }

        batch.setCamera(GameContext.perspectiveCamera);
        batch.startPack(4096, GameAssets.particle01Texture, GameAssets.particleShader);

        for (int i = StairLevel.preservedCount; i < StairLevel.objects.size(); i++) {
            // Every entry from preservedCount onward must be a SwingSegment; anything else fails
            // the cast with ClassCastException.
            SwingSegment segment = (SwingSegment) StairLevel.objects.get(i);
            ParticleEmitter glowEffect = segment.glowEffect;
            if (glowEffect != null && !glowEffect.suppressInitialSpawn) {
                for (int particleIdx = 0; particleIdx < segment.glowEffect.capacity; particleIdx++) {
                    ParticleEmitter.Particle particle = segment.glowEffect.particles[particleIdx];
                    if (particle.life > 0.0f) {
                        batch.addPoint(particle.position, particle.color, particle.regionU, particle.regionV, particle.scale, particle.regionWidth, particle.rotation);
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
            // Shadow particles are drawn without a trail.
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

        if (backgroundTexture != null) {
            batch.startPack(128, backgroundTexture, GameAssets.particleShader);

            float alphaFactor = 1.0f;
            // Background points are dimmed to 40% alpha only in phase 8. Phase 2 and all other
            // phases keep full alpha.
            if (phase != 2) {
                alphaFactor = phase == 8 ? 0.4f : 1.0f;
            }

            // gradientTheme is read without a null check, so it must be set whenever
            // backgroundTexture is non-null.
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

        // endParticles is dereferenced whenever phase is 8, so it must exist by then.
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

        // Called once for all packs started above, including when every particle source was
        // skipped.
        batch.end();

    }
}

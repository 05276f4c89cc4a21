/*
 * Loads the game's textures, atlas regions, nine-patches, fonts, particle shader, sounds and piece
 * model into static fields, and releases them again. load() calls dispose() first and then fills
 * each field from internal files, so it can run more than once. dispose() releases each resource
 * it handles and nulls that field, so a repeated call finds nulls and skips them. The play methods
 * read the loaded sounds and GameState.soundOn each time they are called. A flag set by
 * beginSoundSuppression() and cleared by endSoundSuppression() silences only some of them.
 * Textures, fonts and shaders need the libGDX graphics context, so load() and dispose() belong on
 * the render thread.
 */
package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;

/**
 * Has no instance members; all state is static and shared process-wide, so any caller sees what
 * the last load() or dispose() left behind.
 */
public final class GameAssets {
    /**
     * Atlas regions are views into the pages of textureAtlas. They stop being usable once the
     * atlas is disposed, which is why dispose() nulls them right after releasing it.
     */
    public static TextureAtlas.AtlasRegion loadingRingRegion;
    public static TextureAtlas.AtlasRegion whiteSquareRegion;
    public static TextureAtlas.AtlasRegion whiteCircleFilledRegion;
    public static TextureAtlas.AtlasRegion whiteCircleOutlinedRegion;
    public static TextureAtlas.AtlasRegion aboutRegion;
    public static TextureAtlas.AtlasRegion shareRegion;
    public static TextureAtlas.AtlasRegion restoreRegion;
    public static TextureAtlas.AtlasRegion noAdsRegion;
    public static TextureAtlas.AtlasRegion soundOnRegion;
    public static TextureAtlas.AtlasRegion soundOffRegion;
    public static TextureAtlas.AtlasRegion vibroOnRegion;
    public static TextureAtlas.AtlasRegion vibroOffRegion;
    public static TextureAtlas.AtlasRegion skinsRegion;
    public static TextureAtlas.AtlasRegion adsRewardedRegion;
    public static TextureAtlas.AtlasRegion warningIconRegion;
    public static TextureAtlas.AtlasRegion facebookRegion;
    public static TextureAtlas.AtlasRegion twitterRegion;
    public static TextureAtlas.AtlasRegion settingsRegion;
    public static TextureAtlas.AtlasRegion menuExitRegion;
    public static TextureAtlas.AtlasRegion back02Region;

    public static NinePatch whiteRoundedPatch;
    public static NinePatch whiteQuadPatch;
    public static NinePatch whiteFillRoundedPatch;
    public static NinePatch whiteFillRoundedBevelPatch;
    public static NinePatch whiteFillRoundedShadowPatch;

    public static BitmapFont boldFont;
    public static BitmapFont regularFont;

    public static TextureAtlas textureAtlas;

    public static Texture particle01Texture;
    public static Texture particle04Texture;
    public static Texture particle05Texture;
    public static Texture particle06Texture;
    public static Texture particle07Texture;
    public static Texture particle08Texture;
    public static Texture particle09Texture;
    public static Texture particle10Texture;
    public static Texture starsTexture;
    public static Texture game004IconTexture;
    public static Texture game007IconTexture;
    public static Texture game009IconTexture;
    public static Texture game011IconTexture;
    public static Texture warlockIconTexture;
    public static Texture levelBarBackTexture;
    public static Texture shadowQuadTexture;
    public static Texture giftBoxTexture;
    public static Texture coronaFlareTexture;
    public static Texture coinTexture;

    /**
     * Filled from the same atlas in load() as the regions above.
     */
    public static TextureAtlas.AtlasRegion lockedRegion;
    public static TextureAtlas.AtlasRegion checkOnRegion;
    public static TextureAtlas.AtlasRegion checkOffRegion;
    public static TextureAtlas.AtlasRegion energyRegion;

    /**
     * These two are created in load() only while GameState.getDaysCount() is below 2, so readers
     * must expect null.
     */
    public static Texture tappingFingerTexture;
    public static Texture tappingEffectTexture;
    public static Texture bangRingTexture;

    /**
     * Loaded last in load() and released first in dispose().
     */
    public static DriftingBody pieceModel;

    public static ShaderProgram particleShader;
    /**
     * load() never creates this buffer; dispose() still releases it and nulls the field when it is
     * set.
     */
    public static FrameBuffer frameBuffer;
    /**
     * Rebuilt on each load() with loaders registered for ShaderProgram and InstancedMesh;
     * dispose() clears it before disposing it.
     */
    public static AssetManager assetManager;
    public static boolean assetsLoaded;

    public static Sound tickSound;
    public static Sound dropSound;
    public static Sound flySound;
    public static Sound deadSound;
    public static Sound afterDeadSound;
    /**
     * Five separate Sound objects made from the same file, played in turn by playBlockBreak().
     */
    public static Sound[] blockBreakSounds;
    /**
     * Slot of blockBreakSounds that plays next, kept in 0..4 by the wrap in playBlockBreak() and
     * reset to 0 by load().
     */
    private static int blockBreakIndex;
    public static Sound magicSound;
    public static Sound dingSound;
    public static Sound fireSound;
    public static Sound coinsThrowSound;
    public static Sound whipSound;
    /**
     * When true, playDropScaled, playDropHigh, playDead and loopFly stay silent; the other play
     * methods ignore it.
     */
    private static boolean soundsSuppressed;

    /**
     * Builds every asset synchronously, in this order: atlas and its regions and patches,
     * standalone textures, fonts, shader, sounds, then the piece model.
     */
    public static void load() {
        // Releases whatever a previous load() created, so reloading does not leave the old GPU and
        // audio handles alive.
        dispose();

        assetManager = new AssetManager();
        // Both loaders resolve paths as internal files, the same as the direct loads below.
        assetManager.setLoader(ShaderProgram.class, new ShaderLoader(new InternalFileHandleResolver()));
        assetManager.setLoader(InstancedMesh.class, new MeshLoader(new InternalFileHandleResolver()));

        // The atlas owns its page textures; every region and patch below comes from it.
        textureAtlas = new TextureAtlas(Gdx.files.internal("textures/atlas.atlas"));

        // findRegion returns null when the atlas has no region of that name, so a missing name
        // surfaces later as a null field.
        whiteSquareRegion = textureAtlas.findRegion("white-squre");
        whiteCircleFilledRegion = textureAtlas.findRegion("white-circle-filled");
        whiteCircleOutlinedRegion = textureAtlas.findRegion("white-circle-outlined");

        aboutRegion = textureAtlas.findRegion("about-01");
        // On iOS the "share-01-ios" region is chosen instead of "share-01".
        if (!GameContext.isIos())
            shareRegion = textureAtlas.findRegion("share-01");
        else
            shareRegion = textureAtlas.findRegion("share-01-ios");

        textureAtlas.findRegion("leaders");
        textureAtlas.findRegion("moregames-01");
        restoreRegion = textureAtlas.findRegion("restore-04");
        noAdsRegion = textureAtlas.findRegion("no-ads-01");

        soundOnRegion = textureAtlas.findRegion("sound-on");
        soundOffRegion = textureAtlas.findRegion("sound-off");
        vibroOnRegion = textureAtlas.findRegion("vibro-on");
        vibroOffRegion = textureAtlas.findRegion("vibro-off");
        textureAtlas.findRegion("color-refresh");
        skinsRegion = textureAtlas.findRegion("skins-02");

        textureAtlas.findRegion("flash-01");
        adsRewardedRegion = textureAtlas.findRegion("ads-rewarded-01");
        textureAtlas.findRegion("ads-rewarded-02");

        warningIconRegion = textureAtlas.findRegion("warning-icon");
        loadingRingRegion = textureAtlas.findRegion("loading-ring-02");

        lockedRegion = textureAtlas.findRegion("locked-01");
        facebookRegion = textureAtlas.findRegion("facebook");
        twitterRegion = textureAtlas.findRegion("twitter");
        settingsRegion = textureAtlas.findRegion("settings");
        menuExitRegion = textureAtlas.findRegion("menu-exit");
        back02Region = textureAtlas.findRegion("back-02");

        checkOnRegion = textureAtlas.findRegion("check-on");
        checkOffRegion = textureAtlas.findRegion("check-off");

        energyRegion = textureAtlas.findRegion("energy");

        // Each patch is built from the split data stored with its atlas region.
        whiteRoundedPatch = textureAtlas.createPatch("white-rounded-1");
        whiteQuadPatch = textureAtlas.createPatch("white-quad");
        whiteFillRoundedPatch = textureAtlas.createPatch("white-fill-rounded");
        whiteFillRoundedBevelPatch = textureAtlas.createPatch("white-fill-rounded-bevel");
        whiteFillRoundedShadowPatch = textureAtlas.createPatch("white-fill-rounded-shadow");

        // Every standalone texture below is RGBA8888 with mipmaps generated at load; the font
        // pages further down turn mipmaps off.
        Pixmap.Format textureFormat = Pixmap.Format.RGBA8888;
        boolean mipMap = true;

        particle01Texture = new Texture(Gdx.files.internal("textures/particle-01.png"), textureFormat, mipMap);
        particle04Texture = new Texture(Gdx.files.internal("textures/particle-04.png"), textureFormat, mipMap);
        particle05Texture = new Texture(Gdx.files.internal("textures/particle-05.png"), textureFormat, mipMap);
        particle06Texture = new Texture(Gdx.files.internal("textures/particle-06.png"), textureFormat, mipMap);
        particle07Texture = new Texture(Gdx.files.internal("textures/particle-07.png"), textureFormat, mipMap);
        particle08Texture = new Texture(Gdx.files.internal("textures/particle-08.png"), textureFormat, mipMap);
        particle09Texture = new Texture(Gdx.files.internal("textures/particle-09.png"), textureFormat, mipMap);
        particle10Texture = new Texture(Gdx.files.internal("textures/particle-10.png"), textureFormat, mipMap);

        starsTexture = new Texture(Gdx.files.internal("textures/stars.png"), textureFormat, mipMap);

        game004IconTexture = new Texture(Gdx.files.internal("textures/game004icon.png"), textureFormat, mipMap);
        game007IconTexture = new Texture(Gdx.files.internal("textures/game007icon.png"), textureFormat, mipMap);
        game009IconTexture = new Texture(Gdx.files.internal("textures/game009icon.png"), textureFormat, mipMap);
        game011IconTexture = new Texture(Gdx.files.internal("textures/game011icon.png"), textureFormat, mipMap);
        warlockIconTexture = new Texture(Gdx.files.internal("textures/warlock-icon.png"), textureFormat, mipMap);
        levelBarBackTexture = new Texture(Gdx.files.internal("textures/level-bar-back.png"), textureFormat, mipMap);

        shadowQuadTexture = new Texture(Gdx.files.internal("textures/shadow-quad.png"), textureFormat, mipMap);

        giftBoxTexture = new Texture(Gdx.files.internal("textures/gift-box.png"), textureFormat, mipMap);
        coronaFlareTexture = new Texture(Gdx.files.internal("textures/corona-flare-small-001.png"), textureFormat, mipMap);
        coinTexture = new Texture(Gdx.files.internal("textures/coin-002.png"), textureFormat, mipMap);
        bangRingTexture = new Texture(Gdx.files.internal("textures/bang-ring.png"), textureFormat, mipMap);

        // With a days count of 0 or 1 both tapping textures load. From 2 on they stay null,
        // because the dispose() at the top of load() has already cleared any older ones.
        if (GameState.getDaysCount() < 2) {
            tappingFingerTexture = new Texture(Gdx.files.internal("textures/tapping-finger-01.png"), textureFormat, mipMap);
            tappingEffectTexture = new Texture(Gdx.files.internal("textures/tapping-effect-01.png"), textureFormat, mipMap);
        }

        // Linear is used for both minification and magnification on every standalone texture.
        Texture.TextureFilter textureMinFilter = Texture.TextureFilter.Linear;
        Texture.TextureFilter textureMagFilter = Texture.TextureFilter.Linear;
        particle01Texture.setFilter(textureMinFilter, textureMagFilter);
        particle04Texture.setFilter(textureMinFilter, textureMagFilter);
        particle05Texture.setFilter(textureMinFilter, textureMagFilter);
        particle06Texture.setFilter(textureMinFilter, textureMagFilter);
        particle07Texture.setFilter(textureMinFilter, textureMagFilter);
        particle08Texture.setFilter(textureMinFilter, textureMagFilter);
        particle09Texture.setFilter(textureMinFilter, textureMagFilter);
        particle10Texture.setFilter(textureMinFilter, textureMagFilter);
        starsTexture.setFilter(textureMinFilter, textureMagFilter);
        game004IconTexture.setFilter(textureMinFilter, textureMagFilter);
        game007IconTexture.setFilter(textureMinFilter, textureMagFilter);
        game009IconTexture.setFilter(textureMinFilter, textureMagFilter);
        game011IconTexture.setFilter(textureMinFilter, textureMagFilter);
        warlockIconTexture.setFilter(textureMinFilter, textureMagFilter);

        levelBarBackTexture.setFilter(textureMinFilter, textureMagFilter);
        shadowQuadTexture.setFilter(textureMinFilter, textureMagFilter);

        giftBoxTexture.setFilter(textureMinFilter, textureMagFilter);
        coronaFlareTexture.setFilter(textureMinFilter, textureMagFilter);
        coinTexture.setFilter(textureMinFilter, textureMagFilter);
        bangRingTexture.setFilter(textureMinFilter, textureMagFilter);

        // These guards are required because of the days-count condition above; the other textures
        // are always created.
        if (tappingFingerTexture != null) tappingFingerTexture.setFilter(textureMinFilter, textureMagFilter);
        if (tappingEffectTexture != null) tappingEffectTexture.setFilter(textureMinFilter, textureMagFilter);

        // Only the eight particle textures and the stars texture are set to repeat; the rest keep
        // the Texture default wrap.
        Texture.TextureWrap textureWrapU = Texture.TextureWrap.Repeat;
        Texture.TextureWrap textureWrapV = Texture.TextureWrap.Repeat;
        particle01Texture.setWrap(textureWrapU, textureWrapV);
        particle04Texture.setWrap(textureWrapU, textureWrapV);
        particle05Texture.setWrap(textureWrapU, textureWrapV);
        particle06Texture.setWrap(textureWrapU, textureWrapV);
        particle07Texture.setWrap(textureWrapU, textureWrapV);
        particle08Texture.setWrap(textureWrapU, textureWrapV);
        particle09Texture.setWrap(textureWrapU, textureWrapV);
        particle10Texture.setWrap(textureWrapU, textureWrapV);
        starsTexture.setWrap(textureWrapU, textureWrapV);

        // Both pages of the bold font are loaded by hand, with mipmaps off and linear filtering.
        Texture boldFontTexture0 = new Texture(Gdx.files.internal("font/centyry-gothic-60b_0.png"), textureFormat, false);
        Texture boldFontTexture1 = new Texture(Gdx.files.internal("font/centyry-gothic-60b_1.png"), textureFormat, false);

        boldFontTexture0.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        boldFontTexture1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Region order must match the page ids in the .fnt file: page 0, then page 1.
        Array<TextureRegion> boldFontRegions = new Array<>();
        boldFontRegions.add(new TextureRegion(boldFontTexture0));
        boldFontRegions.add(new TextureRegion(boldFontTexture1));

        boldFont = new BitmapFont(new BitmapFont.BitmapFontData(Gdx.files.internal("font/centyry-gothic-60b.fnt"), false), boldFontRegions, false);
        // Built from supplied regions, the font would not own its two page textures; it does, so
        // dispose() releases them with it.
        boldFont.setOwnsTexture(true);
        // Built straight from its .fnt and single page file, this font creates its own page
        // texture. Filtering is therefore set through its region afterwards.
        regularFont = new BitmapFont(Gdx.files.internal("font/centyry-gothic-60.fnt"), Gdx.files.internal("font/centyry-gothic-60_0.png"), false);
        regularFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // The primary shader pair is tried first. If it does not compile, it is disposed and the
        // "nozr" pair replaces it, and the second result is kept whether it compiled or not.
        particleShader = new ShaderProgram(
                Gdx.files.internal("shaders/patricle-point-sprite-3d.vert").readString(),
                Gdx.files.internal("shaders/patricle-point-sprite-2d.frag").readString());

        // If the fallback pair also fails to compile, particleShader still holds the uncompiled
        // program.
        if (!particleShader.isCompiled()) {
            particleShader.getLog();
            particleShader.dispose();
            particleShader = new ShaderProgram(
                    Gdx.files.internal("shaders/patricle-point-sprite-3d-nozr.vert").readString(),
                    Gdx.files.internal("shaders/patricle-point-sprite-2d-nozr.frag").readString());
        }

        // Sounds load in full through Gdx.audio; each one needs dispose() to free it.
        tickSound = Gdx.audio.newSound(Gdx.files.internal("sounds/tick-02m.mp3"));
        dropSound = Gdx.audio.newSound(Gdx.files.internal("sounds/drop-006.mp3"));
        flySound = Gdx.audio.newSound(Gdx.files.internal("sounds/fly-001.wav"));
        deadSound = Gdx.audio.newSound(Gdx.files.internal("sounds/dead-001.mp3"));
        afterDeadSound = Gdx.audio.newSound(Gdx.files.internal("sounds/after-dead-001.mp3"));

        // Resetting the index restarts the rotation at slot 0 after each reload.
        blockBreakIndex = 0;
        blockBreakSounds = new Sound[5];
        blockBreakSounds[0] = Gdx.audio.newSound(Gdx.files.internal("sounds/block-break-001.mp3"));
        blockBreakSounds[1] = Gdx.audio.newSound(Gdx.files.internal("sounds/block-break-001.mp3"));
        blockBreakSounds[2] = Gdx.audio.newSound(Gdx.files.internal("sounds/block-break-001.mp3"));
        blockBreakSounds[3] = Gdx.audio.newSound(Gdx.files.internal("sounds/block-break-001.mp3"));
        blockBreakSounds[4] = Gdx.audio.newSound(Gdx.files.internal("sounds/block-break-001.mp3"));

        magicSound = Gdx.audio.newSound(Gdx.files.internal("sounds/magic-02.mp3"));
        dingSound = Gdx.audio.newSound(Gdx.files.internal("sounds/ding-01.mp3"));
        fireSound = Gdx.audio.newSound(Gdx.files.internal("sounds/fire-48.mp3"));

        coinsThrowSound = Gdx.audio.newSound(Gdx.files.internal("sounds/coins-throw-01.mp3"));
        whipSound = Gdx.audio.newSound(Gdx.files.internal("sounds/whip-01.mp3"));

        // The piece model is read from its object file after every other asset is ready.
        pieceModel = new DriftingBody();
        pieceModel.load("objects/piece-001.object");
    }

    /**
     * Plays the tick at full volume and default pitch when sound is on; the suppression flag does
     * not apply.
     */
    public static void playTick() {
        if (GameState.soundOn)
            if (tickSound != null)
                tickSound.play(1f);
    }

    /**
     * Releases everything, in the order model, asset manager, atlas, textures, fonts, shader,
     * sounds, frame buffer. Each step checks for null and then nulls the field, so calling this
     * before any load() or twice in a row is harmless.
     */
    public static void dispose() {
        // A local copy is taken, then the field is nulled only after the model has been disposed.
        DriftingBody model = pieceModel;
        if (model != null) {
            model.dispose();
            pieceModel = null;
        }
        if (assetManager != null) {
            // clear() unloads everything the manager loaded before the manager itself is disposed.
            assetManager.clear();
            assetManager.dispose();
            assetManager = null;
        }
        if (textureAtlas != null) {
            textureAtlas.dispose();
            textureAtlas = null;
        }

        // These regions pointed into the atlas disposed just above, so they are dropped along with
        // it.
        whiteSquareRegion = null;
        whiteCircleFilledRegion = null;
        whiteCircleOutlinedRegion = null;
        aboutRegion = null;
        shareRegion = null;
        restoreRegion = null;
        noAdsRegion = null;
        soundOnRegion = null;
        soundOffRegion = null;
        vibroOnRegion = null;
        vibroOffRegion = null;
        skinsRegion = null;
        adsRewardedRegion = null;
        warningIconRegion = null;
        loadingRingRegion = null;
        lockedRegion = null;
        facebookRegion = null;
        twitterRegion = null;
        settingsRegion = null;
        menuExitRegion = null;
        back02Region = null;
        whiteRoundedPatch = null;
        whiteQuadPatch = null;

        // The same dispose-then-null pattern repeats for each texture. The tapping textures are
        // the ones that may legitimately be null here.
        if (particle01Texture != null) {
            particle01Texture.dispose();
            particle01Texture = null;
        }
        if (particle04Texture != null) {
            particle04Texture.dispose();
            particle04Texture = null;
        }
        if (particle05Texture != null) {
            particle05Texture.dispose();
            particle05Texture = null;
        }
        if (particle06Texture != null) {
            particle06Texture.dispose();
            particle06Texture = null;
        }
        if (particle07Texture != null) {
            particle07Texture.dispose();
            particle07Texture = null;
        }
        if (particle08Texture != null) {
            particle08Texture.dispose();
            particle08Texture = null;
        }
        if (particle09Texture != null) {
            particle09Texture.dispose();
            particle09Texture = null;
        }
        if (particle10Texture != null) {
            particle10Texture.dispose();
            particle10Texture = null;
        }
        if (starsTexture != null) {
            starsTexture.dispose();
            starsTexture = null;
        }
        if (game004IconTexture != null) {
            game004IconTexture.dispose();
            game004IconTexture = null;
        }
        if (game007IconTexture != null) {
            game007IconTexture.dispose();
            game007IconTexture = null;
        }
        if (game009IconTexture != null) {
            game009IconTexture.dispose();
            game009IconTexture = null;
        }
        if (game011IconTexture != null) {
            game011IconTexture.dispose();
            game011IconTexture = null;
        }
        if (warlockIconTexture != null) {
            warlockIconTexture.dispose();
            warlockIconTexture = null;
        }
        if (levelBarBackTexture != null) {
            levelBarBackTexture.dispose();
            levelBarBackTexture = null;
        }
        if (shadowQuadTexture != null) {
            shadowQuadTexture.dispose();
            shadowQuadTexture = null;
        }
        if (giftBoxTexture != null) {
            giftBoxTexture.dispose();
            giftBoxTexture = null;
        }
        if (coronaFlareTexture != null) {
            coronaFlareTexture.dispose();
            coronaFlareTexture = null;
        }
        if (coinTexture != null) {
            coinTexture.dispose();
            coinTexture = null;
        }
        if (bangRingTexture != null) {
            bangRingTexture.dispose();
            bangRingTexture = null;
        }
        if (tappingFingerTexture != null) {
            tappingFingerTexture.dispose();
            tappingFingerTexture = null;
        }
        if (tappingEffectTexture != null) {
            tappingEffectTexture.dispose();
            tappingEffectTexture = null;
        }

        // Releasing boldFont also frees its two page textures, because it was set to own them.
        if (boldFont != null) {
            boldFont.dispose();
            boldFont = null;
        }
        if (regularFont != null) {
            regularFont.dispose();
            regularFont = null;
        }
        if (particleShader != null) {
            particleShader.dispose();
            particleShader = null;
        }

        if (tickSound != null) {
            tickSound.dispose();
            tickSound = null;
        }
        if (dropSound != null) {
            dropSound.dispose();
            dropSound = null;
        }
        if (flySound != null) {
            flySound.dispose();
            flySound = null;
        }
        if (deadSound != null) {
            deadSound.dispose();
            deadSound = null;
        }
        if (afterDeadSound != null) {
            afterDeadSound.dispose();
            afterDeadSound = null;
        }
        // Each of the five slots is released on its own, and then the array itself is dropped.
        if (blockBreakSounds != null) {
            int count = blockBreakSounds.length;
            for (int i = 0; i < count; i++) {
                Sound sound = blockBreakSounds[i];
                if (sound != null) {
                    sound.dispose();
                    blockBreakSounds[i] = null;
                }
            }
            blockBreakSounds = null;
        }
        if (magicSound != null) {
            magicSound.dispose();
            magicSound = null;
        }
        if (dingSound != null) {
            dingSound.dispose();
            dingSound = null;
        }
        if (fireSound != null) {
            fireSound.dispose();
            fireSound = null;
        }
        if (coinsThrowSound != null) {
            coinsThrowSound.dispose();
            coinsThrowSound = null;
        }
        if (whipSound != null) {
            whipSound.dispose();
            whipSound = null;
        }
        // The frame buffer is released here even though load() never creates it.
        if (frameBuffer != null) {
            frameBuffer.dispose();
            frameBuffer = null;
        }
    }

    /**
     * Plays the next block-break instance in rotation, with pitch rising with comboSteps. load()
     * must have run: after dispose() the array is null and indexing it throws while sound is on.
     */
    public static void playBlockBreak(int comboSteps) {
        if (GameState.soundOn)
            if (blockBreakSounds[blockBreakIndex] != null) {
                // Pitch grows 0.08 per combo step from 0.5. For example, comboSteps 1 gives 0.5, 6
                // gives 0.9, 32 gives 2.98, and 33 would give 3.06, so it is capped to 3.
                float sp = 0.5f + 0.08f * (comboSteps - 1);
                if (sp > 3f) sp = 3f;
                long id = blockBreakSounds[blockBreakIndex].play(0.4f, sp, 0);
                // Sound.play returns -1 when it could not start. In that case the same instance is
                // tried again at pitch 2.
                if (id == -1)
                    blockBreakSounds[blockBreakIndex].play(0.4f, 2f, 0);
                // The slot advances only when a sound was attempted, so with sound off or an empty
                // slot the rotation stays put.
                if (++blockBreakIndex >= blockBreakSounds.length) blockBreakIndex = 0;
            }
    }

    /**
     * Plays the drop at full volume and half pitch; the suppression flag is not checked.
     */
    public static void playDrop() {
        if (GameState.soundOn)
            if (dropSound != null)
                dropSound.play(1f, 0.5f, 0);
    }

    /**
     * Plays the dead sound at pitch 0.4, then the coins-throw sound at normal pitch. Each is
     * checked for null separately, and neither looks at the suppression flag.
     */
    public static void playDeath() {
        if (GameState.soundOn)
            if (deadSound != null)
                deadSound.play(1f, 0.4f, 0);
        if (GameState.soundOn)
            if (coinsThrowSound != null)
                coinsThrowSound.play(1f, 1f, 0);
    }

    /**
     * Volume is scaled by the caller, with a lower base on iOS. For example, a scale of 0.8 gives
     * 0.4 elsewhere and 0.28 on iOS, both at pitch 1.25.
     */
    public static void playDropScaled(float scale) {
        if (GameState.soundOn && !soundsSuppressed)
            if (dropSound != null) {
                if (!GameContext.isIos())
                    dropSound.play(0.5f * scale, 1.25f, 0);
                else
                    dropSound.play(0.35f * scale, 1.25f, 0);
            }
    }

    /**
     * Same drop sound at double pitch and a fixed volume, with 0.55 elsewhere and 0.4 on iOS.
     */
    public static void playDropHigh() {
        if (GameState.soundOn && !soundsSuppressed)
            if (dropSound != null) {
                if (!GameContext.isIos())
                    dropSound.play(0.55f, 2f, 0);
                else
                    dropSound.play(0.4f, 2f, 0);
            }
    }

    /**
     * Plays the dead sound at volume 0.85 and pitch 1.35, and stays silent while sounds are
     * suppressed.
     */
    public static void playDead() {
        if (GameState.soundOn && !soundsSuppressed)
            if (dropSound != null)
                deadSound.play(0.85f, 1.35f, 0);
    }

    /**
     * Sound.loop starts another looping instance on each call, at volume 0.05 and pitch 1.5; the
     * returned instance id is not kept here.
     */
    public static void loopFly() {
        if (GameState.soundOn && !soundsSuppressed)
            if (flySound != null)
                flySound.loop(0.05f, 1.5f, 0);
    }

    /**
     * Turns suppression on and returns the previous state, so a caller can tell whether it was
     * already suppressed.
     */
    public static boolean beginSoundSuppression() {
        boolean prev = soundsSuppressed;
        soundsSuppressed = true;
        return prev;
    }

    /**
     * Clears the flag unconditionally, whatever beginSoundSuppression() returned. A caller that
     * found suppression already on must therefore decide for itself whether to call this.
     */
    public static void endSoundSuppression() {
        soundsSuppressed = false;
    }

}

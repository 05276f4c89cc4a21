/*
 * Robolectric tests that start libGDX's Android backend through GameHost with an empty
 * application, then load the game's real files and check what comes back. The first test runs
 * GameAssets.load() and builds the list of entity files: sixteen stair variants, the finish, the
 * box, the afterburn and every skin. GameBase.load queues each one, GameAssets.assetManager is
 * drained once, and only then is each EntityMesh initialized and checked. The second test drives
 * PointSpriteBatch for three frames with two shaders on one texture, then reads its private packs
 * array to see whether packs are reused or added again.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.text.PointSpriteBatch;

/**
 * Every asset the game names loads through the game's own loaders: GameAssets.load(), and each
 * entity file StairLevel and GameState name read by GameBase.load, with the meshes and shaders it
 * queues finished by GameAssets.assetManager (ModelLoader, ShaderLoader) and bound by
 * EntityMesh.initialize; and PointSpriteBatch keeps one particle pack per texture and shader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGLES20Driver.class)
public class AssetsLoadTest {
    /**
     * libGDX's Android backend (files, audio, GL) with no game on it, on GL ES 3 so that parts
     * with a shader_300 take it, as on most phones.
     */
    public static class Backend extends AndroidApplication {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
            config.useGL30 = true;
            // The empty ApplicationAdapter gives libGDX its files, audio and GL without starting
            // the game, so the test itself decides what gets loaded.
            initialize(new ApplicationAdapter() {}, config);
        }
    }

    @Test
    public void everyAssetTheGameNamesLoads() {
        // The backend is launched first because the loads below read through Gdx.files and compile
        // shaders on the GL context it sets up.
        GameHost.launch(Backend.class);
        GameAssets.load();
        assertNotNull(GameAssets.energyRegion);
        assertNotNull(GameAssets.whiteFillRoundedShadowPatch);
        // A font's regions are its texture pages, so the bold font must span exactly two.
        assertEquals(2, GameAssets.boldFont.getRegions().size);
        assertTrue(GameAssets.particleShader.isCompiled());
        assertNotNull(GameAssets.whipSound);

        List<String> paths = new ArrayList<>();
        // For example, style 3 and variant 2 format to objects/stair-03-002.object; the two loops
        // give 16 paths.
        for (int style = 1; style <= 8; style++)
            for (int variant = 1; variant <= 2; variant++)
                paths.add(String.format("objects/stair-%02d-%03d.object", style, variant));
        paths.add("objects/stair-finish.object");
        paths.add("objects/box-001.object");
        paths.add("objects/player-afterburn.object");
        for (int skin = 0; skin < GameState.skinCount; skin++)
            paths.add(GameState.getSkinPath(skin));
        List<GameBase> models = new ArrayList<>();
        // The shared piece model from GameAssets.load() is checked together with the files loaded
        // here.
        models.add(GameAssets.pieceModel);
        for (String path : paths) {
            GameBase model = new GameBase();
            model.load(path);
            models.add(model);
        }
        // A single blocking finishLoading runs every queued mesh and shader, so initialize() below
        // only runs once all of them are in place.
        GameAssets.assetManager.finishLoading();
        for (GameBase model : models)
            for (EntityMesh part : model.meshes) {
                part.initialize();
                // The part's model path is the assertion message, so a failure names the file
                // whose mesh came out empty.
                assertTrue(part.modelPath, part.mesh.getNumVertices() > 0);
                assertTrue(part.shaderPath, part.shader.isCompiled());
            }

        // a part whose entity sets use_color above 1 gets one packed colour float per vertex
        MeshLoader.LoadParams coloured = new MeshLoader.LoadParams();
        coloured.useColor = 4;
        // loadObj is called directly on piece.obj with these params, outside the asset manager.
        InstancedMesh mesh = ModelLoader.loadObj(Gdx.files.internal("models/piece.obj").read(), coloured);
        // position, normal and the packed colour
        assertEquals(3 + 3 + 1, mesh.getVertexSize() / 4);
        assertTrue(mesh.getNumVertices() > 0);
    }

    @Test
    public void particlePacksAreFoundAgainFrameAfterFrame() {
        GameHost.launch(Backend.class);
        PointSpriteBatch batch = new PointSpriteBatch(new PerspectiveCamera(55f, 1080f, 1920f));
        // Both packs share this one texture, so only the shader tells them apart.
        Texture texture = new Texture(1, 1, Pixmap.Format.RGBA8888);
        String vert = Gdx.files.internal("shaders/patricle-point-sprite-3d.vert").readString();
        String frag = Gdx.files.internal("shaders/patricle-point-sprite-2d.frag").readString();
        // The two programs come from the same sources but are distinct objects, so each needs its
        // own pack.
        ShaderProgram first = new ShaderProgram(vert, frag), second = new ShaderProgram(vert, frag);
        // Each frame starts two packs, so a list that grew every frame would hold 6 after three
        // frames instead of 2.
        for (int frame = 0; frame < 3; frame++) {
            batch.startPack(16, texture, first);
            batch.addPoint(new Vector3(), Color.WHITE, 0f, 0f, 1f, 1f, 0f);
            batch.startPack(16, texture, second);
            batch.addPoint(new Vector3(), Color.WHITE, 0f, 0f, 1f, 1f, 0f);
            batch.end();
        }
        // one pack per texture and shader, however many frames
        assertEquals(2, ((Array<?>) ScreenRig.read(PointSpriteBatch.class, batch, "packs")).size);
    }
}

/*
 * Draws one skin's ball model into a sub-rectangle of the window as a small turning 3D view. The
 * owner sets the slot and skin, calls select and activate, advances time with update and then
 * calls render. render loads the model on first use, aims a private camera at it and draws it
 * through a renderer shared by all previews.
 */
package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Rectangle;

/**
 * Skin preview of one slot of the skins shop (GameScreen state 11): the ball model of one skin,
 * drawn in 3D into the slot's own viewport after the shop's sprite batch has ended. An activated
 * preview makes one turn and is then finished; the selected one (the equipped skin when the
 * screen is built) keeps turning until it is deactivated.
 */
final class SkinPreview {
    /**
     * Seconds of one turn.
     */
    private static final float TURN_TIME = 1.2f;
    /**
     * One renderer for every preview; each render queues only its own model.
     */
    private static BoardRenderer renderer;

    private final Rectangle bounds = new Rectangle();
    /**
     * The field of view is 35 degrees; the 1 x 1 viewport size is overwritten with the slot's
     * pixel size on every render.
     */
    private final PerspectiveCamera camera = new PerspectiveCamera(35.0f, 1.0f, 1.0f);
    private int skin = -1;
    private String path;
    private GameBase model;
    private boolean selected;
    private boolean running;
    private boolean finished;
    /**
     * Seconds into the current turn, kept below TURN_TIME; render turns the model by 360 degrees
     * times time / TURN_TIME.
     */
    private float time;

    /**
     * The slot in the 1200 x 1920 layout, y up from the bottom.
     */
    void setBounds(float x, float y, float width, float height) {
        bounds.set(x, y, width, height);
    }

    /**
     * The model is loaded on the first render, so a preview that is never drawn loads nothing.
     */
    void setSkin(int skin, String path) {
        this.skin = skin;
        this.path = path;
        model = null;
    }

    void select() {
        selected = true;
    }

    /**
     * Starts a turn from the rest pose.
     */
    void activate() {
        running = true;
        finished = false;
        time = 0.0f;
    }

    /**
     * Back to the rest pose, no longer selected.
     */
    void deactivate() {
        selected = false;
        running = false;
        finished = false;
        time = 0.0f;
    }

    void update(float delta) {
        if (running) {
            time += delta;
            if (time >= TURN_TIME) {
                // With time 1.1 and delta 0.2, a selected preview carries the 0.1 left over into
                // the next turn, while any other stops at the rest pose and reports finished.
                if (selected) {
                    time -= TURN_TIME;
                } else {
                    time = 0.0f;
                    running = false;
                    finished = true;
                }
            }
        }
    }

    boolean isFinished() {
        return finished;
    }

    /**
     * Sets the viewport to the slot; the caller sets the full-window viewport again afterwards.
     * The scene camera is swapped for the preview camera while the model is transformed and
     * drawn, since GameBase and EntityMesh measure against GameContext.perspectiveCamera.
     */
    void render(float delta) {
        if (path == null) {
            return;
        }
        if (model == null) {
            model = new GameBase();
            model.load(path);
            // finishLoading blocks until all queued assets are loaded, so the first render of a
            // preview can stall that frame.
            GameAssets.assetManager.finishLoading();
            model.index = skin;
            model.computeBounds();
        }
        if (renderer == null) {
            renderer = new BoardRenderer();
        }
        // Layout units become pixels per axis: on a 1080 x 1920 screen sx is 0.9, so a slot at x
        // 100 with width 300 gets a viewport at x 90, 270 pixels wide.
        float sx = GameContext.screenWidthPx / 1200.0f;
        float sy = GameContext.screenHeightPx / 1920.0f;
        int width = (int) (bounds.width * sx);
        int height = (int) (bounds.height * sy);
        Gdx.gl.glViewport((int) (bounds.x * sx), (int) (bounds.y * sy), width, height);

        // A non-positive radius falls back to 0.5. A radius of 0.5 puts the camera 1.75 back, at
        // height 0.6125, with the far plane at 7.
        float distance = (model.radius > 0.0f ? model.radius : 0.5f) * 3.5f;
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.near = 0.1f;
        camera.far = distance * 4.0f;
        camera.position.set(0.0f, distance * 0.35f, distance);
        camera.lookAt(0.0f, 0.0f, 0.0f);
        camera.up.set(0.0f, 1.0f, 0.0f);
        camera.update();

        PerspectiveCamera sceneCamera = GameContext.perspectiveCamera;
        GameContext.perspectiveCamera = camera;
        model.setPosition(0.0f, 0.0f, 0.0f);
        model.snapshot(delta);
        // The transform is rebuilt from identity every frame, so the turn depends only on time: at
        // time 0.6 the model is turned 180 degrees.
        model.transform.idt();
        model.transform.rotate(0.0f, 1.0f, 0.0f, 360.0f * time / TURN_TIME);
        model.transform.scale(model.scale.x, model.scale.y, model.scale.z);
        model.updateTransforms(delta);
        for (EntityMesh mesh : model.meshes) {
            if (mesh != null && mesh.visible) {
                mesh.updateLightVectors(camera);
                model.pendingDraw = true;
            }
        }
        // Clearing the shared renderer's queue keeps models queued by a previous preview from
        // being drawn in this slot.
        renderer.resetNodes();
        model.submit(delta, renderer);
        // Opaque pass with depth test and back-face culling, as the game scene draws the ball.
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_CULL_FACE);
        Gdx.gl.glCullFace(GL20.GL_BACK);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthFunc(GL20.GL_LESS);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glDisable(GL20.GL_BLEND);
        renderer.renderOpaque(camera);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // Blended parts are still tested against the opaque depth but do not write it, so they do
        // not hide each other.
        Gdx.gl.glDepthMask(false);
        renderer.renderBlended(camera);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDisable(GL20.GL_CULL_FACE);
        GameContext.perspectiveCamera = sceneCamera;
    }
}

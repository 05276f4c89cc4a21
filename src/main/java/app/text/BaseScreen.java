/*
 * Defines the per-frame and lifecycle hooks of a screen. Subclasses must supply update and render,
 * and may override the other event methods, whose empty bodies make each event optional.
 * prepareScreen is a helper that a subclass calls at the start of render.
 */
package app.text;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

/**
 * A screen that GameContext drives: update and render every frame, and the events of the
 * application and the ads. The events default to doing nothing.
 */
public abstract class BaseScreen {

    protected float fadeSpeed;
    protected float alphaFinal;

    /**
     * Advances the screen. Returning false lets GameContext limit the frame rate.
     */
    public abstract boolean update(float delta);

    /**
     * updated is false while the screen is drawn behind a screen that fades in over it.
     */
    public abstract void render(float delta, boolean updated);

    public void pause() {
    }

    public void resume() {
    }

    public void dispose() {
    }

    /**
     * Shown again after an ad or a system dialog covered it.
     */
    public void onShow() {
    }

    /**
     * Covered by an ad or a system dialog.
     */
    public void onHide() {
    }

    /**
     * True while the screen handles the Back key itself.
     */
    public boolean isReady() {
        // The default false leaves the Back key to whatever handles it outside the screen.
        return false;
    }

    public void onAdsRemoved() {
    }

    /**
     * The rewarded ad for a second chance was watched.
     */
    public void onSecondChance() {
    }

    /**
     * Clears the frame before the screen draws it.
     */
    protected void prepareScreen() {
        // Clears colour to opaque black and also clears depth, so nothing from the previous frame
        // remains.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
    }
}

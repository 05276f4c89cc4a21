/*
 * Intro splash screen driven as a state machine from update. State 1 fades the logo in during the
 * first second and the title during the second; state 2 pins both opaque; state 3 loads GameState
 * and GameAssets once; state 4 fades both out for a second and then switches to a new GameScreen,
 * entering state 5. A tap jumps ahead: before assets are loaded it forces state 2, and after
 * loading it switches screens at once. render draws both bands from one texture while the state is
 * between 1 and 4.
 */
package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import app.text.BaseScreen;

public final class IntroScreen extends BaseScreen {

    /**
     * When introMode is 1 the screen starts in state 1 with the logo opaque and stateTime at 3, so
     * the first update goes straight to state 2.
     */
    private int state = 0;
    private float stateTime;
    private float logoAlpha;
    private float titleAlpha;

    private boolean assetsLoaded;
    /**
     * Set by the first tap and never cleared, so every later update acts as if the screen were
     * tapped.
     */
    private boolean touched;

    private Texture introTexture = null;

    public IntroScreen() {
        this.fadeSpeed = 0.06f;

        this.alphaFinal = 1f;
        this.stateTime = 0f;

        this.logoAlpha = 0f;
        this.titleAlpha = 0f;

        if ( GameContext.introMode != 1 ) {
            this.state = 0;
        }
        else {
            this.state = 1;

            this.logoAlpha = 1f;
            this.stateTime = 3f;
        }

        this.introTexture = new Texture(
                Gdx.files.internal("textures/_warlock-game-intro.png"),
                Pixmap.Format.RGBA8888,
                false
        );
        this.introTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        this.assetsLoaded = false;
        this.touched = false;
    }

    @Override public void onHide() {
    }

    @Override public void onShow() {
    }

    public void resize() {
    }

    @Override public void pause() {
    }

    @Override public void resume() {
    }

    @Override public void dispose() {
        Gdx.app.log( "Game#10", "ScreenIntro.dispose" );

        this.state = 0;

        // The null check lets dispose run more than once without disposing the texture twice.
        if (this.introTexture != null) {
            this.introTexture.dispose();
            this.introTexture = null;
        }
    }

    @Override public boolean update(float delta) {
        GameContext.renderer.x = GameContext.renderer.y = 0f;

        this.stateTime += delta;

        // STATE 0: virgin state
        if (this.state == 0) {
            this.state = 1;
        }

        // STATE 1: fade
        else if (this.state == 1) {
            // Alpha rises by delta each update, so it takes about a second to reach 1; the clamp
            // then stops any overshoot.
            if ( this.stateTime <= 1f ) { // Fade-in logo
                if (this.logoAlpha < 1f)
                    this.logoAlpha += 1f * delta;

                if (this.logoAlpha > 1f)
                    this.logoAlpha = 1f;
            }
            else if ( this.stateTime > 1f && this.stateTime <= 2f ) { // Fade-in text
                if (this.titleAlpha < 1f)
                    this.titleAlpha += 1f * delta;

                if (this.titleAlpha > 1f)
                    this.titleAlpha = 1f;
            }
            else {
                this.state = 2; // switch to the next state
            }
        }

        // STATE 2: maintain
        else if (this.state == 2) {
            this.logoAlpha = 1f;
            this.titleAlpha = 1f;

            this.state = 3; // switch to the next state
        }

        // STATE 3: load assets
        else if (this.state == 3) {

            if (!this.assetsLoaded) {
                GameState.load();
                GameAssets.load();

                this.assetsLoaded = true;
            }

            this.state = 4;
            // stateTime is reset so the state-4 fade-out measures its own second.
            this.stateTime = 0f;
        }

        // STATE 4: fade
        else if (this.state == 4) {
            if ( this.stateTime < 1f ) { // Fade-out logo
                // 2/1.7 is about 1.18 per second, so both alphas reach 0 after about 0.85 s,
                // before state 4 ends at 1 s.
                this.logoAlpha -= 2f / 1.7f * delta;
                this.titleAlpha -= 2f / 1.7f * delta;

                if (this.logoAlpha < 0f)
                    this.logoAlpha = 0f;

                if (this.titleAlpha < 0f)
                    this.titleAlpha = 0f;
            }
            else {
                this.logoAlpha = 0f;
                this.stateTime = 0f;

                // State 5 marks the game screen as queued, so a tap in this frame queues no second one.
                this.state = 5;
                GameContext.setScreen( new GameScreen() );
            }
        }

        boolean justTouched = Gdx.input.justTouched();
        justTouched = justTouched || this.touched;

        // Before loading, a tap forces state 2 unless state 3 is next, so the following updates
        // still reach the load. After loading, a tap switches screens at once unless state 5 has
        // already done so.
        if (justTouched) {
            justTouched = true;

            this.touched = true;

            if (!this.assetsLoaded) {
                if (this.state != 3)
                    this.state = 2;
            }
            else if (this.state != 5) {
                this.state = 5;
                GameContext.setScreen( new GameScreen() );
            }
        }

        // True on every update from the first tap onward.
        return justTouched;
    }

    @Override public void render(float delta, boolean updated) {
        if (updated)
            this.prepareScreen();

        Gdx.gl.glViewport(0, 0, GameContext.screenWidthPx, GameContext.screenHeightPx);
        GameContext.orthoCamera.update();
        GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
        GameContext.spriteBatch.begin();

        GameContext.spriteBatch.enableBlending();

        // Nothing is drawn in state 0 or once state 5 has queued the game screen.
        if (this.state > 0 && this.state < 5) {
            // Logo
            GameContext.spriteBatch.setColor(1f, 1f, 1f, this.logoAlpha);
            // Logo and title are separate bands of the same texture, each drawn at its own alpha.
            DrawUtils.drawBand( introTexture, 960f, 248f, 0, 200 );

            // Text
            GameContext.spriteBatch.setColor(1f, 1f, 1f, this.titleAlpha);
            DrawUtils.drawBand( introTexture, 860f, 76f, 200, 64 );
        }

        GameContext.spriteBatch.end();
    }

    public void onLeave() {
    }

    @Override public boolean isReady() {
        return false;
    }

}

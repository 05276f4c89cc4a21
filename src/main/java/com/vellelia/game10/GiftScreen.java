/*
 * Runs a free-gift sequence as a state machine that render advances once per frame: the box drops
 * in, pauses, shakes and pulses until it bursts behind a white flash, which reveals a coin total
 * of 100. In state 5 the owner checks taps with isTapConfirm and handleTap; a hit on the lower
 * panel pays the total at once through scatterSlots, while a hit on the ad panel returns 1 and
 * leaves the owner to call startCount, which multiplies the total by what the moving slider
 * showed. States 6 and 7 count the total up and then drain it into the CoinCounterView while the
 * coin sprites fly to its icon, and state 8 shows the time until the next gift. attach must run
 * before reset, setColors before the first render, and reset before each showing. dispose releases
 * the ShapeRenderer the constructor creates.
 */
package com.vellelia.game10;

import app.text.HslColor;
import app.text.LocalizedStrings;
import math.MathUtil;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

/** Full-screen gift screen.
 *  Contains a gift-box that drops, opens, reveals a coin total, plus ad-reward buttons. */
public final class GiftScreen {

    // 0 drop in, 1 pause, 2 shake, 3 pulse and open, 4 reveal flash,
    // 5 choose reward, 6 count up, 7 coins fly away, 8 done
    private int state = 0;
    /**
     * The state that state 1 moves to when its pause runs out: 2 after the landing and 3 after the
     * shake.
     */
    private int nextState;
    /**
     * Grows from the first render and is never reset; it only drives the two corona rotations.
     */
    private float elapsedTime = 0.0F;
    /**
     * The box is 680 wide. Its height follows the height factor, so all vertical positions derived
     * from it scale with the screen.
     */
    private final float panelHeight = 590.0F * GameContext.scaleFactor;
    /**
     * Shared by the box fade of states 0 to 3 and the white flash of state 4; each state sets the
     * value the next one needs.
     */
    private float fadeAlpha = 0.0F;
    /**
     * The box's bottom edge; 1920 is the top of the 1200 by 1920 view, so the box enters from
     * above it.
     */
    private float panelY = 1920.0F;

    /**
     * The sway fields offset the box sideways in state 2; the bounce fields grow the box in state
     * 3 between a floor and a ceiling that widen with every pulse.
     */
    private float swayX;
    private float swayVelocity;
    private float swayLimit;
    private int bounceCount;
    private float bounceX;
    private float bounceVelocity;
    private float bounceFloor;
    private float bounceCeiling;

    /**
     * Width and height of the star burst in state 3; they start at 1 so the burst grows out of a
     * point.
     */
    private float starScale;
    private float starYScale;

    /**
     * One countdown shared by the pause in state 1, the flash in 4, the count-up in 6 and the
     * drain in 7, each of which sets or re-arms it before use.
     */
    private float delay;
    /**
     * Kept from setColors, which must run before the first render; bgTop and bgBottom are the
     * lighter copies of the base colour it derives.
     */
    private Color baseColor;
    private Color bgTop;
    private Color bgBottom;
    private Color textColor;
    private Color shadowColor;
    private Color highlightColor;
    private Color panelColor;

    /**
     * counter is the shown total, targetCounter the goal of the count-up, and multiplier the
     * factor the slider picks in state 5.
     */
    private SecureNumbers.SecureInt counter;
    private SecureNumbers.SecureInt targetCounter;
    private SecureNumbers.SecureInt multiplier;
    /**
     * The rate in coins per second and the fractional coins left over from the last frame, shared
     * by the count-up and the drain.
     */
    private float counterCarry;
    private float counterSpeed;

    /**
     * The slider's offset from the left end of the bar, kept between 0 and five cell widths.
     */
    private float sliderX;
    private float sliderVelocity;
    /**
     * bubbles with their tints and angles form the background; slots are the coin sprites, 20 in
     * four groups of five, each with one vector in slotVelocities.
     */
    private float[] bubbleAngles;
    private Rectangle[] bubbles;
    private Rectangle[] slots;
    private Vector2[] slotVelocities;
    private Vector3[] bubbleTints;
    /**
     * Owned by this screen and released in dispose.
     */
    private ShapeRenderer shapes;
    /**
     * Set by attach; reset and the state 5 drawing read them, so attach has to come first.
     */
    private Rectangle topPanel;
    private Rectangle bottomPanel;
    private CoinCounterView coinCounter;
    /**
     * Target of the flying coins in state 7, at the coin counter's icon.
     */
    private float coinIconX;
    private float coinIconY;

    /**
     * Starts with the same animation values reset sets, but the panels, arrays and colours are
     * still missing, so attach, setColors and reset must follow before render.
     */
    public GiftScreen() {
        this.fadeAlpha = 0.0F;
        this.panelY = 1920.0F;
        this.starScale = 1.0F;
        this.starYScale = 1.0F * GameContext.scaleFactor;
        this.delay = 0.85F;
        this.swayX = 0.0F;
        // A placeholder; attach replaces this speed with one derived from the panel width.
        this.swayVelocity = -1250.0F;
        this.swayLimit = 20.0F;
        this.bounceCount = 0;
        this.bounceX = 0.0F;
        this.bounceVelocity = 650.0F;
        this.bounceFloor = 25.0F;
        this.bounceCeiling = 85.0F;
        this.counter = new SecureNumbers.SecureInt(33);
        this.targetCounter = new SecureNumbers.SecureInt(33);
        this.multiplier = new SecureNumbers.SecureInt(33);
        this.sliderX = 0.0F;
        this.sliderVelocity = 900.0F;
        // A ShapeRenderer holds GL resources, so the screen has to be built on the rendering
        // thread.
        this.shapes = new ShapeRenderer();
    }

    /**
     * Entered from a lower-panel tap in handleTap, paying the total at x1, and from state 6 once
     * the count-up and its delay are done.
     */
    private void scatterSlots() {
        this.state = 7;
        this.delay = 1.5F;
        // The coins are handed to the coin counter before the local counter starts draining,
        // using the same 1.5 s delay.
        this.coinCounter.addCoins(this.delay, this.counter.get());
        // Drains the whole total in the 1.5 s delay. Example: 100 coins fall at about 66.7 per
        // second.
        this.counterSpeed = this.counter.get() / this.delay;
        this.counterCarry = 0.0F;

        for (int i = 0; i < this.slots.length; ++i) {
            Rectangle rect = this.slots[i];
            // Slots parked off-screen at x 1300 are skipped, so only coins that are actually shown
            // fly to the coin counter's icon. slotVelocities is reused here as the displacement to that
            // icon.
            if (rect.x < 1200.0F) {
                Vector2 vel = this.slotVelocities[i];
                vel.x = this.coinIconX - rect.x;
                vel.y = this.coinIconY - rect.y;
            }
        }

    }

    /**
     * Called by the owner after handleTap returned 1; it uses the multiplier the slider showed in
     * the last state 5 frame.
     */
    public final void startCount() {
        this.state = 6;
        this.delay = 1.5F;
        int bonus = this.multiplier.get();
        // Clamped to 4 because slots holds 20 rectangles, four groups of five. A larger bonus
        // would index past the array in the state 6 slot loop.
        if (bonus > 4) {
            bonus = 4;
        }

        // Example: copying 100 and multiplying by 3 gives a target of 300, while counter itself
        // stays at 100 and climbs to it in state 6.
        this.targetCounter.copyFrom(this.counter);
        this.targetCounter.multiply(bonus);
        // Spreads the gain over 75% of the 1.5 s delay, so the count-up ends about 0.375 s before
        // the delay runs out. Example: 100 coins at x3 gives a target of 300 and a speed of 200 /
        // 1.125 ≈ 177.8 coins per second.
        this.counterSpeed = (this.targetCounter.get() - this.counter.get()) / (this.delay * 0.75F);
        this.counterCarry = 0.0F;
        if (this.slots != null) {
            // Copies the five visible coins into groups 1 to bonus-1, so each extra multiplier
            // starts as a stacked copy of the first five. In state 6 those copies then move apart.
            for (int i = 1; i < bonus; ++i) {
                for (int j = 0; j < 5; ++j) {
                    int idx = i * 5 + j;
                    if (idx < this.slots.length) {
                        this.slots[idx].set(this.slots[j]);
                    }
                }
            }
        }

        // Plays at full volume and half pitch, centred; nothing plays while sound is off or the
        // asset is missing.
        if (GameState.soundOn && GameAssets.magicSound != null) {
            GameAssets.magicSound.play(1.0F, 0.5F, 0.0F);
        }

    }

    /**
     * Expects the sprite batch to be begun. It is ended for the ShapeRenderer gradient and begun
     * again, because the two cannot draw at the same time.
     */
    public final void render(float delta) {
        // Counted in every state, so the corona keeps turning smoothly across state changes.
        this.elapsedTime += delta;
        GameContext.spriteBatch.end();
        // The gradient and the sprites both use the orthographic camera, whose matrix is set on
        // each renderer before it begins.
        this.shapes.setProjectionMatrix(GameContext.orthoCamera.combined);
        this.shapes.begin(ShapeRenderer.ShapeType.Filled);
        // libGDX takes the corner colours counter-clockwise from bottom-left. The two lightened
        // colours go on the bottom corners and baseColor on the top ones.
        this.shapes.rect(0.0F, 0.0F, 1200.0F, 1920.0F, 
            this.bgTop, this.bgBottom, this.baseColor, this.baseColor);
        this.shapes.end();
        GameContext.spriteBatch.setProjectionMatrix(GameContext.orthoCamera.combined);
        GameContext.spriteBatch.begin();
        GameContext.spriteBatch.enableBlending();
        // bubbles is null until the first reset, so a render before it skips the background
        // bubbles.
        if (this.bubbles != null) {
            for (int i = 0; i < this.bubbles.length; ++i) {
                // Each bubble raises the base colour slightly by its own factors and is drawn at
                // 35% alpha.
                GameContext.spriteBatch.setColor(
                    this.baseColor.r * (this.bubbleTints[i].x + 1.0F),
                    this.baseColor.g * (this.bubbleTints[i].y + 1.0F),
                    this.baseColor.b * (this.bubbleTints[i].z + 1.0F), 0.35F);
                Rectangle bubble = this.bubbles[i];
                if (bubble != null) {
                    DrawUtils.drawTextureCentered(
                        GameAssets.particle10Texture, 
                        bubble.x, bubble.y, 
                        bubble.width, bubble.height, this.bubbleAngles[i]);
                }
            }
        }

        // The corona only shows while the box is in play, between the drop and done.
        if (this.state > 0 && this.state < 8) {
            float flareY;
            float flareSize;
            float flareWidth;
            // Before the flash the glow is large and centred on the box. Afterwards it is smaller
            // and sits behind the coin total near the top of the box. The two layers turn in
            // opposite directions at 20 and -35 degrees per second.
            if (this.state < 4) {
                flareSize = 1323.0F;
                flareWidth = 1197.0F;
                flareY = this.panelY + this.panelHeight * 0.5F;
            } else {
                flareSize = 630.0F;
                flareWidth = 570.0F;
                flareY = this.panelY + this.panelHeight - 50.0F;
            }

            // Example: before the flash with a height factor of 1, heightPx is 1323 x 0.6 = 793.8,
            // so the outer layer is 1323 wide and 1587.6 tall, spanning flareY - 793.8 to flareY +
            // 793.8 and centred on x 600.
            float heightPx = flareSize * 0.6F * GameContext.scaleFactor;
            float widthPx = flareWidth * 0.6F * GameContext.scaleFactor;
            // The outer layer is drawn at 28% alpha and the inner one at 18%.
            GameContext.spriteBatch.setColor(1.0F, 1.0F, 1.0F, 0.28F);
            DrawUtils.drawTextureCentered(GameAssets.coronaFlareTexture, 600.0F - flareSize * 0.5F, flareY - heightPx, flareSize, heightPx * 2.0F, this.elapsedTime * 20.0F);
            GameContext.spriteBatch.setColor(1.0F, 1.0F, 1.0F, 0.18F);
            DrawUtils.drawTextureCentered(GameAssets.coronaFlareTexture, 600.0F - flareWidth * 0.5F, flareY - widthPx, flareWidth, widthPx * 2.0F, this.elapsedTime * -35.0F);
            // Coins show from the flash on; slots 5 to 19 sit at 1300, 2020 outside the view until
            // startCount copies positions into them.
            if (this.state >= 4 && this.slots != null) {
                GameContext.spriteBatch.setColor(this.textColor);

                for (int i = 0; i < this.slots.length; ++i) {
                    // The dark copy is offset down and enlarged by 18 to act as a shadow under
                    // each coin.
                    GameContext.spriteBatch.draw(GameAssets.particle01Texture, 
                        this.slots[i].x + 0.0F, this.slots[i].y - 18.0F, 
                        this.slots[i].width + 18.0F, this.slots[i].height + 18.0F);
                }

                GameContext.spriteBatch.setColor(1.0F, 1.0F, 1.0F, 1.0F);

                for (int i = 0; i < this.slots.length; ++i) {
                    GameContext.spriteBatch.draw(GameAssets.coinTexture, 
                        this.slots[i].x, this.slots[i].y, 
                        this.slots[i].width, this.slots[i].height);
                }
            }
        }

        switch(this.state) {
        case 0:
            GameContext.spriteBatch.setColor(1.0F, 1.0F, 1.0F, this.fadeAlpha);
            if (this.fadeAlpha < 1.0F) {
                // At 0.85 per second a full fade-in would take about 1.18 s.
                this.fadeAlpha = this.fadeAlpha + delta * 0.85F;
                if (this.fadeAlpha > 1.0F) {
                    this.fadeAlpha = 1.0F;
                }
            }

            // The box falls at 2000 units per second to 960 minus a quarter of its height. With a
            // height factor of 1 that is 812.5, reached in about 0.55 s.
            if (this.panelY > 960.0F - this.panelHeight * 0.25F) {
                this.panelY = this.panelY - delta * 2000.0F;
                if (this.panelY < 960.0F - this.panelHeight * 0.25F) {
                    // The fade-in only gets to about 0.47 in that time, so it is forced to full on
                    // landing.
                    this.fadeAlpha = 1.0F;
                    this.panelY = 960.0F - this.panelHeight * 0.25F;
                    this.state = 1;
                    this.nextState = 2;
                    GameAssets.playDrop();
                }
            }

            // x 260 is 600 - 340, which centres the 680-wide box on the 1200-wide view.
            GameContext.spriteBatch.draw(GameAssets.giftBoxTexture, 260.0F, this.panelY, 680.0F, this.panelHeight);
            break;
        case 1:
            this.delay -= delta;
            if (this.delay < 0.0F) {
                // Re-arms the pause for the next time state 1 is entered; the first pause uses the
                // 0.85 set in reset.
                this.delay = 0.95F;
                this.state = this.nextState;
            }

            GameContext.spriteBatch.setColor(1.0F, 1.0F, 1.0F, this.fadeAlpha);
            GameContext.spriteBatch.draw(GameAssets.giftBoxTexture, 260.0F, this.panelY, 680.0F, this.panelHeight);
            break;
        case 2:
            // Example: starting left at 1250 units per second, the box turns at -20, 20, -17, 17
            // and so on down to 2, covering about 306 units, so the shake takes about 0.25 s plus
            // any per-frame overshoot.
            this.swayX += delta * this.swayVelocity;
            // The limit shrinks by 3 only at the right-hand turn, giving swings of 20, 17, ..., 2.
            // Once it reaches zero the box pauses and then starts pulsing.
            if (this.swayVelocity > 0.0F && this.swayX > this.swayLimit) {
                this.swayVelocity = -this.swayVelocity;
                this.swayLimit -= 3.0F;
                if (this.swayLimit <= 0.0F) {
                    this.swayLimit = 0.0F;
                    this.delay = 0.95F;
                    this.state = 1;
                    this.nextState = 3;
                }
            } else if (this.swayVelocity < 0.0F && this.swayX < -this.swayLimit) {
                this.swayVelocity = -this.swayVelocity;
            }

            GameContext.spriteBatch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            // swayX is added to the centred x of 260; it is not zeroed on leaving, but state 3
            // draws at a fixed x, so any remaining offset drops out.
            GameContext.spriteBatch.draw(GameAssets.giftBoxTexture, this.swayX + 600.0F - 340.0F, this.panelY, 680.0F, this.panelHeight);
            break;
        case 3:
            // fadeAlpha is still 1 from the landing, so the box stays opaque until the third
            // pulse.
            GameContext.spriteBatch.setColor(1.0F, 1.0F, 1.0F, this.fadeAlpha);
            // Grows the box by bounceX while shifting it by half, so it swells about its centre.
            GameContext.spriteBatch.draw(GameAssets.giftBoxTexture, 
                260.0F - this.bounceX * 0.5F, this.panelY - this.bounceX * 0.5F, 
                680.0F + this.bounceX, this.panelHeight + this.bounceX);
            // After the third pulse the fade drops at 5 per second, reaching 0.5 in about 0.1 s,
            // while the yellow stars burst out at 12000 units per second.
            if (this.bounceCount == 3 && this.fadeAlpha > 0.0F) {
                this.fadeAlpha = this.fadeAlpha - delta * 5.0F;
                if (this.fadeAlpha < 0.5F) {
                    this.fadeAlpha = 1.0F;
                    this.state = 4;
                    GameAssets.playDeath();
                }

                // The star alpha climbs from 0.48 to about 0.98 as fadeAlpha falls.
                GameContext.spriteBatch.setColor(1.0F, 1.0F, 0.0F, 1.48F - this.fadeAlpha);
                GameContext.spriteBatch.draw(
                    GameAssets.starsTexture, 
                    600.0F - this.starScale * 0.5F, 
                    this.panelY + this.panelHeight * 0.5F - this.starYScale * 0.5F, 
                    this.starScale, this.starYScale);
                this.starScale += 12000.0F * delta;
                this.starYScale += 12000.0F * delta * GameContext.scaleFactor;
            }

            // Example: at 650 units per second the first pulse grows from 0 to 85 and shrinks back
            // to 25 in about 0.22 s.
            this.bounceX += delta * this.bounceVelocity;
            if (this.bounceVelocity > 0.0F && this.bounceX > this.bounceCeiling) {
                this.bounceVelocity = -this.bounceVelocity;
            } else if (this.bounceVelocity < 0.0F && this.bounceX < this.bounceFloor) {
                this.bounceVelocity = -this.bounceVelocity;
                // Each low turn counts a pulse and widens the range by 20 and 80: 25-85, then
                // 45-165, then 65-245. From the third pulse on the box swells fast toward 1250.
                ++this.bounceCount;
                // After the third low turn the box grows at 3300 per second, so in the roughly 0.1
                // s the fade drop takes it swells by about 330 before the flash.
                if (this.bounceCount >= 3) {
                    this.bounceFloor = 50.0F;
                    this.bounceCeiling = 1250.0F;
                    this.bounceVelocity = 3300.0F;
                } else {
                    this.bounceFloor += 20.0F;
                    this.bounceCeiling += 80.0F;
                }
            }
            break;
        case 4:
            // The total is drawn twice, first 2 right and 2 down in textColor and then in place in
            // shadowColor, centred on x 600 at the box's top edge.
            GameAssets.boldFont.setColor(this.textColor);
            // The x scale carries DrawUtils.getScaleX(), as every font scale in this screen does.
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.5F, 2.5F);
            GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(this.counter.get()), 602.0F, this.panelY + this.panelHeight - 2.0F, 0.0F, Align.center, 
                false);
            GameAssets.boldFont.setColor(this.shadowColor);
            GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(this.counter.get()), 600.0F, this.panelY + this.panelHeight, 0.0F, Align.center, 
                false);
            // fadeAlpha was set to 1 on entry, so a full-screen white flash covers the reveal and
            // fades at 0.85 per second once the delay left from state 1 has run out.
            GameContext.spriteBatch.setColor(1.0F, 1.0F, 1.0F, this.fadeAlpha);
            GameAssets.whiteQuadPatch.draw(GameContext.spriteBatch, 0.0F, 0.0F, 1200.0F, 1920.0F);
            // Example: entering with 0.95 left from the last pause, the flash holds fully for 0.95
            // s and then fades out in about 1.18 s.
            this.delay -= delta;
            if (this.delay < 0.0F && this.fadeAlpha > 0.0F) {
                this.fadeAlpha = this.fadeAlpha - delta * 0.85F;
                if (this.fadeAlpha < 0.0F) {
                    this.fadeAlpha = 1.0F;
                    this.state = 5;
                }
            }
            break;
        case 5:
            GameAssets.boldFont.setColor(this.textColor);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.5F, 2.5F);
            GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(this.counter.get()), 602.0F, this.panelY + this.panelHeight - 2.0F, 0.0F, Align.center, 
                false);
            GameAssets.boldFont.setColor(this.shadowColor);
            GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(this.counter.get()), 600.0F, this.panelY + this.panelHeight, 0.0F, Align.center, 
                false);
            // Without a ready ad the bar, arrow and top panel are skipped and only the lower panel
            // is shown.
            if (GameContext.isAdReady()) {
                // The bar sits one panel height above the top panel. Its five cells are
                // buttonBound wide, centred on 600, and run from centerx - 2B to centerx + 3B.
                // Example: height 130 and width factor 1 give B 156, a start of 210 and a finish
                // of 990.
                float sliderbar_buttoncentery = this.topPanel.y + this.topPanel.height * 2.0F;
                float sliderbar_buttonBound = this.topPanel.height * 1.2F * GameContext.uiScale;
                float sliderbar_centerx = 600.0F - sliderbar_buttonBound * 0.5F;
                float sliderbar_slideFinish = sliderbar_centerx + sliderbar_buttonBound * 3.0F;
                float sliderbar_slideStart = sliderbar_centerx - sliderbar_buttonBound * 2.0F;
                GameContext.spriteBatch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                // A border 5 units wide around all five cells at their full height.
                GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, sliderbar_slideStart - 5.0F, sliderbar_buttoncentery - 5.0F, sliderbar_buttonBound * 5.0F + 10.0F, this.topPanel.height + 10.0F);
                // The centre cell, the two cells beside it and the two end cells each get their
                // own fill, matching the x4, x3 and x2 labels drawn on them.
                GameContext.spriteBatch.setColor(0.22352941F, 0.7254902F, 0.43137255F, 1.0F);
                GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, sliderbar_centerx, sliderbar_buttoncentery, sliderbar_buttonBound, this.topPanel.height);
                GameContext.spriteBatch.setColor(0.9843137F, 0.78431374F, 0.0F, 1.0F);
                GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, sliderbar_centerx - sliderbar_buttonBound, sliderbar_buttoncentery, sliderbar_buttonBound, this.topPanel.height);
                GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, sliderbar_centerx + sliderbar_buttonBound, sliderbar_buttoncentery, sliderbar_buttonBound, this.topPanel.height);
                GameContext.spriteBatch.setColor(0.972549F, 0.5294118F, 0.11372549F, 1.0F);
                GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, sliderbar_slideStart, sliderbar_buttoncentery, sliderbar_buttonBound, this.topPanel.height);
                GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, sliderbar_centerx + sliderbar_buttonBound * 2.0F, sliderbar_buttoncentery, sliderbar_buttonBound, this.topPanel.height);
                GameAssets.boldFont.setColor(this.textColor);
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.45F, 1.5F);
                // The height of "x3" is measured once and used to centre every multiplier label
                // vertically.
                DrawUtils.layout.setText(GameAssets.boldFont, "x3");
                // Each label is drawn twice: first offset by 2 in textColor as a shadow, then in
                // white.
                GameAssets.boldFont.draw(GameContext.spriteBatch, "x4", sliderbar_centerx + sliderbar_buttonBound * 0.5F + 2.0F, sliderbar_buttoncentery + this.topPanel.height * 0.5F + DrawUtils.layout.height * 0.5F - 2.0F, 0.0F, Align.center, false);
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.35F, 1.4F);
                GameAssets.boldFont.draw(GameContext.spriteBatch, "x3", sliderbar_centerx - sliderbar_buttonBound * 0.5F + 2.0F, sliderbar_buttoncentery + this.topPanel.height * 0.5F + DrawUtils.layout.height * 0.5F - 2.0F, 0.0F, Align.center, false);
                GameAssets.boldFont.draw(GameContext.spriteBatch, "x3", sliderbar_centerx + sliderbar_buttonBound * 1.5F + 2.0F, sliderbar_buttoncentery + this.topPanel.height * 0.5F + DrawUtils.layout.height * 0.5F - 2.0F, 0.0F, Align.center, false);
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25F, 1.3F);
                GameAssets.boldFont.draw(GameContext.spriteBatch, "x2", sliderbar_centerx - sliderbar_buttonBound * 1.5F + 2.0F, sliderbar_buttoncentery + this.topPanel.height * 0.5F + DrawUtils.layout.height * 0.5F - 2.0F, 0.0F, Align.center, false);
                GameAssets.boldFont.draw(GameContext.spriteBatch, "x2", sliderbar_centerx + sliderbar_buttonBound * 2.5F + 2.0F, sliderbar_buttoncentery + this.topPanel.height * 0.5F + DrawUtils.layout.height * 0.5F - 2.0F, 0.0F, Align.center, false);
                GameAssets.boldFont.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.45F, 1.5F);
                GameAssets.boldFont.draw(GameContext.spriteBatch, "x4", sliderbar_centerx + sliderbar_buttonBound * 0.5F, sliderbar_buttoncentery + this.topPanel.height * 0.5F + DrawUtils.layout.height * 0.5F, 0.0F, Align.center, false);
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.35F, 1.4F);
                GameAssets.boldFont.draw(GameContext.spriteBatch, "x3", sliderbar_centerx - sliderbar_buttonBound * 0.5F, sliderbar_buttoncentery + this.topPanel.height * 0.5F + DrawUtils.layout.height * 0.5F, 0.0F, Align.center, false);
                GameAssets.boldFont.draw(GameContext.spriteBatch, "x3", sliderbar_centerx + sliderbar_buttonBound * 1.5F, sliderbar_buttoncentery + this.topPanel.height * 0.5F + DrawUtils.layout.height * 0.5F, 0.0F, Align.center, false);
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.25F, 1.3F);
                GameAssets.boldFont.draw(GameContext.spriteBatch, "x2", sliderbar_centerx - sliderbar_buttonBound * 1.5F, sliderbar_buttoncentery + this.topPanel.height * 0.5F + DrawUtils.layout.height * 0.5F, 0.0F, Align.center, false);
                GameAssets.boldFont.draw(GameContext.spriteBatch, "x2", sliderbar_centerx + sliderbar_buttonBound * 2.5F, sliderbar_buttoncentery + this.topPanel.height * 0.5F + DrawUtils.layout.height * 0.5F, 0.0F, Align.center, false);
                // the slider bounces between both ends of the bar
                this.sliderX += delta * this.sliderVelocity;
                // Clamps to the bar ends and reverses direction, so the slider never leaves the
                // five cells.
                if (this.sliderX + sliderbar_slideStart > sliderbar_slideFinish) {
                    // Example: with B 156 the slider travels 5B = 780 units before it turns.
                    this.sliderX = sliderbar_slideFinish - sliderbar_slideStart;
                    this.sliderVelocity = -this.sliderVelocity;
                } else if (this.sliderX + sliderbar_slideStart < sliderbar_slideStart) {
                    this.sliderX = 0.0F;
                    this.sliderVelocity = -this.sliderVelocity;
                }

                // the slider position picks the reward multiplier
                float sliderbar_currentSlider = this.sliderX + sliderbar_slideStart;
                // Picks the multiplier from the cell under the slider, left to right x2, x3, x4,
                // x3, x2, matching the labels drawn above. Each branch sets -1 and then increments
                // once per step, so three increments go with the x2 cells, four with x3 and five
                // with x4. startCount reads this value, so whatever the slider shows at the moment
                // of the tap is what gets paid.
                if (sliderbar_currentSlider < sliderbar_centerx - sliderbar_buttonBound) {
                    this.multiplier.set(-1);
                    this.multiplier.increment();
                    this.multiplier.increment();
                    this.multiplier.increment();
                } else if (sliderbar_currentSlider < sliderbar_centerx) {
                    this.multiplier.set(-1);
                    this.multiplier.increment();
                    this.multiplier.increment();
                    this.multiplier.increment();
                    this.multiplier.increment();
                } else if (sliderbar_currentSlider < sliderbar_centerx + sliderbar_buttonBound) {
                    this.multiplier.set(-1);
                    this.multiplier.increment();
                    this.multiplier.increment();
                    this.multiplier.increment();
                    this.multiplier.increment();
                    this.multiplier.increment();
                } else if (sliderbar_currentSlider < sliderbar_centerx + sliderbar_buttonBound * 2.0F) {
                    this.multiplier.set(-1);
                    this.multiplier.increment();
                    this.multiplier.increment();
                    this.multiplier.increment();
                    this.multiplier.increment();
                } else {
                    this.multiplier.set(-1);
                    this.multiplier.increment();
                    this.multiplier.increment();
                    this.multiplier.increment();
                }

                // Both copies of the arrow follow sliderX, so it marks the position the multiplier
                // is read from.
                GameContext.spriteBatch.setColor(this.textColor);
                // The arrow is drawn twice as well, the shadow first and then the white arrow.
                DrawUtils.drawRegionCentered(
                    GameAssets.back02Region, 
                    sliderbar_slideStart + this.sliderX + 2.0F - this.topPanel.height * 0.5F, 
                    sliderbar_buttoncentery - this.topPanel.height * 0.9F - 2.0F, 
                    this.topPanel.height, this.topPanel.height, -90.0F);
                GameContext.spriteBatch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                DrawUtils.drawRegionCentered(
                    GameAssets.back02Region, 
                    sliderbar_slideStart + this.sliderX - this.topPanel.height * 0.5F, 
                    sliderbar_buttoncentery - this.topPanel.height * 0.9F, 
                    this.topPanel.height, this.topPanel.height, -90.0F);
                GameContext.spriteBatch.setColor(0.21176471F, 0.56078434F, 0.09803922F, 1.0F);
                // The top panel is filled inside a 5-unit inset and then framed by the rounded
                // patch at 65% alpha.
                GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.topPanel.x + 5.0F, this.topPanel.y + 5.0F, 
                this.topPanel.width - 10.0F, this.topPanel.height - 10.0F);
                GameContext.spriteBatch.setColor(0.07058824F, 0.11764706F, 0.20392157F, 0.65F);
                GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.topPanel.x, this.topPanel.y, this.topPanel.width, this.topPanel.height);
                GameAssets.boldFont.setColor(this.textColor);
                GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.45F, 1.5F);
                // Measures a fixed string rather than the label, so the ad icon and the text
                // height do not move when the multiplier changes.
                DrawUtils.layout.setText(GameAssets.boldFont, "WWWWWWWWW");
                // Text 80 followed by the current multiplier, such as "x4", so the label follows
                // the slider frame by frame.
                String topLabel = DrawUtils.format("%s x%d", LocalizedStrings.getText(80), this.multiplier.get()).toString();
                // The shared DrawUtils.builder is emptied after each formatted string is copied
                // out, so the next format starts from nothing.
                DrawUtils.builder.setLength(0);
                GameAssets.boldFont.draw(GameContext.spriteBatch, topLabel, 602.0F, this.topPanel.y + this.topPanel.height * 0.5F + DrawUtils.layout.height * 0.5F - 2.0F, 0.0F, Align.center, false);
                GameAssets.boldFont.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                GameAssets.boldFont.draw(GameContext.spriteBatch, topLabel, 600.0F, this.topPanel.y + this.topPanel.height * 0.5F + DrawUtils.layout.height * 0.5F, 0.0F, Align.center, false);
                GameContext.spriteBatch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
                GameContext.spriteBatch.draw(
                    GameAssets.adsRewardedRegion, 
                    MathUtil.alignCenterOffset(
                        DrawUtils.layout.width, 0.5F, 600.0F, 25.0F), 
                    8.0F + this.topPanel.y, 
                    (this.topPanel.height - 16.0F) * GameContext.uiScale, 
                    this.topPanel.height - 16.0F);
            }

            // The lower panel is drawn in state 5 whether or not an ad is ready, and handleTap
            // accepts it either way.
            GameContext.spriteBatch.setColor(this.panelColor);
            GameContext.spriteBatch.draw(GameAssets.whiteSquareRegion, this.bottomPanel.x + 5.0F, this.bottomPanel.y + 5.0F, 
            this.bottomPanel.width - 10.0F, this.bottomPanel.height - 10.0F);
            GameContext.spriteBatch.setColor(0.07058824F, 0.11764706F, 0.20392157F, 0.65F);
            GameAssets.whiteRoundedPatch.draw(GameContext.spriteBatch, this.bottomPanel.x, this.bottomPanel.y, this.bottomPanel.width, this.bottomPanel.height);
            GameAssets.boldFont.setColor(this.textColor);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.15F, 1.15F);
            // Measuring "W" gives a fixed text height for centring the label.
            DrawUtils.layout.setText(GameAssets.boldFont, "W");
            String bottomLabel;
            // "x1" is shown only when the ad choice exists, to set it against the multiplied
            // option.
            if (GameContext.isAdReady()) {
                bottomLabel = DrawUtils.format("%s x1", LocalizedStrings.getText(80)).toString();
            } else {
                bottomLabel = LocalizedStrings.getText(80);
            }
            DrawUtils.builder.setLength(0);
            GameAssets.boldFont.draw(GameContext.spriteBatch, bottomLabel, 602.0F, this.bottomPanel.y + this.bottomPanel.height * 0.5F + DrawUtils.layout.height * 0.5F - 2.0F, 0.0F, Align.center, false);
            GameAssets.boldFont.setColor(this.highlightColor);
            GameAssets.boldFont.draw(GameContext.spriteBatch, bottomLabel, 600.0F, this.bottomPanel.y + this.bottomPanel.height * 0.5F + DrawUtils.layout.height * 0.5F, 0.0F, Align.center, false);
            break;
        case 6:
            // delay starts at 1.5 from startCount.
            this.delay -= delta;
            // This state leaves only after the target is reached and the delay has also expired. A
            // long frame can therefore not skip the count-up.
            if (this.counter.get() < this.targetCounter.get()) {
                // counterCarry keeps the fractional coins between frames, so slow speeds still
                // progress. Example: at 177.8 coins per second and a 0.016 s frame, count is 2.84,
                // so 2 coins are added and 0.84 is carried.
                float count = this.counterCarry + this.counterSpeed * delta;
                int gained = (int)count;
                this.counterCarry = count - gained;
                this.counter.add(gained);
                // Snaps to the exact target so that rounding never overshoots the multiplied
                // total.
                if (this.counter.get() >= this.targetCounter.get()) {
                    this.counter.copyFrom(this.targetCounter);
                }

                if (this.slots != null) {
                    // The slider only yields 2 to 4, so this moves the 5 to 15 copied coins and
                    // never passes slot 19; with multiplier 0 it moves none.
                    int bonusSlots = this.multiplier.get();

                    for (int i = 5; i < bonusSlots * 5; ++i) {
                        Rectangle rect = this.slots[i];
                        rect.x = MathUtil.approach(
                            this.slotVelocities[i].x, 155.0F, delta, rect.x);
                        rect.y = MathUtil.approach(
                            this.slotVelocities[i].y, 155.0F, delta, rect.y);
                    }
                }
            } else if (this.delay < 0.0F) {
                this.scatterSlots();
            }

            GameAssets.boldFont.setColor(this.textColor);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.5F, 2.5F);
            GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(this.counter.get()), 602.0F, this.panelY + this.panelHeight - 2.0F, 0.0F, Align.center, 
                false);
            GameAssets.boldFont.setColor(this.shadowColor);
            GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(this.counter.get()), 600.0F, this.panelY + this.panelHeight, 0.0F, Align.center, 
                false);
            break;
        case 7:
            // Each coin steps toward the displacement scatterSlots stored in its slotVelocities
            // entry.
            if (this.slots != null) {
                for (int i = 0; i < this.slots.length; ++i) {
                    Rectangle rect = this.slots[i];
                    rect.x = MathUtil.approach(
                        this.slotVelocities[i].x, delta, 0.55F, rect.x);
                    rect.y = MathUtil.approach(
                        this.slotVelocities[i].y, delta, 0.55F, rect.y);
                }
            }

            this.delay -= delta;
            // Example: a total of 300 drains at 200 per second, emptying in about 1.5 s, the same
            // as the delay.
            if (this.counter.isPositive()) {
                float count = this.counterCarry + this.counterSpeed * delta;
                int spent = (int)count;
                this.counterCarry = count - spent;
                this.counter.get();
                // Removes this frame's whole coins; the fraction is carried as in the count-up.
                this.counter.add(-spent);
                // A frame's step can go below zero, so the counter is reset instead of showing a
                // negative total.
                if (this.counter.isNegative()) {
                    this.counter.reset();
                }
            } else if (this.delay < 0.0F) {
                // Waits for both an empty counter and an expired delay, so the drain is never cut
                // short by the timer.
                this.state = 8;
                // reset sets the timer to 60, so after a completed gift it reads 600 seconds.
                GameState.freeGiftTimer = GameState.freeGiftTimer + 540.0F;
            }

            GameAssets.boldFont.setColor(this.textColor);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.5F, 2.5F);
            GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(this.counter.get()), 602.0F, this.panelY + this.panelHeight - 2.0F, 0.0F, 
                Align.center, false);
            GameAssets.boldFont.setColor(this.shadowColor);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 2.5F, 2.5F);
            GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(this.counter.get()), 600.0F, this.panelY + this.panelHeight, 0.0F, Align.center, 
                false);
            // The coin counter is drawn from the drain on, with the timing it got from addCoins.
            this.coinCounter.draw(delta, 0.0F);
            break;
        case 8:
            // Text 81 is a pattern taking an opening tag, the time and a closing tag, in that
            // order.
            String timeText = DrawUtils.formatTime(GameState.freeGiftTimer);
            String shadowTimeText = DrawUtils.format(
                LocalizedStrings.getText(81), "", 
                timeText, "").toString();
            DrawUtils.builder.setLength(0);
            // The shadow copy uses empty colour tags, and this copy tints the time with a colour
            // tag.
            String tintedTimeText = DrawUtils.format(
                LocalizedStrings.getText(81), "[#FFFFFFD0]", 
                timeText, "[]").toString();
            DrawUtils.builder.setLength(0);
            float timeScale;
            // language 4 uses a slightly smaller timer scale.
            if (GameState.language == 4) {
                timeScale = 1.4F;
            } else {
                timeScale = 1.5F;
            }

            // Markup is enabled only around the timer text, so bracketed text elsewhere is drawn
            // literally.
            GameAssets.boldFont.getData().markupEnabled = true;
            GameAssets.boldFont.setColor(this.textColor);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * timeScale, 1.5F);
            GameAssets.boldFont.draw(GameContext.spriteBatch, shadowTimeText, 602.0F, this.panelY + this.panelHeight - 2.0F, 0.0F, Align.center, false);
            // Markup is switched off again before the plain text so the font's setting does not
            // carry over to later draws.
            GameAssets.boldFont.getData().markupEnabled = false;
            // Text 18 goes below the top panel, once offset in textColor and once in place in
            // highlightColor.
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2F, 1.2F);
            GameAssets.boldFont.draw(
                GameContext.spriteBatch, 
                LocalizedStrings.getText(18), 
                602.0F, 
                this.topPanel.y - this.topPanel.height + 30.0F - 2.0F, 0.0F, Align.center, false);
            GameAssets.boldFont.getData().markupEnabled = true;
            GameAssets.boldFont.setColor(this.shadowColor);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * timeScale, 1.5F);
            GameAssets.boldFont.draw(GameContext.spriteBatch, tintedTimeText, 600.0F, this.panelY + this.panelHeight, 0.0F, Align.center, false);
            GameAssets.boldFont.getData().markupEnabled = false;
            GameAssets.boldFont.setColor(this.highlightColor);
            GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * 1.2F, 1.2F);
            GameAssets.boldFont.draw(
                GameContext.spriteBatch, 
                LocalizedStrings.getText(18), 
                600.0F, 
                this.topPanel.y - this.topPanel.height + 30.0F, 0.0F, Align.center, false);
            // The coin counter keeps being drawn while the timer shows.
            this.coinCounter.draw(delta, 0.0F);
        }

    }

    /**
     * Must be called before reset and before render reaches state 5, because both read topPanel
     * and bottomPanel. The coin icon target is the right edge minus the margin and the icon width.
     */
    public final void attach(CoinCounterView coinView) {
        this.coinCounter = coinView;
        this.coinIconX = 1200.0F - coinView.gapWidth * GameContext.uiScale - 
            coinView.iconSize * GameContext.uiScale;
        // coinIconY is the coin counter's textY, so coins fly to where its number is drawn.
        this.coinIconY = coinView.textY;
        // Both panels are 1100 wide from x 50, centred on 600, with the top one 200 above the
        // bottom one before scaling.
        this.topPanel = new Rectangle(50.0F, 510.0F, 1100.0F, 130.0F);
        this.bottomPanel = new Rectangle(50.0F, 310.0F, 1100.0F, 130.0F);
        DrawUtils.scaleHeightCentered(this.topPanel);
        DrawUtils.scaleHeightCentered(this.bottomPanel);
        // The slider speed scales with the panel width, so the sweep takes the same time on any
        // screen.
        this.sliderVelocity = GameContext.scaleFactor * 1.3F * this.topPanel.width;
    }

    /**
     * Uses the same hit tests as handleTap. It only reports whether a tap would be handled,
     * without changing state.
     */
    public final boolean isTapConfirm() {
        // Only states 5 and 8 ever report a tap; taps during the animation are ignored.
        if (this.state == 5) {
            if (GameContext.isAdReady() && 
                this.topPanel.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                return true;
            }

            // The lower panel counts whether or not an ad is ready.
            if (this.bottomPanel.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                return true;
            }
        } else if (this.state == 8) {
            return true;
        }

        return false;
    }

    /**
     * Returns 1 when the ad panel is hit and changes nothing else; the count-up starts only when
     * startCount is called. A hit on the bottom panel collects at x1 right away and still returns
     * 0. Returns -1 in state 8.
     */
    public final int handleTap() {
        if (this.state == 5) {
            if (GameContext.isAdReady() && 
                this.topPanel.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                return 1;
            }

            if (this.bottomPanel.contains(GameContext.renderer.x, GameContext.renderer.y)) {
                // scatterSlots switches to state 7, so further taps in that state return 0 and do
                // nothing.
                this.scatterSlots();
            }
        } else if (this.state == 8) {
            return -1;
        }

        return 0;
    }

    /**
     * Restarts the whole sequence. The arrays are created only on the first call, and their
     * elements are reused afterwards.
     */
    public final void reset() {
        this.state = 0;
        this.fadeAlpha = 0.0F;
        this.panelY = 1920.0F;
        this.starScale = 1.0F;
        this.starYScale = 1.0F * GameContext.scaleFactor;
        this.delay = 0.85F;
        this.swayX = 0.0F;
        this.swayVelocity = -1250.0F;
        this.swayLimit = 20.0F;
        this.bounceCount = 0;
        this.bounceX = 0.0F;
        this.bounceVelocity = 650.0F;
        this.bounceFloor = 25.0F;
        this.bounceCeiling = 85.0F;
        this.sliderX = 0.0F;
        // Reads topPanel.width, which is why attach must come first.
        this.sliderVelocity = GameContext.scaleFactor * 1.3F * this.topPanel.width;
        // multiplier ends at 0 and only gets 2 to 4 from the slider in state 5 frames with an ad
        // ready.
        this.multiplier.set(-1);
        this.multiplier.increment();
        // Resets the gift timer each time a gift starts; state 7 adds 540 when it finishes.
        GameState.freeGiftTimer = 60.0F;
        // The gift total starts at 33 + 67.
        this.counter.set(33);
        this.counter.add(67);
        if (this.bubbles == null) {
            this.bubbleTints = new Vector3[12];
            this.bubbles = new Rectangle[12];
            this.bubbleAngles = new float[12];
            this.slots = new Rectangle[20];
            this.slotVelocities = new Vector2[20];
        }

        // Each reset gives all twelve bubbles new random tints, positions, sizes and angles.
        for (int i = 0; i < this.bubbles.length; ++i) {
            // Each channel gets a tint of 0.015, 0.0125, 0.01, 0.0075 or 0.005, so render
            // multiplies baseColor by 1.005 to 1.015.
            float redTint = 0.015F - DrawUtils.random.nextInt(5) * 0.0025F;
            float greenTint = 0.015F - DrawUtils.random.nextInt(5) * 0.0025F;
            float blueTint = 0.015F - DrawUtils.random.nextInt(5) * 0.0025F;
            if (this.bubbleTints[i] == null) {
                this.bubbleTints[i] = new Vector3(redTint, greenTint, blueTint);
            } else {
                this.bubbleTints[i].set(redTint, greenTint, blueTint);
            }

            // x runs from -100 to 1099 and y from -100 to 1819, so bubbles may hang over the left
            // and bottom edges. Size is 80 to 230 in steps of 30.
            float bx = DrawUtils.random.nextInt(1200) - 100;
            float by = DrawUtils.random.nextInt(1920) - 100;
            float size = DrawUtils.random.nextInt(6) * 30 + 80;
            if (this.bubbles[i] == null) {
                this.bubbles[i] = new Rectangle(bx, by, size, size);
            } else {
                this.bubbles[i].set(bx, by, size, size);
            }

            // Narrows the bubble around its own centre so that it stays round on non-1.0 width
            // factors.
            if (GameContext.uiScale != 1.0F) {
                this.bubbles[i].x = this.bubbles[i].x + this.bubbles[i].width * 0.5F - 
                    this.bubbles[i].width * 0.5F * GameContext.uiScale;
                this.bubbles[i].width *= GameContext.uiScale;
            }

            // A random angle from 0 to 350 in steps of 10.
            this.bubbleAngles[i] = DrawUtils.random.nextInt(36) * 10.0F;
        }

        // Rebuilds all 20 coins on each reset: five visible ones around the box and fifteen parked
        // ones.
        for (int i = 0; i < this.slots.length; ++i) {
            float x;
            float y;
            // The first five coins start around the top of the resting box. Even indices go to the
            // right (750 to 1050) and odd ones to the left (450 to 150).
            if (i < 5) {
                // starty is the top edge of the box at rest. Example: with a height factor of 1 it
                // is 812.5 + 590 = 1402.5, so the coins start between 1112.5 and 1502.5.
                float starty = 960.0F - this.panelHeight * 0.25F + this.panelHeight;
                if (i % 2 == 0) {
                    x = 750.0F + DrawUtils.random.nextInt(7) * 50.0F;
                } else {
                    x = 450.0F - DrawUtils.random.nextInt(7) * 50.0F;
                }

                y = starty + 100.0F - DrawUtils.random.nextInt(40) * 10.0F;
                if (x < 750.0F && x > 450.0F && 
                    y < starty + 70.0F && y > starty - 150.0F) {
                    if (x < 600.0F) {
                        x -= 120.0F;
                    } else {
                        x += 120.0F;
                    }
                }
            } else {
                // Extra coins are parked off the 1200x1920 view until startCount copies real
                // positions into them.
                x = 1300.0F;
                y = 2020.0F;
            }

            if (this.slots[i] == null) {
                // Coins are 75 tall, with the width scaled by uiScale so they stay round as the
                // bubbles do.
                this.slots[i] = new Rectangle(x, y, 75.0F * GameContext.uiScale, 75.0F);
                this.slotVelocities[i] = new Vector2();
            } else {
                this.slots[i].set(x, y, 75.0F * GameContext.uiScale, 75.0F);
            }

            if (i < 5) {
                // The first five get random unit directions. The copies derive theirs from these,
                // and the loop order sets indices 0 to 4 before any copy reads them.
                this.slotVelocities[i].setToRandomDirection();
            } else {
                this.slotVelocities[i].set(this.slotVelocities[i % 5]);
                // Each copy reuses its source coin's direction rotated by 15 degrees per index.
                // For example, slot 7 copies slot 2 and is turned 105 degrees.
                this.slotVelocities[i].rotateDeg(i * 75 / 5);
            }
        }

    }

    /**
     * The panel colours are kept as references. The background gradient lightens base by 1.5 for
     * one colour and by 1.35 for the other.
     */
    public final void setColors(Color base, Color text, Color shadow, Color highlight, Color panel) {
        this.baseColor = base;
        this.textColor = text;
        this.shadowColor = shadow;
        this.highlightColor = highlight;
        this.panelColor = panel;
        HslColor topGradient = new HslColor();
        HslColor bottomGradient = new HslColor();
        // Both gradients start from the same base colour; only their lightness factors differ.
        topGradient.setRgb(base.r, base.g, base.b);
        bottomGradient.setRgb(this.baseColor.r, this.baseColor.g, this.baseColor.b);
        topGradient.rgbToHsl();
        bottomGradient.rgbToHsl();
        topGradient.lightness *= 1.5F;
        bottomGradient.lightness *= 1.35F;
        topGradient.hslToRgb();
        bottomGradient.hslToRgb();
        // New Color objects are made on every call; render passes bgTop to the bottom-left corner
        // and bgBottom to the bottom-right.
        this.bgTop = new Color(topGradient.red, topGradient.green, topGradient.blue, 1.0F);
        this.bgBottom = new Color(bottomGradient.red, bottomGradient.green, bottomGradient.blue, 1.0F);
    }

    public final void dispose() {
        // render must not be called after this, because it draws with the ShapeRenderer released
        // here.
        this.shapes.dispose();
    }
}

package com.vellelia.game10;

import app.text.IntListener;
import app.text.ProgressRing;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;

// The circular booster button. It charges for 5.5 seconds and then
// becomes ready; it shows its price, a ring that fills while charging,
// and a frame that can flash for a moment.
public final class BoosterButton {
    /**
     * reset() repeats this same -12 then add(-38) sequence, so a reset price equals the starting
     * price.
     */
    private SecureNumbers.SecureInt price = new SecureNumbers.SecureInt(-12);
    /**
     * This is the design-space rect. The constructor squashes its height around its center, e.g.
     * at scaleFactor 0.8 it becomes y 786.5 and height 148.
     */
    private Rectangle bounds = new Rectangle(1035, 768, 185, 185);

    // coordinates + scales - computed once up front so the render
    // loop doesn't have to recompute them every frame.
    private float centerY, iconX, innerSize, textHeight, fontScale, textScale;

    // state
    private boolean used, armed;
    /**
     * Seconds of charge since the last purchase. It keeps growing after arming, because the
     * tutorial finger's bob is driven by it.
     */
    private float elapsed = 0;
    /**
     * 0 means no pulse. startPulse() sets it to 1, and draw() counts it up to 15 before returning
     * it to 0.
     */
    private int pulseFrame = 0;
    private float frameTimer = 0;
    private IntListener listener;

    // ring sprite drawn in several layers around the icon
    private ProgressRing ringSprite = null;

    // color palettes
    private Color shadowColor, frameColor, textColor, readyColor, chargeColor;

    BoosterButton() {
        DrawUtils.scaleHeightCentered(bounds);
        centerY = bounds.y + bounds.height * 0.42f;
        innerSize = bounds.width * 0.285f;
        iconX = bounds.x + bounds.width * 0.48f;

        fontScale = 0.65f * bounds.width / 150f;
        textScale = bounds.width * 0.55f / 150f;
        GameAssets.boldFont.getData().setScale(DrawUtils.getScaleX() * fontScale, textScale);
        // One digit is measured once here. Its height is reused every frame to center the price
        // vertically in the chip.
        DrawUtils.layout.setText(GameAssets.boldFont, "0");
        textHeight = DrawUtils.layout.height;

        // ring used for the multi-layer charge visual on the button face.
        ringSprite = new ProgressRing(GameAssets.whiteCircleOutlinedRegion, 600, 960, 100, 100);
        // The alpha and color set here are replaced at the start of every ring pass in draw().
        ringSprite.setAlpha(0.0f);
        ringSprite.setup();
        ringSprite.clear();
        ringSprite.setAlpha(0.25f);
        ringSprite.setColor(Color.CORAL);

        price.add(-38);
        shadowColor = new Color(0.0f, 0.0f, 0.0f, 0.2f);
        frameColor = new Color(0.34117648f, 0.34117648f, 0.34117648f, 1.0f);
        textColor = new Color(0.9607843f, 0.9607843f, 0.9607843f, 1.0f);
        readyColor = new Color(0.9411765f, 0.9411765f, 1.0f, 1.0f);
        chargeColor = new Color(0.44313726f, 0.7764706f, 0.99215686f, 1.0f);

    }

    public final void draw(float delta) {
        // Nothing is drawn and elapsed does not advance while coins are below the price, so
        // charging pauses until the player can afford the booster. isReady() applies the same
        // test.
        if (GameState.coins.get() < -price.get()) return;

        elapsed = elapsed + delta;
        // Arming latches; only purchase() clears it.
        if (!armed && elapsed >= 5.5f) {
            armed = true;
        }

        // soft shadow
        GameContext.spriteBatch.setColor(shadowColor);
        GameAssets.whiteFillRoundedShadowPatch.draw(GameContext.spriteBatch, bounds.x + 5, bounds.y - 15, bounds.width + 10, bounds.height);

        // button base - while pulsing it flickers green/red every 1/8s
        if (pulseFrame == 0) {
            GameContext.spriteBatch.setColor(frameColor);
        } else {
            frameTimer += delta;
            // Each step lasts a bit over 0.125 s. Starting from 1, the flicker runs 14 steps
            // (about 1.75 s) and starts red, since odd frames are firebrick.
            if (frameTimer > 0.125f) {
                frameTimer = 0;
                pulseFrame += 1;
            }
            if (pulseFrame % 2 == 0) {
                GameContext.spriteBatch.setColor(Color.FOREST);
            } else {
                GameContext.spriteBatch.setColor(Color.FIREBRICK);
            }
            if (pulseFrame >= 15) {
                pulseFrame = 0;
                frameTimer = 0;
            }
        }
        GameAssets.whiteFillRoundedPatch.draw(GameContext.spriteBatch, bounds.x, bounds.y, bounds.width, bounds.height);

        // Reset to white so the bevel overlay is not tinted by the base color.
        GameContext.spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        GameAssets.whiteFillRoundedBevelPatch.draw(GameContext.spriteBatch, bounds.x, bounds.y, bounds.width, bounds.height);


        // price chip at the top: coin icon + price value
        float priceY = bounds.y + bounds.height - 2 - 20 * GameContext.scaleFactor * 2;
        // The chip is 20 * scaleFactor * 2 tall, e.g. 40 at scaleFactor 1, and its top sits 2
        // units below the button's top.
        GameContext.spriteBatch.draw(GameAssets.coinTexture, iconX + 12, priceY, 40, 20 * GameContext.scaleFactor * 2);
        GameAssets.boldFont.getData().setScale(fontScale * DrawUtils.getScaleX(), textScale);
        // Chip middle plus half the digit height, because the font is drawn from the top of the
        // text downward.
        float textY = priceY + (20 * GameContext.scaleFactor * 2 * 0.5f) + (textHeight * 0.5f);

        GameAssets.boldFont.setColor(textColor);
        // Zero width with right alignment makes the number end at iconX + 8, just left of the coin
        // drawn at iconX + 12.
        GameAssets.boldFont.draw(GameContext.spriteBatch, Integer.toString(price.get()), iconX + 8, textY, 0, Align.right, false);

        // the inner icon: light and larger when ready, dark gray while charging
        float r;
        if (armed) {
            GameContext.spriteBatch.setColor(readyColor);
            r = 45;
        } else {
            GameContext.spriteBatch.setColor(Color.DARK_GRAY);
            r = 38;
        }
        // Only the height is multiplied by scaleFactor, matching the vertical squash used for the
        // rest of the button.
        GameContext.spriteBatch.draw(GameAssets.energyRegion, iconX - r, centerY - r * GameContext.scaleFactor, r * 2, r * GameContext.scaleFactor * 2);


        // a stack of rings of increasing size: first the dark background
        // rings, then the charge rings that fade in as the charge
        // progresses and are fully shown when armed.
        float ringRadius = innerSize;
        ringSprite.setAlpha(1.0f);
        ringSprite.setColor(Color.DARK_GRAY);
        ringSprite.draw(GameContext.spriteBatch, iconX - ringRadius, centerY - ringRadius * GameContext.scaleFactor, ringRadius * 2, ringRadius * GameContext.scaleFactor * 2);
        ringRadius += 4 * GameContext.scaleFactor;

        // ...three more layers, each a bit bigger
        ringSprite.draw(GameContext.spriteBatch, iconX - ringRadius, centerY - ringRadius * GameContext.scaleFactor, ringRadius * 2, ringRadius * GameContext.scaleFactor * 2);
        ringRadius += 4 * GameContext.scaleFactor;

        ringSprite.draw(GameContext.spriteBatch, iconX - ringRadius, centerY - ringRadius * GameContext.scaleFactor, ringRadius * 2, ringRadius * GameContext.scaleFactor * 2);
        ringRadius += 5 * GameContext.scaleFactor;

        ringSprite.draw(GameContext.spriteBatch, iconX - ringRadius, centerY - ringRadius * GameContext.scaleFactor, ringRadius * 2, ringRadius * GameContext.scaleFactor * 2);
        // The charge rings restart just outside the inner radius, so they are drawn over the dark
        // stack rather than outside it.
        ringRadius = innerSize + 2;
        if (armed) {
            ringSprite.setAlpha(1.0f);
        } else {
            // When not armed, elapsed is below 5.5 here, so the alpha runs from 0 to just under 1
            // during the charge.
            ringSprite.setAlpha(elapsed / 5.5f);
        }
        ringSprite.setColor(chargeColor);
        ringSprite.draw(GameContext.spriteBatch, iconX - ringRadius, centerY - ringRadius * GameContext.scaleFactor, ringRadius * 2, ringRadius * GameContext.scaleFactor * 2);
        ringRadius += 3 * GameContext.scaleFactor;
        ringSprite.draw(GameContext.spriteBatch, iconX - ringRadius, centerY - ringRadius * GameContext.scaleFactor, ringRadius * 2, ringRadius * GameContext.scaleFactor * 2);
        ringRadius += 3 * GameContext.scaleFactor;
        ringSprite.draw(GameContext.spriteBatch, iconX - ringRadius, centerY - ringRadius * GameContext.scaleFactor, ringRadius * 2, ringRadius * GameContext.scaleFactor * 2);
        ringRadius += 4 * GameContext.scaleFactor;
        ringSprite.draw(GameContext.spriteBatch, iconX - ringRadius, centerY - ringRadius * GameContext.scaleFactor, ringRadius * 2, ringRadius * GameContext.scaleFactor * 2);


        // on the very first run, draw an animated finger icon
        // pointing at the booster button to teach the player it exists.
        if (GameState.runCount < 1 && GameAssets.tappingFingerTexture != null && armed && !used) {
            float fingerSize = DrawUtils.getZoomFactor() * 130;
            float p = elapsed % 0.75f;
            float offset;
            // bob up and down on a 0.75s cycle
            if (p < 0.375f) {
                // V-shaped bob: the offset falls from 42 to 21 over the first half-cycle, then
                // climbs back to 42, meeting at 21 when p is 0.375.
                offset = (0.75f - p) * 56;
            } else {
                offset = p * 56;
            }
            GameContext.spriteBatch.draw(GameAssets.tappingFingerTexture, bounds.x + 10, bounds.y - (0.8f * fingerSize) - offset, 150 * DrawUtils.getScaleX(), fingerSize);
        }
    }

    final Rectangle getBounds() {
        return bounds;
    }

    // uses the booster: restarts the charge, notifies the listener with
    // the price, reports the use and raises the price.
    public final void purchase() {
        armed = false;
        elapsed = 0;
        // The listener and the report both get the price just paid, read before the increase
        // below.
        if (listener != null) listener.onValue(price.get());
        GameContext.reportError("booster", new String[]{"price"}, new Object[]{price.get()});

        price.add(-12);
        price.add(-13);
        // Hides the tutorial finger for good; nothing in this class clears it.
        used = true;
    }

    public final void startPulse() {
        pulseFrame = 1;
        frameTimer = 0;
    }

    public final boolean isReady() {
        // The same affordability test that gates draw().
        return armed && GameState.coins.get() >= -price.get();
    }

    public final void reset() {
        price.set(-12);
        price.add(-38);
    }

    public final void setListener(IntListener listener) {
        this.listener = listener;
    }
}

package com.vellelia.game10;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Rectangle;

import java.util.Formatter;

// Static helper library for drawing and formatting - shared by every
// screen/view.
//
// All of these are static; there's no instance. Context comes from
// GameContext's static fields (spriteBatch, scaleFactor, scaleWidth).
//
// Inner classes:
//   Bouncer        - just a clamped back-and-forth animation value
//   RunningAverage - keeps a running average of values you feed it
//   SmoothedFloat  - lerps toward a target value (for smooth UI)
public final class DrawUtils {
    // shared random instance
    public static RandomXS128 random = new RandomXS128();

    // reusable glyph layout - rather than allocate a new GlyphLayout
    // every time we measure text, we keep one and just reuse it.
    public static GlyphLayout layout = new GlyphLayout();

    /**
     * Holds one quad: 4 vertices of x, y, packed color, u, v. It is shared and overwritten by
     * every drawScaled() call.
     */
    final static float[] vertices = new float[20];
    /**
     * Shared by every format helper. Each one must reset the builder after use or output piles up;
     * format() leaves that to its caller.
     */
    public static StringBuilder builder = new StringBuilder();
    public static Formatter formatter = new Formatter(builder);

    // draws a horizontal band of a texture, squashed vertically around
    // its center when the scale factor is not 1
    public static void drawBand(Texture texture, float y, float height, int srcY, int srcHeight) {
        float scale = GameContext.scaleFactor;
        if (scale != 1.0f) {
            // Keeps the band's center fixed, e.g. y 100, height 200, scale 0.8 gives y 120, height
            // 160, and the center stays at 200.
            float halfHeight = 0.5f * height;
            // Always drawn at x 284, 632 wide, from a 512-wide source strip starting at column 0.
            GameContext.spriteBatch.draw(texture, 284, y + halfHeight - halfHeight * scale, 632, height * GameContext.scaleFactor, 0, srcY, 512, srcHeight, false, false);
        } else {
            GameContext.spriteBatch.draw(texture, 284, y, 632, height, 0, srcY, 512, srcHeight, false, false);
        }
    }

    // centered draw for an entire texture
    public static void drawTextureCentered(Texture texture, float x, float y, float width, float height, float rotation) {
        drawScaled(texture, x, y, width * 0.5f, height * 0.5f, width, height, rotation, 0, 0, texture.getWidth(), texture.getHeight());
    }

    // same, but for an AtlasRegion
    public static void drawRegionCentered(TextureAtlas.AtlasRegion atlasRegion, float x, float y, float width, float height, float rotation) {
        drawScaled(atlasRegion.getTexture(), x, y, width * 0.5f, height * 0.5f, width, height, rotation, atlasRegion.getRegionX(), atlasRegion.getRegionY(), atlasRegion.getRegionWidth(), atlasRegion.getRegionHeight());
    }

    // core draw method: rotates the quad around its origin and, when the
    // scale factor is not 1, squashes it vertically around its center
    // before drawing it as a raw vertex quad.
    public static void drawScaled(Texture texture, float x, float y, float originX, float originY, float width, float height, float rotation, int srcX, int srcY, int srcWidth, int srcHeight) {
        if (GameContext.scaleFactor != 1.0f) {
            float ox = x + originX;
            float oy = y + originY;
            float p1x = -originX;
            float p1y = -originY;
            float p2x = width - originX;
            float p2y = height - originY;
            float r2x;
            float r2y;
            float r4x;
            float r4y;

            // rotate the rect's corners around its origin, if rotation != 0
            if (rotation != 0.0f) {
                float c = MathUtils.cosDeg(rotation);
                float s = MathUtils.sinDeg(rotation);
                float r1x = (c * p1x) - (s * p1y);
                float r1y = (p1y * c) + (p1x * s);
                r2x = (c * p1x) - (s * p2y);
                r2y = (p1x * s) + (p2y * c);
                float r3x = (c * p2x) - (s * p2y);
                float r3y = (p2y * c) + (s * p2x);
                // The fourth corner completes the parallelogram from the other three, saving one
                // rotation.
                r4x = r3x - r2x + r1x;
                r4y = r3y - (r2y - r1y);
                p1x = r1x;
                p1y = r1y;
                p2x = r3x;
                p2y = r3y;
            } else {
                r2x = p1x;
                r2y = p2y;
                r4x = p2x;
                r4y = p1y;
            }

            // world position of the 4 corners
            float x1 = p1x + ox;
            float y1 = p1y + oy;
            float x2 = r2x + ox;
            float y2 = r2y + oy;
            float x3 = p2x + ox;
            float y3 = p2y + oy;
            float x4 = r4x + ox;
            float y4 = r4y + oy;

            // texture coordinates
            float invWidth = 1.0f / texture.getWidth();
            float invHeight = 1.0f / texture.getHeight();
            float u = srcX * invWidth;
            // v uses the bottom of the source rect because texture v grows downward while y grows
            // upward.
            float v = (srcY + srcHeight) * invHeight;
            float u2 = (srcX + srcWidth) * invWidth;
            float v2 = srcY * invHeight;

            // squash the corners vertically toward the quad's center
            float midY = (y1 + y2 + y3 + y4) * 0.25f;
            float scale = GameContext.scaleFactor;
            float scaledY3 = midY - (midY - y3) * scale;
            float scaledY4 = midY - (midY - y4) * scale;

            float color = GameContext.spriteBatch.getColor().toFloatBits();
            float[] verts = vertices;
            verts[0] = x1;
            verts[1] = midY - (midY - y1) * scale;
            verts[2] = color;
            verts[3] = u;
            verts[4] = v;
            verts[5] = x2;
            verts[6] = midY - (midY - y2) * scale;
            verts[7] = color;
            verts[8] = u;
            verts[9] = v2;
            verts[10] = x3;
            verts[11] = scaledY3;
            verts[12] = color;
            verts[13] = u2;
            verts[14] = v2;
            verts[15] = x4;
            verts[16] = scaledY4;
            verts[17] = color;
            verts[18] = u2;
            verts[19] = v;
            GameContext.spriteBatch.draw(texture, verts, 0, 20);
        } else {
            // At scale factor 1, the batch's own rotated draw gives the same result without
            // building vertices by hand.
            GameContext.spriteBatch.draw(texture, x, y, originX, originY, width, height, 1.0f, 1.0f, rotation, srcX, srcY, srcWidth, srcHeight, false, false);
        }
    }

    // scales a Rectangle's height by the scale factor
    public static void scaleHeight(Rectangle rect) {
        float scale = GameContext.scaleFactor;
        if (scale != 1.0f) {
            rect.height *= scale;
        }
    }

    // scales a Rectangle's height around its vertical center (used for
    // UI elements that scale with the device size)
    public static void scaleHeightCentered(Rectangle rect) {
        float scale = GameContext.scaleFactor;
        if (scale != 1.0f) {
            float h = rect.height;
            float halfHeight = 0.5f * h;
            // Same center-keeping formula as drawBand(): at scale 0.8, a 185-high rect at y 768
            // becomes 148 high at y 786.5.
            rect.y = rect.y + halfHeight - halfHeight * scale;
            rect.height = h * scale;
        }
    }

    // scales a Rectangle's width by the width scale
    public static void scaleWidth(Rectangle rect) {
        float scale = GameContext.scaleWidth;
        if (scale != 1.0f) {
            rect.width *= scale;
        }
    }

    // safe wrapper around Formatter.format - if the format string is
    // somehow bad (wrong number of %s, null, etc.), we print "-"
    // instead of crashing the whole render loop.
    public static Formatter format(String format, Object... args) {
        try {
            return formatter.format(format, args);
        } catch (Exception e) {
            return formatter.format("-");
        }
    }

    // returns the formatted string and clears the formatter for reuse
    public static String formatString(String format, Object... args) {
        try {
            String result = formatter.format(format, args).toString();
            // Cleared on both paths, so a pattern that fails partway leaves nothing behind.
            builder.setLength(0);
            return result;
        } catch (Exception e) {
            builder.setLength(0);
            return "-";
        }
    }

    // scale factor, never below 1
    public static float getZoomFactor() {
        // Never below 1, so sizes built on it only grow on larger scale factors.
        return GameContext.scaleFactor > 1.0f ? GameContext.scaleFactor : 1.0f;
    }

    // width scale, never above 1
    public static float getScaleX() {
        // Never above 1, so text only ever shrinks on narrow screens.
        return GameContext.scaleWidth < 1.0f ? GameContext.scaleWidth : 1.0f;
    }

    // picks one of the entries by relative size - an entry with 2.0
    // is twice as likely as one with 1.0.
    public static int pickWeighted(float[] weights) {
        float total = 0.0f;
        for (float value : weights) {
            total += value;
        }
        // remaining lies in [0, total). E.g. {1, 2} with a draw of 1.5 leaves 0.5 after index 0,
        // then goes below 0 at index 1.
        float remaining = random.nextFloat() * total;
        for (int i = 0; i < weights.length; i++) {
            remaining -= weights[i];
            if (remaining <= 0.0f) {
                return i;
            }
        }
        // Reached when float rounding leaves a small positive remainder: the last entry with a
        // weight takes it. An empty array gives -1.
        for (int i = weights.length - 1; i >= 0; i--) {
            if (weights[i] > 0.0f) {
                return i;
            }
        }
        return -1;
    }

    // integer variant of the weighted pick
    public static int pickWeightedInt(int[] weights) {
        int total = 0;
        for (int weight : weights) {
            total += weight;
        }
        // remaining lies in [1, total], so zero-weight entries are never picked. E.g. {1, 2}: 1
        // gives index 0, 2 or 3 gives index 1. An empty or all-zero array makes total 0, and
        // nextInt throws.
        int remaining = random.nextInt(total) + 1;
        for (int i = 0; i < weights.length; i++) {
            remaining -= weights[i];
            if (remaining <= 0) {
                return i;
            }
        }
        return -1;
    }

    // random int in [min, max]
    public static int randomRange(int min, int max) {
        // Both ends are included, e.g. (3, 3) always gives 3. max below min gives a non-positive
        // bound, and nextInt throws.
        return random.nextInt((max - min) + 1) + min;
    }

    // appends a number to a prefix and clears the formatter
    public static String concat(long number, String prefix) {
        // The prefix comes first in the output despite the parameter order.
        String result = formatter.format("%s%d", prefix, number).toString();
        builder.setLength(0);
        return result;
    }

    // formats a duration in seconds as mm:ss (whole hours are dropped)
    public static String formatTime(float seconds) {
        // Fractions are truncated. E.g. 3725 s: hourSeconds 3600, minutes 2, seconds 5, giving
        // "02:05".
        int hourSeconds = (((int) seconds) / 3600) * 3600;
        int minutes = (((int) seconds) - hourSeconds) / 60;
        String result = formatter.format("%02d:%02d", minutes, (((int) seconds) - hourSeconds) - (minutes * 60)).toString();
        builder.setLength(0);
        return result;
    }

    // simple clamped back-and-forth animation (used for things like
    // a number bouncing mid-air)
    public static final class Bouncer {
        private float max;
        private float min;
        private float speed;
        private float value;

        // -1 = infinite
        private int bouncesLeft;

        Bouncer(float min, float max, float speed, int bouncesLeft) {
            this.min = min;
            this.max = max;
            this.speed = speed;
            // Starts at 0 whatever min and max are, so a range that excludes 0 is clamped on the
            // first update.
            this.value = 0.0f;
            this.bouncesLeft = bouncesLeft;
        }

        final float getValue() {
            return this.value;
        }

        final boolean hasBounces() {
            return this.bouncesLeft > 0 || this.bouncesLeft == -1;
        }

        final void reset() {
            this.value = 0.0f;
        }

        /**
         * The sign of speed is kept, so motion continues in the direction it last had.
         */
        final void restart(int bounces) {
            this.value = 0.0f;
            this.bouncesLeft = bounces;
        }

        final float update(float delta) {
            // 0 freezes the value. -1 never counts down, and any other count drops by one at each
            // hit of min or max.
            if (this.bouncesLeft != 0) {
                float next = this.value + (this.speed * delta);
                this.value = next;
                int left = this.bouncesLeft;
                if (next > this.max) {
                    this.value = this.max;
                    this.speed = -this.speed;
                    if (left != -1) {
                        left--;
                        this.bouncesLeft = left;
                    }
                } else if (next < this.min) {
                    this.value = this.min;
                    this.speed = -this.speed;
                    if (left != -1) {
                        left--;
                        this.bouncesLeft = left;
                    }
                }
            }
            return this.value;
        }
    }

    // averages if you continually feed it new values.
    // O(1) memory, no need to keep the whole list around.
    public static final class RunningAverage {
        private int count = 0;
        private float average = 0.0f;

        RunningAverage() {
        }

        public final void add(float value) {
            // standard incremental-mean formula:
            // avg += (new_value - avg) / n
            this.count++;
            // The first value becomes the average exactly, since count is 1. E.g. adding 2 then 4
            // gives 2, then 2 + (4 - 2) / 2 = 3.
            this.average += (value - this.average) / this.count;
        }

        public final float getAverage() {
            return this.average;
        }
    }

    // value that moves toward a target on every smoothTo() call
    public static final class SmoothedFloat {
        private Float value = null;

        public final void smoothTo(float target, float factor) {
            // exponential smoothing - each call moves the fraction `factor`
            // of the way toward the target. On the first call we just set
            // value = target (there's nothing to smooth from).
            if (this.value != null) {
                // E.g. from 0 toward 10 with factor 0.25: 2.5, then 4.375. A factor of 1 jumps
                // straight to the target, and 0 never moves.
                this.value = this.value + ((target - this.value) * factor);
            } else {
                this.value = target;
            }
        }

        public final float getValue() {
            // Unset reads as 0 until the first smoothTo() or after clear().
            return this.value != null ? this.value.floatValue() : 0.0f;
        }

        public final int getIntValue() {
            if (this.value != null) {
                // Truncates toward zero, e.g. 2.9 gives 2.
                return this.value.intValue();
            }
            return 0;
        }

        public final void clear() {
            this.value = null;
        }
    }
}

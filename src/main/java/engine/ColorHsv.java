/*
 * Holds one colour in two forms that are synced only on request: computeRgb derives RGB from the
 * HSV fields, and computeHsv derives HSV from the RGB fields. setHsv and setRgb each change one
 * form only. A single HslColor is reused for every HSV to RGB conversion.
 */
package engine;

import app.text.HslColor;

/**
 * A colour held both as HSV (hue as a fraction of a turn, saturation, value, 0 to 1) and as RGB.
 * The HSV to RGB half is HslColor's.
 */
public final class ColorHsv {

    public float hue;
    public float saturation;
    public float value;
    public float red;
    public float green;
    public float blue;

    /**
     * Shared by setHsv and computeRgb; computeRgb loads all three HSV fields into it first, so
     * values left over from setHsv never leak into the result.
     */
    private final HslColor converter = new HslColor();

    /**
     * Hue in degrees; values out of range wrap as in HslColor.setHsv. Call updateRgb afterwards.
     */
    public void setHsv(float degrees, float s, float v) {
        converter.setHsv(degrees, s, v);
        hue = converter.hueFraction;
        saturation = converter.hsvSaturation;
        value = converter.value;
    }

    public void setRgb(float r, float g, float b) {
        red = r;
        green = g;
        blue = b;
    }

    public void updateRgb() {
        computeRgb();
    }

    /**
     * RGB from hue, saturation and value.
     */
    public void computeRgb() {
        converter.hueFraction = hue;
        converter.hsvSaturation = saturation;
        converter.value = value;
        converter.hsvToRgb();
        red = converter.red;
        green = converter.green;
        blue = converter.blue;
    }

    /**
     * Hue, saturation and value from RGB. A grey gets hue 0 and, when black, saturation 0.
     */
    public void computeHsv() {
        final float max = Math.max(Math.max(red, green), blue);
        final float min = Math.min(Math.min(red, green), blue);
        final float d = max - min;
        value = max;
        // A black colour has max 0, so the guard avoids dividing by zero.
        saturation = max == 0f ? 0f : d / max;
        if (d == 0f) {
            hue = 0f;
        } else if (max == red) {
            // Worked example: red 1, green 0.5, blue 0 gives d 1 and hue 0.5 / 6, about 0.083 (30
            // degrees). With red 1, green 0, blue 0.5 the term is -0.5, and adding 6 gives 5.5 /
            // 6, about 0.917, which keeps hue within 0 to 1.
            hue = (green - blue) / d + (green < blue ? 6f : 0f);
            hue /= 6f;
        } else if (max == green) {
            hue = ((blue - red) / d + 2f) / 6f;
        } else {
            hue = ((red - green) / d + 4f) / 6f;
        }
    }
}

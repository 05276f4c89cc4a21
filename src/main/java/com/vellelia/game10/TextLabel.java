/*
 * Positions one line of bold-font text. setText measures the text in the shared DrawUtils.layout,
 * using a horizontal scale of DrawUtils.getScaleX() times fontScale and a vertical scale of
 * fontScaleY. setX and setY then derive a text anchor (textX, textY) and a second anchor (drawX,
 * drawY) from the alignment, direction, spacing and padding. setY reads the shared layout's
 * height, so without recalc it depends on whatever text was laid out there last.
 */
package com.vellelia.game10;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;

public final class TextLabel {
    /**
     * direction decides which side of the text the padding is placed on, which also moves drawX to
     * that side.
     */
    float x, y, textWidth, textHeight, spacing, textX, textY, drawX, drawY, padLeft = 0, padRight = 0, padBottom = 0;
    float fontScaleY;
    int direction;
    int halign, valign;
    float fontScale;
    String text;
    Color color, shadowColor;

    TextLabel() {
    }

    /**
     * recalc lays the text out again in the shared DrawUtils.layout. textWidth is updated only by
     * setText.
     */
    public void setX(float x, boolean recalc) {
        this.x = x;
        if (recalc) {
            BitmapFont.BitmapFontData data = GameAssets.boldFont.getData();
            // This sets the scale on the shared bold font's data, so the scale stays in effect for
            // every later use of that font.
            data.setScale(DrawUtils.getScaleX() * fontScale, fontScaleY);
            DrawUtils.layout.setText(GameAssets.boldFont, text);
        }

        if (halign == Align.right) {
            if (direction == Align.left) {
                textX = x;
                drawX = x - padLeft - padRight;
            } else {
                textX = x - padLeft - padRight;
                drawX = x - padRight;
            }
        } else if (halign == Align.left) {
            if (direction == Align.left) {
                textX = x + padLeft + padRight;
                drawX = x;
            } else {
                textX = x;
                drawX = x + textWidth + padLeft;
            }
        } else {// для центрирования
            if (direction == Align.left) {
                textX = x + (padLeft + padRight) * spacing * 0.5f;
                drawX = textX - textWidth * 0.5f - padLeft - padRight;
            } else {
                textX = x - (padRight + padLeft) * spacing * 0.5f;
                drawX = textX + textWidth * 0.5f + padLeft;
            }

        }
    }

    public void setY(float y, boolean recalc) {

        this.y = y;
        if (recalc) {
            BitmapFont.BitmapFontData data = GameAssets.boldFont.getData();
            data.setScale(DrawUtils.getScaleX() * fontScale, fontScaleY);
            DrawUtils.layout.setText(GameAssets.boldFont, text);
        }

        // Without recalc, DrawUtils.layout holds whatever text was laid out last, and textY uses
        // that height.
        if (valign == Align.top) {
            textY = y;
        } else if (valign == Align.bottom) {
            textY = y + DrawUtils.layout.height;
        } else {
            textY = y + DrawUtils.layout.height * 0.5f;
        }
        // drawY sits half the text height plus half of padBottom below textY.
        drawY = textY - textHeight * 0.5f - padBottom * 0.5f;
    }

    public void setText(String text) {
        this.text = text;
        BitmapFont.BitmapFontData data = GameAssets.boldFont.getData();
        data.setScale(DrawUtils.getScaleX() * fontScale, fontScaleY);
        DrawUtils.layout.setText(GameAssets.boldFont, this.text);
        // Only setText stores textWidth and textHeight, so the positions stay stale until it runs.
        this.textWidth = DrawUtils.layout.width;
        this.textHeight = DrawUtils.layout.height;
        // Passing false reuses the layout measured just above and refreshes textX and drawX for
        // the new width; textY and drawY are not recomputed here.
        setX(x, false);
    }

}

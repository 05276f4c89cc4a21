/*
 * Holds a floating "+score" label with its position, scale and alpha, and draws it as centered
 * text over a black drop shadow.
 */
package com.vellelia.game10;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;

public final class ScorePopup {
    private static final GlyphLayout glyphLayout = new GlyphLayout();
    float alpha;
    float offsetX;
    float offsetY;
    float originX;
    float originY;
    float scale;
    float scaleY;
    SecureNumbers.SecureInt scoreCounter;
    float zoom;

    ScorePopup(int score) {
        this.scoreCounter = new SecureNumbers.SecureInt();
        this.originX = 250.0f;
        this.originY = 1090.0f;
        this.scale = 1.5f;
        this.scoreCounter.set(score);
        this.alpha = 1.0f;
        this.scaleY = 1.0f;
        // Offsets measure how far the fixed origin of 250, 1090 sits from StairLevel's view
        // values.
        this.offsetX = (StairLevel.viewLimit - 250.0f) / 1.0f;
        this.offsetY = (StairLevel.viewOffset - 1090.0f) / 1.0f;
        this.zoom = 1.0f;
    }

    final void draw() {
        // The font scale is set again on each draw because the font is shared.
        GameAssets.boldFont.getData().setScale(this.scale * DrawUtils.getScaleX(), this.scale * DrawUtils.getZoomFactor());
        String str = "+" + this.scoreCounter.get();
        GlyphLayout layout = ScorePopup.glyphLayout;
        layout.setText(GameAssets.boldFont, str);
        // Shadow first, then the colored text on top
        GameAssets.boldFont.setColor(0.0f, 0.0f, 0.0f, this.alpha);
        // Half the measured width and height are subtracted from and added to the origin to center
        // the text on it. Example: a layout 40 wide puts the text at x 230 and its shadow, shifted
        // right 2 and down 2, at x 232.
        GameAssets.boldFont.draw(GameContext.spriteBatch, str, ((this.originX + 2.0f) - (layout.width * 0.5f)), (this.originY + (layout.height * 0.5f)) - 2.0f);
        GameAssets.boldFont.setColor(StairLevel.horizonColor.r, StairLevel.horizonColor.g, StairLevel.horizonColor.b, this.alpha);
        GameAssets.boldFont.draw(GameContext.spriteBatch, str, this.originX - (layout.width * 0.5f), this.originY + (layout.height * 0.5f));
    }
}

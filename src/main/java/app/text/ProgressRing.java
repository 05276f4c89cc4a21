/*
 * Builds the visible pie of a texture region as raw SpriteBatch vertices on every draw. The
 * progress, phase and colour setters only store values, and draw turns them into a fan of
 * triangles whose outer corners lie on the edge of the target rectangle. edgeVertex maps a
 * fraction of a turn to a point on that edge, and putVertex writes one five-float vertex into the
 * shared array. Nothing is cached between draws, so the setters may be called in any order.
 */
package app.text;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;

/**
 * A ring sprite that shows a fraction of its region: the region is cut like a pie, clockwise from
 * twelve o'clock plus the phase, and only the first progress part of the turn is drawn. Used as the
 * progress rings of the mission widget, the booster and the game screen's buttons.
 */
public final class ProgressRing {

    /**
     * The number of quads for a full turn; a partial ring uses proportionally fewer, but at least
     * one.
     */
    private static final int SEGMENTS = 32;

    private final TextureAtlas.AtlasRegion region;

    /**
     * Starts at 1, so a new ring draws whole until progress is set.
     */
    private float progress = 1f;
    private float phase = 0f;
    private final Color color = new Color(Color.WHITE);
    /**
     * Each quad takes four vertices of five floats (x, y, packed colour, u, v), so 32 quads fill
     * the 640 floats exactly.
     */
    private final float[] vertices = new float[SEGMENTS * 20];

    /**
     * The centre and size place the ring where it is first shown; every draw gives its rectangle
     * again, so only the region is kept.
     */
    public ProgressRing(TextureAtlas.AtlasRegion region, float centerX, float centerY, float width, float height) {
        this.region = region;
    }

    /**
     * The drawn fraction of the turn, clamped to 0 to 1.
     */
    public void setProgress(float progress) {
        this.progress = MathUtils.clamp(progress, 0f, 1f);
    }

    public void setValue(float value) {
        setProgress(value);
    }

    /**
     * Where the drawn part starts, as a fraction of a turn clockwise from twelve o'clock.
     */
    public void setPhase(float phase) {
        this.phase = phase;
    }

    /**
     * Shows the whole ring.
     */
    public void start() {
        this.progress = 1f;
    }

    /**
     * The vertices are built on every draw from progress, phase and colour, so there is nothing
     * to build, clear or reset ahead of a draw.
     */
    public void finish() {
    }

    public void prepare() {
    }

    public void refresh() {
    }

    public void setup() {
    }

    public void clear() {
    }

    public void reset() {
    }

    /**
     * Sets red, green and blue; alpha stays as setAlpha left it.
     */
    public void setColor(Color c) {
        color.set(c.r, c.g, c.b, color.a);
    }

    public void setTint(Color c) {
        setColor(c);
    }

    public void setRgba(float r, float g, float b, float a) {
        color.set(r, g, b, a);
    }

    public void setAlpha(float a) {
        color.a = a;
    }

    /**
     * Draws the visible part in the rectangle x, y, w, h as a fan of quads (each quad repeats its
     * last corner, so it is a triangle) from the centre to the rectangle's edge.
     */
    public void draw(SpriteBatch batch, float x, float y, float w, float h) {
        if (progress <= 0f || region == null) return;
        // Progress 0.5 gives ceil(16) = 16 quads and 0.1 gives ceil(3.2) = 4; progress is clamped
        // to at most 1, so count never exceeds 32 and the array cannot overflow.
        final int count = Math.max(1, MathUtils.ceil(SEGMENTS * progress));
        // Packed once per draw, so every vertex of one draw shares the same colour.
        final float packed = color.toFloatBits();
        final float cx = x + w * 0.5f, cy = y + h * 0.5f;
        final float u1 = region.getU(), v1 = region.getV(), u2 = region.getU2(), v2 = region.getV2();
        int k = 0;
        for (int i = 0; i < count; i++) {
            // a0 and a1 split the drawn part evenly: with progress 0.25 and count 8, quad 3 spans
            // 0.09375 to 0.125 of a turn.
            final float a0 = progress * i / count;
            final float a1 = progress * (i + 1) / count;
            // The centre vertex takes the middle of the region, fx = fy = 0.5.
            k = putVertex(k, cx, cy, 0.5f, 0.5f, packed, u1, v1, u2, v2, x, y, w, h);
            k = edgeVertex(k, a0, packed, u1, v1, u2, v2, x, y, w, h);
            k = edgeVertex(k, a1, packed, u1, v1, u2, v2, x, y, w, h);
            // SpriteBatch only accepts quads, which is why the a1 corner is written twice.
            k = edgeVertex(k, a1, packed, u1, v1, u2, v2, x, y, w, h);
        }
        // k is count * 20 here; only that many floats are sent, so data left past it from an
        // earlier, fuller draw is ignored.
        batch.draw(region.getTexture(), vertices, 0, k);
    }

    private int edgeVertex(int k, float turn, float packed, float u1, float v1, float u2, float v2,
                           float x, float y, float w, float h) {
        // sin gives x and cos gives y, so turn 0 points straight up and growing turns move
        // clockwise; a phase of 0.25 starts the ring at three o'clock.
        final float angle = (turn + phase) * MathUtils.PI2;
        final float dx = MathUtils.sin(angle), dy = MathUtils.cos(angle);
        // stretch the direction onto the square around the unit circle
        final float t = 0.5f / Math.max(Math.abs(dx), Math.abs(dy));
        // Angle 0 gives dx 0, dy 1, t 0.5, so fx 0.5, fy 1 (top middle); 45 degrees gives dx = dy
        // ≈ 0.707, t ≈ 0.707, so fx = fy = 1 (top-right corner).
        final float fx = 0.5f + dx * t, fy = 0.5f + dy * t;
        return putVertex(k, x + fx * w, y + fy * h, fx, fy, packed, u1, v1, u2, v2, x, y, w, h);
    }

    private int putVertex(int k, float px, float py, float fx, float fy, float packed,
                          float u1, float v1, float u2, float v2, float x, float y, float w, float h) {
        vertices[k++] = px;
        vertices[k++] = py;
        vertices[k++] = packed;
        vertices[k++] = u1 + (u2 - u1) * fx;
        // v runs from v2 at the bottom (fy 0) to v1 at the top (fy 1), because atlas v grows
        // downward while y grows upward.
        vertices[k++] = v2 + (v1 - v2) * fy;
        return k;
    }
}

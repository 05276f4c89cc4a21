/*
 * Draws a transparent trail under the ball, which it reads each frame from slot 0 of
 * StairLevel.objects. It places itself just below the ball and scales its mesh on y so that it
 * spans from a trailing base height up to the ball. computeBounds runs one-time setup from the
 * ball's scale and bounds, then reset copies the ball's colours. render updates the position,
 * scale, base height and visibility and marks visible meshes; submit then queues the marked
 * meshes. render must therefore run before submit in a frame for anything to be drawn. The base
 * height chases the ball at rates set by the ball's motion phase.
 */
package com.vellelia.game10;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.MathUtils;

/**
 * Stretches its mesh vertically between baseY and the ball in StairLevel.objects slot 0, which render
 * casts to Ball.
 */
public final class AfterburnTrail extends GameBase {

    /**
     * Guards the one-time setup in computeBounds; the reset call after it is not guarded.
     */
    private boolean initialized = false;

    /**
     * Starts at -1, so unless the ball reports -1 its first phase read in state 3 counts as a
     * phase change.
     */
    private int lastPhase = -1;

    /**
     * World height of the trail's lower end; the y scale stretches the mesh from here up to the
     * ball.
     */
    private float baseY = -1;

    @Override
    public final void computeBounds() {
        // One-time setup copies the scale of object 0 and starts baseY at the bottom of that
        // object's bounds. reset then runs on every call.
        if (!initialized) {
            // Reads slot 0, so the ball must already be in StairLevel.objects when this first
            // runs.
            GameBase player = StairLevel.objects.get(0);

            meshes[0].scale.set(player.meshes[0].scale);

            baseY = player.getPosition().y - player.bounds.getHeight();
            active = true;

            super.computeBounds();

            initialized = true;
        }

        reset();
    }

    @Override
    public final void submit(float deltaTime, BoardRenderer boardRenderer) {
        // Only queues meshes after render marked a visible one, and clears the mark so each render
        // is queued once.
        if (!pendingDraw) {
            return;
        }

        for (int i = 0; i < meshes.length; i++) {
            EntityMesh m = meshes[i];

            if (m != null && m.visible) {
                boardRenderer.addTransparent(m);
            }
        }

        pendingDraw = false;
    }

    @Override
    public final boolean render(int index, float deltaTime, PerspectiveCamera cam) {
        snapshot(deltaTime);

        switch (state) {
            // Any state below 3 moves straight to 3 on the first frame.
            case 0:
            case 1:
            case 2:
                // active is not touched here, so if computeBounds set it, the transform block
                // below still runs on this frame.
                state = 3;
                break;
            case 3: {
                // The cast throws ClassCastException if slot 0 holds anything other than a Ball.
                Ball ball = (Ball)StairLevel.objects.get(0);

                // The trail is updated only while the ball is in state 3; any other ball state
                // hides it and leaves baseY and lastPhase as they were.
                if (ball.state == 3) {
                    active = true;

                    float trailHeight = bounds.getHeight();

                    float ballHeight = ball.positions[StairLevel.swapReadIndex].y;

                    // Sits just below and slightly in front of the ball.
                    positions[StairLevel.swapReadIndex].y = ballHeight - 0.025f;
                    positions[StairLevel.swapReadIndex].z = ball.getPosition().z + 0.0085f;

                    // delta is taken before baseY moves below, so this frame's stretch uses the
                    // old base and the new base shows from the next frame.
                    float delta = ballHeight - baseY;

                    scale.x = 0.75f;
                    // The height scale spans baseY to the ball: ball 2.0, base 1.0 and height 0.5
                    // give 2.0. It is negative when the ball is below baseY.
                    scale.y = delta / trailHeight;

                    // isZero uses the library's small default tolerance, so a near-zero stretch
                    // hides the trail instead of drawing a flat mesh.
                    if (MathUtils.isZero(scale.y)) {
                        active = false;
                    } else {
                        active = true;
                    }

                    // Move the base height towards the ball, depending on its motion phase

                    if (ball.getMotionPhase() != lastPhase) {
                        // lastPhase is updated first, so the jump below happens once per phase
                        // change and later frames of the same phase take the gradual branch.
                        lastPhase = ball.getMotionPhase();

                        if (ball.isAwaitingLanding()) {
                            // The base jumps to one ball height above the ball: a ball at 2.0 with
                            // height 0.5 gives baseY 2.5, and if the ball holds still the next
                            // delta is -0.5, so the scale turns negative.
                            baseY = ballHeight + ball.bounds.getHeight();
                        } else if (ball.isSettling()) {
                            // Closes half the gap at once: ball 2.0 and base 1.0 give a new base
                            // of 1.5.
                            baseY += delta * 0.5f;
                        } else if (ball.isBouncingUp()) {
                            // The base snaps onto the ball, so next frame's stretch equals only
                            // the distance the ball moved.
                            baseY = ballHeight;
                        } else {
                            // Any other new phase uses the same halving as settling.
                            baseY += delta * 0.5f;
                        }
                    } else {
                        // Within an unchanged phase, settling and falling are checked before
                        // smashing, so they win even while the ball is smashing.
                        if (ball.isSettling() || ball.isFalling()) {
                            // A factor of 1.0 puts baseY on the ball, so the next frame's stretch
                            // is near zero.
                            baseY += delta * 1.0f;
                        } else {
                            // While smashing, the base closes 2% of the gap per call: a gap of 1.0
                            // moves baseY by 0.02 and leaves 0.98.
                            if (ball.smashing) {
                                // Rates apply per render call, not per second. The clamp limits
                                // how far the stretch goes below the base.
                                baseY += delta * 0.02f;

                                // Only the negative side is capped; a large positive stretch
                                // passes through unchanged.
                                if (scale.y < -4.85f) {
                                    scale.y = -4.85f;
                                }
                            } else {
                                // A gap of 1.0 shrinks to 0.97. The base keeps moving while the
                                // smashing check below hides the trail, so it still follows the
                                // ball.
                                baseY += delta * 0.03f;
                            }
                        }
                    }

                    // Drawn only while the ball is hooked.
                    active = active && ball.smashing;
                } else {
                    // baseY and lastPhase are left untouched while hidden.
                    active = false;
                }

                break;
            }
        }

        // Rebuild the transform and mark visible meshes for drawing
        if (active) {
            // Translating before scaling keeps the stretch about the object's own origin.
            transform.idt();
            transform.translate(positions[StairLevel.swapReadIndex]);
            transform.scale(scale.x, scale.y, scale.z);

            updateTransforms(deltaTime);

            for (int i = 0, l = meshes.length; i < l; i++) {
                EntityMesh mesh = meshes[i];

                if (mesh != null && mesh.visible) {
                    // Light vectors are refreshed for each visible mesh on every active frame,
                    // after the transform is rebuilt.
                    mesh.updateLightVectors(cam);
                    pendingDraw = true;
                }
            }
        }

        return true;
    }

    @Override
    public final void reset() {
        // Reads slot 0 on each call, so the ball's current colours are copied whenever reset or
        // computeBounds runs.
        GameBase player = StairLevel.objects.get(0);

        meshes[0].ambientColor.set(player.meshes[0].ambientColor);
        meshes[0].diffuseColor.set(player.meshes[0].diffuseColor);
        meshes[0].specularColor.set(player.meshes[0].specularColor);
    }

}

/*
 * Short-lived 3D body that moves, spins and shrinks each frame; render returns false once the body
 * is too small or, at a low frame rate, too old. render adds to elapsed time, folds gravity into
 * verticalSpeed, calls snapshot to copy the write slot into the read slot and step it, shrinks the
 * scale and advances the three angles. It then builds the transform and passes it to the visible
 * mesh parts through updateTransforms. When the body is visible and in state 3 it sets
 * pendingDraw, which submit consumes to hand the body to the BoardRenderer. All per-frame values
 * live in two slots picked by StairLevel.swapReadIndex and swapWriteIndex.
 */
package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Matrix4;

public final class DriftingBody extends GameBase {

    /**
     * Seconds since the body started rendering; drives both the frame-rate cutoffs and the shrink
     * phases.
     */
    float elapsed;
    /**
     * Added to verticalSpeed, scaled by dt, on every render.
     */
    float gravity;
    /**
     * Degrees per second added to angles (about X), spins (about Y) and rolls (about Z)
     * respectively.
     */
    float spinX;
    float spinY;
    float spinZ;
    /**
     * Multiplies the direction vector in snapshot; verticalSpeed is added to y on top of it.
     */
    float velocityScale;
    float verticalSpeed;

    @Override public void computeBounds() {
        super.computeBounds();

        // Instancing is turned on only when a GL ES 3.0 context exists.
        if (Gdx.gl30 != null)
            for (int i = 0; i < this.meshes.length; i++)
                this.meshes[i].enableInstancing();
    }

    @Override public void submit(float dt, BoardRenderer boardRenderer) {
        // pendingDraw is set in render; clearing it here queues the body at most once per render.
        if ( this.pendingDraw ) {
            boardRenderer.addRenderables(this);

            this.pendingDraw = false;
        }
    }

    @Override public boolean render(int threadId, float dt, PerspectiveCamera camera) {
        this.elapsed += dt;

        // Drop the effect early when the frame rate is low
        int fps = Gdx.graphics.getFramesPerSecond();
        // fps 48 drops the body after 0.5 s, fps 54 after 0.85 s and fps 56 after 1.0 s; at 57 or
        // above these checks never end it.
        if ( fps < 50 && this.elapsed > 0.5f )
            return false;
        if ( fps < 55 && this.elapsed > 0.85f )
            return false;
        if ( fps < 57 && this.elapsed > 1.0f )
            return false;

        // Gravity is applied before snapshot, so this frame's move already uses the updated
        // vertical speed.
        this.verticalSpeed += this.gravity * dt;

        this.snapshot(dt);

        float shrinkDelay = 0f;

        // Above 57 fps each shrink phase lasts 0.25 s longer.
        if (fps > 57)
            shrinkDelay = 0.25f;

        // The factors apply per frame, not per second: at 60 fps the scale shrinks by 0.995 until
        // 0.75 s, by 0.95 until 1.5 s, then by 0.85.
        if ( this.elapsed < 0.50f + shrinkDelay )
            this.scale.scl(0.995f);
        else if ( this.elapsed < 1.25f + shrinkDelay )
            this.scale.scl(0.95f);
        else {
            this.scale.scl(0.85f);
        }

        // The body ends as soon as any one axis falls below 0.03.
        if ( this.scale.x < 0.03f || this.scale.y < 0.03f || this.scale.z < 0.03f )
            return false;

        // Each new angle goes to the read slot: the write-slot angle plus its spin rate times dt.
        this.angles[StairLevel.swapReadIndex] = this.angles[StairLevel.swapWriteIndex] + this.spinX * dt;
        this.spins[StairLevel.swapReadIndex] = this.spins[StairLevel.swapWriteIndex]  + this.spinY * dt;
        this.rolls[StairLevel.swapReadIndex] = this.rolls[StairLevel.swapWriteIndex]  + this.spinZ * dt;

        // One wrap per frame holds the angle inside (-360, 360) as long as a single frame's step
        // stays under 360 degrees.
        if ( this.angles[StairLevel.swapReadIndex] >= 360.0f )
            this.angles[StairLevel.swapReadIndex] = this.angles[StairLevel.swapReadIndex] - 360.0f;
        else if ( this.angles[StairLevel.swapReadIndex] <= -360.0f )
            this.angles[StairLevel.swapReadIndex] = this.angles[StairLevel.swapReadIndex] + 360.0f;

        if ( this.spins[StairLevel.swapReadIndex] >= 360.0f )
            this.spins[StairLevel.swapReadIndex] = this.spins[StairLevel.swapReadIndex] - 360.0f;
        else if ( this.spins[StairLevel.swapReadIndex] <= -360.0f )
            this.spins[StairLevel.swapReadIndex] = this.spins[StairLevel.swapReadIndex] + 360.0f;

        if ( this.rolls[StairLevel.swapReadIndex] >= 360.0f )
            this.rolls[StairLevel.swapReadIndex] = this.rolls[StairLevel.swapReadIndex] - 360.0f;
        else if ( this.rolls[StairLevel.swapReadIndex] <= -360.0f )
            this.rolls[StairLevel.swapReadIndex] = this.rolls[StairLevel.swapReadIndex] + 360.0f;

        // Order matters: translate to the read-slot position, rotate about X, rotate about Y only
        // above 52 fps and about Z only above 56 fps, then scale.
        this.transform.idt();

        this.transform.translate(this.positions[StairLevel.swapReadIndex]);

        this.transform.rotate(1f, 0f, 0f, this.angles[StairLevel.swapReadIndex]);

        if (fps > 52)
            this.transform.rotate(0f, 1f, 0f, this.spins[StairLevel.swapReadIndex]);

        if (fps > 56)
            this.transform.rotate(0f, 0f, 1f, this.rolls[StairLevel.swapReadIndex]);

        float localScaleX = this.scale.x;
        float localScaleY = this.scale.y;
        float localScaleZ = this.scale.z;

        // The first mesh part's scale is folded into the body scale; an empty mesh array leaves
        // the body scale unchanged.
        if (this.meshes.length > 0) {
            localScaleX *= this.meshes[0].scale.x;
            localScaleY *= this.meshes[0].scale.y;
            localScaleZ *= this.meshes[0].scale.z;
        }

        this.transform.scale(localScaleX, localScaleY, localScaleZ);

        this.updateTransforms(dt);

        // Culling tests the write-slot position, not the read slot that was just stepped.
        this.visible = camera.frustum.sphereInFrustumWithoutNearFar(this.positions[StairLevel.swapWriteIndex], this.radius);

        // Light vectors are refreshed only for bodies that will be drawn.
        if (this.visible && this.state == 3) {
            this.pendingDraw = true;

            for ( final EntityMesh meshPart : this.meshes )
                meshPart.updateLightVectors(camera);
        }

        // State 2 becomes 3 only after this frame's draw check, so a new body is first queued on
        // the following frame.
        if (this.state == 2)
            this.state = 3;

        return true;
    }

    /**
     * directions acts as a velocity. With direction x = 2, velocityScale 1 and dt 0.016, x moves
     * 0.032.
     */
    @Override public void snapshot(float dt) {
        // The read slot starts as a copy of the write slot, so each step begins from the last
        // written state.
        this.positions[StairLevel.swapReadIndex].x = this.positions[StairLevel.swapWriteIndex].x;
        this.positions[StairLevel.swapReadIndex].y = this.positions[StairLevel.swapWriteIndex].y;
        this.positions[StairLevel.swapReadIndex].z = this.positions[StairLevel.swapWriteIndex].z;

        this.directions[StairLevel.swapReadIndex].x = this.directions[StairLevel.swapWriteIndex].x;
        this.directions[StairLevel.swapReadIndex].y = this.directions[StairLevel.swapWriteIndex].y;
        this.directions[StairLevel.swapReadIndex].z = this.directions[StairLevel.swapWriteIndex].z;

        // Vertical example: direction y 0, verticalSpeed -3 and dt 0.02 give a y move of -0.06.
        this.moves[StairLevel.swapReadIndex].x = this.directions[StairLevel.swapWriteIndex].x;
        this.moves[StairLevel.swapReadIndex].y = this.directions[StairLevel.swapWriteIndex].y;
        this.moves[StairLevel.swapReadIndex].z = this.directions[StairLevel.swapWriteIndex].z;
        this.moves[StairLevel.swapReadIndex].scl(this.velocityScale * dt);
        this.moves[StairLevel.swapReadIndex].y += this.verticalSpeed * dt;

        this.positions[StairLevel.swapReadIndex].add(
                this.moves[StairLevel.swapReadIndex]
        );
    }
    
    /**
     * Gives each visible mesh part a depth for sorting, a world transform and its inverse.
     */
    @Override public void updateTransforms(float dt) {
        for ( final EntityMesh meshPart : this.meshes ) {
            if ( !meshPart.visible )
                continue;

            // squared distance from the part to the camera
            final float dx = this.positions[StairLevel.swapWriteIndex].x + meshPart.position.x + meshPart.offset.x
                    - GameContext.perspectiveCamera.position.x;
            final float dy = this.positions[StairLevel.swapWriteIndex].y + meshPart.position.y + meshPart.offset.y
                    - GameContext.perspectiveCamera.position.y;
            final float dz = this.positions[StairLevel.swapWriteIndex].z + meshPart.position.z + meshPart.offset.z
                    - GameContext.perspectiveCamera.position.z;
            // The distance stays squared, which keeps the ordering and avoids a square root.
            meshPart.sortDepth = dz * dz + (dy * dy + dx * dx);
            meshPart.transform.idt();

            // The part transform was just reset to identity, so this multiplication leaves it
            // equal to the body transform; the part's position and offset only affect sortDepth.
            Matrix4.mul(
                    meshPart.transform.val,
                    this.transform.val
            );

            // inv() throws for a matrix that cannot be inverted; the catch lets the loop carry on
            // with the next part.
            try {
                meshPart.inverseTransform.set(meshPart.transform);
                meshPart.inverseTransform.inv();
            }
            catch (Exception ignored) {
            }
        }
    }

}

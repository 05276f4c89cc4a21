/*
 * Model-backed object that is set up once and then either held in place or carried along. The
 * first call to computeBounds raises the position by height, copies the write slot into the read
 * slot and picks a random width and depth scale around the height. Every call to computeBounds
 * then reapplies the mesh colours through reset. render steps a state machine: state 1 builds the
 * transform and collider once and makes the sprite active, and state 4 recomputes y with
 * MathUtil.damp and advances z each frame. Once the sprite is active it is queued for drawing
 * every frame through pendingDraw.
 */
package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import util.MathUtil;

public final class ModelSprite extends GameBase {

    /**
     * The first argument to MathUtil.damp in state 4; it is static, so one value serves all
     * instances.
     */
    public static float smoothing = 1.0f;

    /**
     * Set through setHeight before computeBounds; used both as the upward offset of the position
     * and as the y scale.
     */
    private float height;
    private boolean initialized = false;

    @Override public void computeBounds() {
        // Without this guard, a repeated call would raise the position again and pick a new random
        // scale.
        if (!this.initialized) {
            this.initialized = true;

            super.computeBounds();

            if (Gdx.gl30 != null)
                for (int i = 0; i < this.meshes.length; i++)
                    this.meshes[i].enableInstancing();

            // Height goes into the write slot and is then copied, so both slots match before the
            // first render.
            this.positions[StairLevel.swapWriteIndex].y += this.height;
            this.positions[StairLevel.swapReadIndex].set( this.positions[StairLevel.swapWriteIndex] );
            this.directions[StairLevel.swapReadIndex].set( this.directions[StairLevel.swapWriteIndex] );
            this.spins[StairLevel.swapReadIndex] = this.spins[StairLevel.swapWriteIndex];
            this.angles[StairLevel.swapReadIndex] = this.angles[StairLevel.swapWriteIndex];
            this.rolls[StairLevel.swapReadIndex] = this.rolls[StairLevel.swapWriteIndex];

            final float widthVariance = 0.50f;
            final float depthVariance = 0.70f;

            // For example, a random value of 0.2 gives width 0.25 - 0.1 + 0.45 = 0.6; values from
            // 0 to 1 span x scales of 0.45 ± 0.25 and z scales of 0.5 ± 0.35.
            final float localWidth = widthVariance / 2 - DrawUtils.random.nextFloat() * widthVariance;
            final float localDepth = depthVariance / 2 - DrawUtils.random.nextFloat() * depthVariance;

            this.scale.set(
                    localWidth + 0.45f,
                    this.height,
                    localDepth + 0.5f
            );
        }

        // Runs on every call, so the colours follow the current StairLevel accent colours even
        // after setup is done.
        this.reset();
    }

    @Override public void submit(float dt, BoardRenderer boardRenderer) {
        if ( this.pendingDraw ) {
            boardRenderer.addRenderables(this);

            this.pendingDraw = false;
        }
    }

    @Override public boolean render(int threadId, float dt, PerspectiveCamera camera) {
        // Only states 0, 1, 2, 4 and 9 change anything here; any other state, such as 3 or 10,
        // goes straight to the drawing block below.
        switch ( this.state ) {
            case 0: {
                this.state = 1;

                break;
            }

            // Transform and collider are computed once here; in states 2 and 3 the sprite keeps
            // this placement.
            case 1: {
                this.transform.idt();

                this.transform.translate(this.positions[StairLevel.swapReadIndex]);

                // Here spins rotate about X and angles about Y.
                this.transform.rotate(1f, 0f, 0f, this.spins[StairLevel.swapReadIndex]);
                this.transform.rotate(0f, 1f, 0f, this.angles[StairLevel.swapReadIndex]);
                this.transform.rotate(0f, 0f, 1f, this.rolls[StairLevel.swapReadIndex]);

                this.transform.scale(this.scale.x, this.scale.y, this.scale.z);

                // After configure, the collider centre is offset by the position once more and its
                // extent is scaled by the sprite scale.
                this.collider.configure(this.bounds, this.transform);

                final Vector3 globalPosition = this.positions[StairLevel.swapReadIndex];
                this.collider.center.add(globalPosition);

                final float extraBoundSize = 1f;
                // With extraBoundSize at 1, x and z keep the plain scale; a larger value would
                // widen the collider on those two axes only.
                this.collider.extent.scl(extraBoundSize * this.scale.x, this.scale.y, extraBoundSize * this.scale.z);

                this.updateTransforms(dt);

                this.state = 2;
                // From this point the drawing block below runs every frame.
                this.active = true;

                break;
            }

            case 2: {
                this.state = 3;

                break;
            }

            case 4: {
                // This stores the same Vector3 object in both slots, so the y and z changes below
                // land in the write slot too and carry into the next frame.
                this.positions[StairLevel.swapReadIndex] = this.positions[StairLevel.swapWriteIndex];
                final Vector3 position = this.positions[StairLevel.swapReadIndex];

                // y is recomputed each frame from MathUtil.damp with smoothing, 0.38 and dt, while
                // z grows by 1.2 per second; at dt 0.02 that adds 0.024.
                position.y = MathUtil.damp(smoothing, 0.38f, dt, position.y);
                position.z += 1.2f * dt;

                this.transform.idt();

                this.transform.translate(this.positions[StairLevel.swapReadIndex]);

                this.transform.rotate(1f, 0f, 0f, this.spins[StairLevel.swapReadIndex]);
                this.transform.rotate(0f, 1f, 0f, this.angles[StairLevel.swapReadIndex]);
                this.transform.rotate(0f, 0f, 1f, this.rolls[StairLevel.swapReadIndex]);

                this.transform.scale(this.scale.x, this.scale.y, this.scale.z);

                this.collider.configure(this.bounds, this.transform);

                final Vector3 globalPosition = this.positions[StairLevel.swapReadIndex];
                this.collider.center.add(globalPosition);

                final float extraBoundSize = 1f;
                this.collider.extent.scl(extraBoundSize * this.scale.x, this.scale.y, extraBoundSize * this.scale.z);

                this.updateTransforms(dt);

                break;
            }

            case 9: {
                this.state = 10;

                break;
            }
        }

        if (this.active) {
            // Visibility is tested on the write-slot position, but pendingDraw is set for every
            // active sprite either way.
            this.visible = GameContext.perspectiveCamera.frustum.sphereInFrustumWithoutNearFar(this.positions[StairLevel.swapWriteIndex], this.radius);

            this.pendingDraw = true;

            for ( final EntityMesh meshPart : this.meshes )
                meshPart.updateLightVectors(camera);
        }

        return true;
    }

    /**
     * Colours only the first mesh part, using the StairLevel accent colours and a fixed low
     * specular; needs at least one mesh.
     */
    @Override public void reset() {
        this.meshes[0].ambientColor.set(StairLevel.accentColorA.r, StairLevel.accentColorA.g, StairLevel.accentColorA.b);
        this.meshes[0].diffuseColor.set(StairLevel.accentColorB.r, StairLevel.accentColorB.g, StairLevel.accentColorB.b);
        this.meshes[0].specularColor.set(0.2f,  0.2f,  0.2f);
        this.meshes[0].specularPower = 512f;
    }

    final void setHeight(float heightScale) {
        this.height = heightScale;
    }

}

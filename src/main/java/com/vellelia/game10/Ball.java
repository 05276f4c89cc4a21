/*
 * Runs the player's ball one frame at a time. render first copies the previous frame's pose
 * forward with snapshot, then steps a state machine: drop-in growth, bounce phases and landings,
 * smashing through platforms, the flash sequence that breaks several platforms, the idle wobble,
 * and the death countdown. At the end of each frame it builds the transform and updates the
 * particle emitters. render only raises pending flags for sounds and vibration, and submit plays
 * them and clears them. computeBounds creates the emitters that render and reset use, so it has to
 * run first. Progress is shared with StairLevel through its static platform index, double-buffer
 * indexes and afterburn fields.
 */
package com.vellelia.game10;

import app.text.HslColor;
import util.MathUtil;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

/**
 * The player's ball. render drives it by state: 0 waits for the current platform, 1 and 2 grow it
 * in, and 3 plays (bouncing in motion phases 0 to 4, smashing, or the flash sequence). 100 and 101
 * are idle, and 6 to 10 count down after death. Position, rotation and direction are kept in
 * src/dst pairs indexed by StairLevel.swapReadIndex and StairLevel.swapWriteIndex.
 */
public final class Ball extends GameBase {
    /**
     * Shared by every Ball instance because it is static. Flash stage 0 stores the offset from the
     * ball to the camera here, and stage 2 reuses it to move the corona and flare toward the
     * camera.
     */
    private static Vector3 toCamera = new Vector3();
    /**
     * Copy of the first mesh part's vertex floats, taken from the collision mesh when there is
     * one. It is only reallocated when too small for vertexCount * vertexSize floats.
     */
    private float[] vertices;
    /**
     * Floats per vertex. It is the mesh's byte size per vertex divided by 4, so 32 bytes gives 8.
     */
    private int vertexSize;
    /**
     * Seconds spent in the current part of the flash sequence. It is cleared when stage 1 moves to
     * 2 and again when stage 3 moves to 4.
     */
    private float phaseTime;
    /**
     * How many platforms flash stage 3 called startDelay on. Stage 4 adds it to both
     * stairBaseIndex and stairOffset.
     */
    private int brokenCount;
    /**
     * Created lazily in flash stage 0 and reused by later flashes. submit hands them to the
     * renderer only while flashStage is 1, 2 or 3.
     */
    private Decal coronaDecal;
    private Decal flareDecal;
    private Decal glowDecal;
    /**
     * Side length of the corona and flare decals. It starts at 0.1, grows 1 per second in stage 1
     * until it reaches about 0.75, then grows 20 per second in stage 2.
     */
    private float flashSize;
    /**
     * Set once the one-time mesh copy and emitter setup in computeBounds is done. Later calls skip
     * that block and only zero the rotations and reset.
     */
    boolean initialized = false;
    /**
     * While true, render drives the ball straight down at boosted speed and crushes platforms
     * instead of bouncing. The squash at the end of motion phase 4 clears it.
     */
    boolean smashing = false;
    /**
     * Makes submit play the landing sound at 0.35 volume instead of full volume. The growth that
     * ends in state 3 clears it.
     */
    boolean quietDrop = false;
    /**
     * Raised by render and consumed by submit, which plays the matching sound and clears the flag,
     * so each event sounds once.
     */
    boolean dropSoundPending = false;
    boolean highDropSoundPending = false;
    boolean finishPending = false;
    boolean deathPending = false;
    /**
     * Sub-phase of play state 3: 0 rises and slows, 1 speeds up downward, 2 unstretches, 3 falls
     * and checks for a landing, 4 squashes on the platform.
     */
    private int motionPhase = 0;
    /**
     * Speed in units per second that the falling phases return to. The smash and bounce arithmetic
     * is derived from it.
     */
    private float baseSpeed = 1.5f;
    /**
     * Seconds since the death countdown began. It is counted only in state 7.
     */
    private float stateTimer = 0f;
    /**
     * Distance per second along the current direction. snapshot multiplies it by dt, so 0 holds
     * the ball in place whatever the direction.
     */
    private float moveSpeed = 0f;
    /**
     * Half-width used for the isClear span tests. computeBounds sets it from the bounds.
     */
    private float contactHalfWidth = 0f;
    /**
     * Turn bookkeeping for skins that turn about Y. turnTarget flips sign on every landing, and
     * turnSpeed is set at the end of each squash.
     */
    private float turnStart = 0f;
    private float turnTarget = 15f;
    private float turnSpeed = 0f;
    /**
     * Spin bookkeeping. spinSpeed starts at 540 after a squash and decays once 60% of spinRange is
     * covered.
     */
    private float spinStart = 0f;
    private float spinRange = 0f;
    private float spinSpeed = 0f;
    /**
     * Lowest y seen during play, read through getLowestY.
     */
    private float lowestY = 0f;
    /**
     * Trail emitter. configureTrail holds its normal settings, reset sets its colours, and a fatal
     * hit rebuilds it as an explosion burst.
     */
    ParticleEmitter parts = null;
    /**
     * Flame emitter. render moves and updates it only while StairLevel.afterburnActive is set.
     */
    ParticleEmitter afterburnEmitter = null;
    /**
     * Idle spin state. twitchTimer counts down every idle frame and also gates when a random
     * twitch may start.
     */
    private boolean twitching = false;
    private float twitchTimer = -3f;
    private float twitchSpeed = 0f;
    /**
     * Speed of the idle squash and stretch. It starts at 1 and becomes 0.5 after the first clamp.
     */
    private float wobbleSpeed = 1f;
    private boolean wobbleShrinking = true;
    /**
     * Flash sequence step from 0 to 4. It is only advanced while flashRunning is set.
     */
    private int flashStage = 0;
    private boolean flashRunning = false;

    // default settings of the trail emitter
    private void configureTrail() {
        parts.durationTimer = .15f;
        parts.duration = 1.35f;
        parts.stopped = false;
        parts.setRate(150);
        parts.suppressInitialSpawn = true;
        parts.velocityMode = 0;
        parts.position.x = 0f;
        parts.position.y = 0f;
        parts.position.z = 0f;
        parts.initialVelocity.set(0f, 0.25f, 0f);
        parts.velocity.set(0f, 0f, 0f);
        parts.useOffset = false;
        parts.spread.set(0f, 0f, 0f);
        parts.velocitySpread.set(1f, 0f, 1f);
        parts.minSpeed = .65f;
        parts.speedRange = .05f;
        // The start scale is 15 times scaleWidth and the end scale is 0.001 times scaleWidth, so
        // trail particles shrink almost to nothing over their life.
        parts.startScale = 3f * 5f * GameContext.scaleWidth;
        parts.scaleVariance = 3f * GameContext.scaleWidth;
        parts.endScale = GameContext.scaleWidth * 0.001f;
        parts.gravity.y = -1f;
        parts.gravityMin = 0.25f;
        parts.gravityAccel = 0.85f;
    }

    @Override
    public final void computeBounds() {
        angles[0] = 0;
        angles[1] = 0;
        spins[0] = 0;
        spins[1] = 0;
        rolls[0] = 0;
        rolls[1] = 0;
        if (!initialized) {
            super.computeBounds();
            EntityMesh firstPart = meshes[0];
            Mesh mesh = firstPart.collisionMesh;
            if (mesh == null) {
                mesh = firstPart.mesh;
            }
            // getVertexSize is in bytes. Dividing by 4 converts it to float slots, which is what
            // getVertices fills.
            vertexSize = mesh.getVertexSize() / 4;
            int vertexCount = mesh.getNumVertices();
            if (vertices == null || vertices.length < vertexSize * vertexCount) {
                vertices = null;
                vertices = new float[vertexCount * vertexSize];
            }
            mesh.getVertices(vertices);

            // created marks a newly created trail emitter, so start runs only once and only after
            // configureTrail has set it up.
            boolean created = false;
            if (parts == null) {
                created = true;
                // parts is created here only on the first setup. created remembers that case so
                // that start is called after configureTrail has set the trail up.
                parts = new ParticleEmitter(2, meshes.length, 5);
            }
            // The afterburn emitter is built and started once. It starts at the ball's position
            // lowered by 0.3 and moved 0.3 back, with spread proportional to the ball width, and
            // render overwrites its position on every boosted frame.
            if (afterburnEmitter == null) {
                afterburnEmitter = new ParticleEmitter(0, 1, 1);
                afterburnEmitter.durationTimer = -1000f;
                afterburnEmitter.setRate(88);
                afterburnEmitter.velocityMode = 1;
                afterburnEmitter.duration = .5f;
                afterburnEmitter.useOffset = false;
                afterburnEmitter.position.set(getPosition());
                afterburnEmitter.position.y -= 0.3f;
                afterburnEmitter.position.z -= 0.3f;
                afterburnEmitter.spread.set(bounds.getWidth() * 1f, bounds.getWidth() * 1.35f, bounds.getWidth() * 2f);
                afterburnEmitter.initialVelocity.set(0f, 0.1f, 0f);
                afterburnEmitter.velocitySpread.set(0.1f, 0.1f, 0.1f);
                afterburnEmitter.velocity.set(0f, 0f, 0f);
                afterburnEmitter.gravity.y = -1f;
                afterburnEmitter.gravityMin = -0.01f;
                afterburnEmitter.gravityAccel = -0.01f;
                afterburnEmitter.minSpeed = 0.25f;
                afterburnEmitter.speedRange = 0.1f;
                afterburnEmitter.startScale = 109.5f * GameContext.scaleWidth;
                afterburnEmitter.endScale = 18.25f * GameContext.scaleWidth;
                afterburnEmitter.scaleVariance = 3f * GameContext.scaleWidth;
                afterburnEmitter.spinVariance = 360f * 2f;
                afterburnEmitter.spawnWeights[0] = 1f;
                // Each flame particle starts orange, shifts toward red and fades to 0.8 alpha at
                // its end colour.
                afterburnEmitter.startColors[0].set(0.9f, 0.50f, 0.15f, 1f);
                afterburnEmitter.colorVariance[0].set(0.2f, .15f, .05f, 0f);
                afterburnEmitter.endColors[0].set(0.85f, .15f, .05f, 0.8f);
                afterburnEmitter.start();
            }
            // configureTrail has to come before parts.start so the emitter starts with the trail
            // settings.
            configureTrail();
            if (created) {
                parts.start();
            }
            initialized = true;
        }
        // reset sets the mesh and trail colours. It runs after the emitters exist, so the parts !=
        // null checks in reset pass and the trail gets its colours.
        reset();
        // contactHalfWidth is 85% of the half width: bounds.max.x 0.5 gives 0.425.
        contactHalfWidth = bounds.max.x * 0.85f;
        // A fresh start of lowest-y tracking. Any later y below 0 in play lowers it.
        lowestY = 0;
    }

    @Override
    public final void submit(float dt, BoardRenderer renderer) {
        if (dropSoundPending) {
            // A quiet drop plays at 0.35 of the normal drop volume.
            GameAssets.playDropScaled(quietDrop ? .35f : 1f);
            dropSoundPending = false;
        }
        if (highDropSoundPending) {
            GameAssets.playDropHigh();
            highDropSoundPending = false;
        }
        if (finishPending) {
            GameAssets.playDead();
            finishPending = false;
        }
        if (deathPending) {
            // Sound.play takes volume, pitch and pan, so the death sound plays at full volume with
            // its pitch lowered to 0.45.
            if (GameState.soundOn && GameAssets.deadSound != null)
                GameAssets.deadSound.play(1f, 0.45f, 0f);
            if (GameState.soundOn && GameAssets.afterDeadSound != null)
                GameAssets.afterDeadSound.play(.5f);
            GameContext.vibrateShort();
            deathPending = false;
        }

        // Stage 0 only prepares the decals and stage 4 waits with them hidden, so they are drawn
        // only in stages 1 to 3.
        if (flashStage > 0 && flashStage < 4) {
            renderer.addDecal(coronaDecal);
            renderer.addDecal(flareDecal);
            renderer.addDecal(glowDecal);
        }

        super.submit(dt, renderer);
    }

    @Override
    public final boolean render(int slot, float dt, PerspectiveCamera camera) {
        if (!flashRunning) {
            snapshot(dt);
        }
        int currentState = state;
        if (currentState == 0) {
            // wait for the current platform before dropping in
            if (StairLevel.objects.get(StairLevel.stairBaseIndex).state == 3) {
                state = 2;
                visible = true;
                scale.set(0.21f, 0.21f, 0.21f);
                directions[0].set(0f, -1f, 0f);
                directions[1].set(0f, -1f, 0f);
            }
        } else if (currentState == 1 || currentState == 2) {
            // Grows by 2.85 per second, so 0.21 to 1 takes about 0.28 s. After respawn moveSpeed
            // is 0, so the ball does not move yet.
            float growth = 2.85f * dt;
            scale.add(growth, growth, growth);
            if (scale.x >= 1f) {
                scale.set(1f, 1f, 1f);
                // When growth finishes, play starts in motion phase 1 at baseSpeed.
                state = 3;
                motionPhase = 1;
                moveSpeed = baseSpeed;
                quietDrop = false;
            }
        } else if (currentState == 3) {
            // What turns depends on skin group and index. Index 10 (and 19 in group 1) turns about
            // Y, and the other group 0 skins and group 1 indexes 16 to 18 spin about X. Remaining
            // group 1 skins turn to turnTarget and stop there.
            if (GameState.getSkinGroup(GameState.skinIndex.get()) == 0) {
                if (index == 10) {
                    float spin = spinSpeed;
                    angles[StairLevel.swapWriteIndex] = dt * spin + angles[StairLevel.swapReadIndex];
                    // Once 60% of spinRange is covered, the spin speed shrinks by 10% per frame
                    // until it reaches 150 or less. With spinStart 0, spinRange 180 and speed 540,
                    // decay starts after 108 degrees: 540, 486, 437 and so on.
                    if ((angles[StairLevel.swapWriteIndex] - spinStart) / spinRange > 0.6f && spin > 150f) {
                        spinSpeed = spin * 0.9f;
                    }
                } else {
                    float spin = spinSpeed;
                    spins[StairLevel.swapWriteIndex] = dt * spin + spins[StairLevel.swapReadIndex];
                    if ((spins[StairLevel.swapWriteIndex] - spinStart) / spinRange > 0.6f && spin > 150f) {
                        spinSpeed = spin * 0.9f;
                    }
                }
            } else if (GameState.getSkinGroup(GameState.skinIndex.get()) == 1) {
                int skin = index;
                if (skin == 10) {
                    float spin = spinSpeed;
                    angles[StairLevel.swapWriteIndex] = dt * spin + angles[StairLevel.swapReadIndex];
                    if ((angles[StairLevel.swapWriteIndex] - spinStart) / spinRange > 0.6f && spin > 150f) {
                        spinSpeed = spin * 0.9f;
                    }
                } else if (skin >= 16 && skin < 19) {
                    float spin = spinSpeed;
                    spins[StairLevel.swapWriteIndex] = dt * spin + spins[StairLevel.swapReadIndex];
                    if ((spins[StairLevel.swapWriteIndex] - spinStart) / spinRange > 0.6f && spin > 150f) {
                        spinSpeed = spin * 0.9f;
                    }
                } else if (skin == 19) {
                    float turn = turnSpeed;
                    angles[StairLevel.swapWriteIndex] = dt * turn + angles[StairLevel.swapReadIndex];
                    // Skin 19 turns with turnSpeed but uses the same 60% decay rule, with
                    // turnTarget as the range.
                    if ((angles[StairLevel.swapWriteIndex] - turnStart) / turnTarget > 0.6f && turn > 150f) {
                        turnSpeed = turn * 0.9f;
                    }
                } else {
                    angles[StairLevel.swapWriteIndex] = turnSpeed * dt + angles[StairLevel.swapReadIndex];
                    float target = turnTarget;
                    // stop turning once the target angle is passed
                    if (target > 0f && angles[StairLevel.swapWriteIndex] > target || target < 0f && angles[StairLevel.swapWriteIndex] < target) {
                        angles[StairLevel.swapReadIndex] = target;
                        angles[StairLevel.swapWriteIndex] = target;
                    }
                }
            }
            if (flashRunning) {
                // elapsed includes this frame's dt. Stage 4 compares it against 1 second.
                float elapsed = phaseTime += dt;
                if (flashStage == 0) {
                    if (coronaDecal == null) {
                        coronaDecal = Decal.newDecal(new TextureRegion(GameAssets.coronaFlareTexture), true);
                    }
                    if (flareDecal == null) {
                        flareDecal = Decal.newDecal(new TextureRegion(GameAssets.coronaFlareTexture), true);
                    }
                    if (glowDecal == null) {
                        glowDecal = Decal.newDecal(new TextureRegion(GameAssets.bangRingTexture), true);
                    }
                    // All three decals start at the ball's read-buffer position and are reset to
                    // the stage 0 sizes and half alpha every time a flash begins.
                    coronaDecal.setPosition(positions[StairLevel.swapReadIndex]);
                    flareDecal.setPosition(positions[StairLevel.swapReadIndex]);
                    glowDecal.setPosition(positions[StairLevel.swapReadIndex]);
                    // GL_SRC_ALPHA and GL_ONE give the glow additive blending.
                    glowDecal.setBlending(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                    flashSize = 0.1f;
                    coronaDecal.setDimensions(0.1f, 0.1f);
                    flareDecal.setDimensions(flashSize, flashSize);
                    glowDecal.setDimensions(0.01f, 0.01f);
                    coronaDecal.setColor(1f, 1f, 1f, 0.5f);
                    flareDecal.setColor(1f, 1f, 0.9f, 0.5f);
                    glowDecal.setColor(1f, 1f, 1f, 0.5f);
                    Camera viewCamera = GameContext.perspectiveCamera;
                    // toCamera is the vector from the ball to the camera. Moving the corona and
                    // flare 21% along it places them in front of the ball, so the ball does not
                    // hide them.
                    toCamera.set(viewCamera.position.x - positions[StairLevel.swapReadIndex].x,
                            viewCamera.position.y - positions[StairLevel.swapReadIndex].y,
                            viewCamera.position.z - positions[StairLevel.swapReadIndex].z);
                    coronaDecal.translate(toCamera.x * 0.21f, toCamera.y * 0.21f, toCamera.z * 0.21f);
                    flareDecal.translate(toCamera.x * 0.21f, toCamera.y * 0.21f, toCamera.z * 0.21f);
                    // Only the glow is turned to face the camera. The other two are oriented by
                    // the newDecal calls and their Z rotations.
                    glowDecal.lookAt(viewCamera.position, viewCamera.up);
                    if (GameState.soundOn && GameAssets.magicSound != null)
                        GameAssets.magicSound.play(1f, 2f, 0f);
                    flashStage = 1;
                } else if (flashStage == 1) {
                    // Growth stops once the size is at least 0.75. From 0.1 this takes about 0.65
                    // s, and the size then holds until phaseTime passes 1.85 s.
                    if (flashSize < 0.75f) {
                        flashSize = dt * 1f + flashSize;
                    }
                    coronaDecal.setDimensions(flashSize, flashSize);
                    flareDecal.setDimensions(flashSize, flashSize);
                    // The two decals turn in opposite directions by a fixed amount per frame, not
                    // per second, so the turn rate follows the frame rate.
                    coronaDecal.rotateZ(2f);
                    flareDecal.rotateZ(-1.85f);
                    if (phaseTime > 1.85f) {
                        if (GameState.soundOn && GameAssets.whipSound != null)
                            GameAssets.whipSound.play(1f, 0.3f, 0f);
                        phaseTime = 0f;
                        flashStage = 2;
                    }
                } else if (flashStage == 2) {
                    // In stage 2 the decals grow by 20 per second, so 0.4 s adds about 8 units.
                    // The glow is kept at 35% of that size.
                    flashSize = 20f * dt + flashSize;
                    coronaDecal.setDimensions(flashSize, flashSize);
                    flareDecal.setDimensions(flashSize, flashSize);
                    float glowSize = flashSize * 0.35f;
                    glowDecal.setDimensions(glowSize, glowSize);
                    // The drift per frame is phaseTime times toCamera, so the decals move toward
                    // the camera faster as the stage goes on.
                    float drift = phaseTime * 1f;
                    coronaDecal.translate(toCamera.x * drift, toCamera.y * drift, toCamera.z * drift);
                    flareDecal.translate(toCamera.x * drift, toCamera.y * drift, toCamera.z * drift);
                    if (phaseTime > 0.1f) {
                        // After 0.1 s the alpha is 0.51 - 0.5 * phaseTime: 0.41 at 0.2 s and 0.31
                        // at 0.4 s, when the stage ends.
                        coronaDecal.setColor(1f, 1f, 1f, 0.51f - phaseTime * 0.5f);
                        flareDecal.setColor(1f, 1f, 0.9f, 0.51f - phaseTime * 0.5f);
                        glowDecal.setColor(1f, 1f, 1f, 0.51f - phaseTime * 0.5f);
                    }
                    if (phaseTime > 0.4f) {
                        flashStage = 3;
                    }
                } else if (flashStage == 3) {
                    // break up to ten platforms below the ball
                    int last = StairLevel.objects.size() - 1;
                    int count = 0;
                    // Only objects strictly before the last one get a delay, so the final object
                    // is never broken here. With 25 objects and base 20, last is 24 and k runs 0
                    // to 3, giving 4 platforms with delays 0 to 3.
                    for (int k = 0; k < 10; k++) {
                        if (StairLevel.stairBaseIndex + k < last) {
                            ((SwingSegment) StairLevel.objects.get(StairLevel.stairBaseIndex + k)).startDelay(k);
                            count++;
                        }
                    }
                    brokenCount = count;
                    phaseTime = 0f;
                    flashStage = 4;
                } else if (flashStage == 4 && elapsed > 1f) {
                    // The ball's target jumps past every broken platform. Landing exactly on the
                    // last index queues the finish sound.
                    StairLevel.stairBaseIndex += brokenCount;
                    StairLevel.stairOffset += brokenCount;
                    if (StairLevel.stairBaseIndex == StairLevel.objects.size() - 1) {
                        finishPending = true;
                    }
                    flashStage = 0;
                    flashRunning = false;
                    // The flash ends by resuming the downward fall at baseSpeed.
                    motionPhase = 1;
                    moveSpeed = baseSpeed;
                    directions[StairLevel.swapWriteIndex].y = -1f;
                }
                // snapshot did not run this frame, so the read pose is copied into the write
                // buffers by hand. This keeps the ball still for the whole flash.
                angles[StairLevel.swapWriteIndex] = angles[StairLevel.swapReadIndex];
                spins[StairLevel.swapWriteIndex] = spins[StairLevel.swapReadIndex];
                rolls[StairLevel.swapWriteIndex] = rolls[StairLevel.swapReadIndex];
                positions[StairLevel.swapWriteIndex].x = positions[StairLevel.swapReadIndex].x;
                positions[StairLevel.swapWriteIndex].y = positions[StairLevel.swapReadIndex].y;
                positions[StairLevel.swapWriteIndex].z = positions[StairLevel.swapReadIndex].z;
            } else {
                if (smashing) {
                    motionPhase = 3;
                    // The smash speed is 1.65 times baseSpeed, 2.475 at the default 1.5, and 2.97
                    // while afterburn is active.
                    float speed = moveSpeed = baseSpeed * 1.65f;
                    if (StairLevel.afterburnActive) {
                        moveSpeed = speed * 1.2f;
                    }
                    directions[StairLevel.swapWriteIndex].y = -1f;
                    GameBase platformObject = StairLevel.objects.get(StairLevel.stairBaseIndex);
                    float platformTop = platformObject.getPosition().y + platformObject.bounds.max.y;
                    // The ball's bottom is its centre minus radius * scale.y. Contact starts once
                    // the platform top reaches it.
                    float ballBottom = positions[StairLevel.swapWriteIndex].y - radius * scale.y;
                    if (platformTop >= ballBottom) {
                        SwingSegment platform = (SwingSegment) platformObject;
                        float overlap = platformTop - ballBottom;
                        boolean squashed;
                        if (!platform.finished) {
                            // yOffset only grows while the ball presses down; it keeps the
                            // largest 0.45 * overlap seen.
                            if (platform.yOffset < 0.45f * overlap) {
                                platform.yOffset = 0.45f * overlap;
                            }
                            // ratio is the fraction of the platform height not yet overlapped. For
                            // height 0.2 and overlap 0.05, ratio is 0.75 and inverse 0.25, so
                            // width grows 2.5%, height drops to 75% and depth grows 16.25%.
                            float ratio = (platform.bounds.getHeight() - overlap) / platform.bounds.getHeight();
                            float inverse = 1f - ratio;
                            platform.scale.x = platform.targetWidth * (inverse * 0.1f + 1f);
                            platform.scale.y = platform.height * ratio;
                            platform.scale.z = (0.65f * inverse + 1f) * platform.depth;
                            for (int k = 0; k < platform.meshes.length; k++) {
                                EntityMesh part = platform.meshes[k];
                                // Only parts with role 1 get the extra depth bulge of up to 35%,
                                // measured from their rest depth.
                                if (part.role == 1) {
                                    part.scale.z = platform.restScaleZ[k] * (inverse * 0.35f + 1f);
                                }
                            }
                            // The platform counts as crushed once its height scale is under 10% of
                            // rest, that is, once the overlap exceeds 90% of its height.
                            squashed = platform.scale.y / platform.height < 0.1f;
                        } else {
                            // A finished platform is never crushed, so the ball keeps pressing on
                            // it without passing or dying.
                            squashed = false;
                        }
                        if (squashed) {
                            float halfWidth = contactHalfWidth;
                            // reach is targetWidth / 6, but never below 0.525.
                            float reach = platform.targetWidth / 6f;
                            if (reach < 0.525f) {
                                reach = 0.525f;
                            }
                            boolean passed;
                            // When isClear rejects this span the ball gets through only while
                            // boost is active. Each such pass drains boostDrain from the level,
                            // and going below zero ends the boost and stops the fire sound.
                            // Without boost the ball dies.
                            if (!platform.isClear(-halfWidth * reach, reach * halfWidth)) {
                                boolean boost = StairLevel.afterburnActive;
                                if (!boost) {
                                    passed = false;
                                } else {
                                    if (boost) {
                                        if ((StairLevel.afterburnLevel -= StairLevel.boostDrain) < 0f) {
                                            StairLevel.afterburnActive = false;
                                            StairLevel.afterburnLevel = 0f;
                                            if (GameState.soundOn) {
                                                Sound fireSound = GameAssets.fireSound;
                                                if (fireSound != null) {
                                                    fireSound.stop();
                                                }
                                            }
                                        }
                                    }
                                    // Passing marks the platform with pendingSpawn and state 6.
                                    // This is the same in both pass paths.
                                    platform.pendingSpawn = true;
                                    platform.state = 6;
                                    passed = true;
                                }
                            } else {
                                platform.pendingSpawn = true;
                                platform.state = 6;
                                passed = true;
                            }
                            if (passed) {
                                // Pre-increment makes the next platform the target right away. The
                                // trail is moved to the crushed platform's top.
                                int next = ++StairLevel.stairBaseIndex;
                                parts.position.y = platformTop;
                                if (next == StairLevel.objects.size() - 1) {
                                    finishPending = true;
                                }
                            } else {
                                // hit a solid part: explode
                                deathPending = true;
                                // The ball is hidden, stopped and set to state 6, and the
                                // countdown branch takes over from the next frame.
                                visible = false;
                                moveSpeed = 0f;
                                state = 6;
                                // The trail is rebuilt as a burst. Some values are set and then
                                // halved, so the final values are duration 4, gravity (0, -1, 0),
                                // gravityMin 0.005, gravityAccel 0.5, minSpeed 0.475 and
                                // speedRange 0.075.
                                parts.durationTimer = 0.15f;
                                parts.setRate(1700);
                                parts.velocityMode = 0;
                                parts.duration = 2f;
                                parts.useOffset = false;
                                parts.position.set(getPosition());
                                parts.position.y = bounds.getHeight() + parts.position.y;
                                parts.spread.set(bounds.getWidth(), bounds.getWidth(), bounds.getWidth());
                                parts.initialVelocity.set(0f, 0.15f, 0f);
                                parts.velocitySpread.set(1f, 0.3f, 1f);
                                Vector3 gravity = parts.gravity;
                                gravity.y = -1f;
                                parts.gravityMin = 0.01f;
                                parts.gravityAccel = 0.75f;
                                parts.minSpeed = 0.95f;
                                parts.speedRange = 0.15f;
                                parts.startScale = 29.2f * GameContext.scaleWidth;
                                parts.scaleVariance = parts.endScale = GameContext.scaleWidth * 1f;
                                parts.duration *= 2f;
                                gravity.scl(0.5f);
                                parts.gravity.set(0f, -1f, 0f);
                                parts.gravityMin *= 0.5f;
                                parts.gravityAccel = 0.5f;
                                parts.minSpeed *= 0.5f;
                                parts.speedRange *= 0.5f;
                                Color endColor = parts.endColors[0];
                                Color startColor = parts.startColors[0];
                                // Each particle fades from the first start colour to the same
                                // colour at zero alpha.
                                endColor.set(startColor.r, startColor.g, startColor.b, 0f);
                                // The emitter is marked stopped before the 350-particle burst is
                                // spawned.
                                parts.stopped = true;
                                parts.spawnBurst(350);
                                // A death always ends afterburn, clears its level and stops the
                                // fire sound when sound is on.
                                StairLevel.afterburnActive = false;
                                StairLevel.afterburnLevel = 0f;
                                if (GameState.soundOn) {
                                    Sound fireSound = GameAssets.fireSound;
                                    if (fireSound != null) {
                                        fireSound.stop();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    int phase = motionPhase;
                    if (phase == 3) {
                        int current = StairLevel.stairBaseIndex;
                        ArrayList<GameBase> list = StairLevel.objects;
                        // The index is bounds-checked against the object list before the platform
                        // is read, so a base past the end skips the landing test.
                        if (current < list.size()) {
                            GameBase platformObject = list.get(StairLevel.stairBaseIndex);
                            float platformTop = platformObject.getPosition().y + platformObject.bounds.max.y;
                            if (platformTop >= positions[StairLevel.swapWriteIndex].y - radius * scale.y) {
                                SwingSegment platform = (SwingSegment) platformObject;
                                float halfWidth = contactHalfWidth;
                                // The landing sound depends on whether isClear accepts a span of
                                // plus or minus 10% of contactHalfWidth around the centre.
                                if (platform.isClear(-halfWidth * 0.1f, halfWidth * 0.1f)) {
                                    dropSoundPending = true;
                                } else {
                                    highDropSoundPending = true;
                                }
                                // A landing vibrates, stops the ball in motion phase 4 and passes
                                // a sway to the platform.
                                GameContext.vibrateMedium();
                                motionPhase = 4;
                                moveSpeed = 0f;
                                platform.propagateSway(-0.25f, 0.03f);
                                if (!smashing) {
                                    // configureTrail puts the normal trail settings back, and
                                    // clearing suppressInitialSpawn lets render update the trail
                                    // again.
                                    configureTrail();
                                    parts.suppressInitialSpawn = false;
                                }
                                parts.position.y = platformTop;
                                // Rotation stops on landing. The squash end sets new turn and spin
                                // speeds.
                                turnSpeed = 0f;
                                spinSpeed = 0f;
                                // turnTarget flips sign on each landing, so the turn target alternates
                                // between 15 and -15 degrees.
                                turnTarget = -turnTarget;
                                // Wrapping both buffers by the same 360 keeps read and write
                                // consistent, so the next snapshot does not jump.
                                float pitch = spins[StairLevel.swapWriteIndex];
                                if (pitch > 360f) {
                                    spins[StairLevel.swapReadIndex] -= 360f;
                                    spins[StairLevel.swapWriteIndex] -= 360f;
                                } else if (pitch < -360f) {
                                    spins[StairLevel.swapReadIndex] += 360f;
                                    spins[StairLevel.swapWriteIndex] += 360f;
                                }
                            }
                        }
                    } else if (phase == 4) {
                        // squash on the platform
                        float speed = baseSpeed;
                        // The squash runs at 4 * baseSpeed, 6 per second by default, so y scale
                        // goes from 1.25 to 0.8 in about 0.075 s.
                        float delta = 4f * speed * dt;
                        scale.x = scale.x + delta;
                        if ((scale.y -= delta) > 0.8f) {
                            GameBase platformObject = StairLevel.objects.get(StairLevel.stairBaseIndex);
                            float platformTop = platformObject.getPosition().y + platformObject.bounds.max.y;
                            // While squashing, the ball stays on the platform top by setting its
                            // centre to radius * scale.y above it.
                            positions[StairLevel.swapWriteIndex].y = radius * scale.y + platformTop;
                        } else {
                            // The squash is clamped to 1.2 by 0.8, and the ball then rises in
                            // phase 0 at baseSpeed.
                            scale.x = 1.2f;
                            scale.y = 0.8f;
                            motionPhase = 0;
                            smashing = false;
                            moveSpeed = speed;
                            directions[StairLevel.swapWriteIndex].y = 1f;
                            turnStart = spins[StairLevel.swapWriteIndex];
                            // Turn toward turnTarget fast enough to arrive in about a third of a
                            // second: going from -15 to 15 gives 90 degrees per second.
                            turnSpeed = (turnTarget - angles[StairLevel.swapReadIndex]) * 3f;
                            // Each bounce spins the ball through 180 degrees, starting at 540
                            // degrees per second and decaying by the 60% rule above.
                            spinStart = spins[StairLevel.swapWriteIndex];
                            spinRange = 180f;
                            spinSpeed = 540f;
                        }
                    } else if (phase == 0) {
                        // bouncing up, slowing down
                        float speed = moveSpeed = (1f - 0.085f * dt / 0.016666668f) * moveSpeed;
                        float y = scale.y;
                        // On the way up the ball stretches toward 0.75 by 1.25 at baseSpeed per
                        // second and is clamped there.
                        if (y < 1.25f) {
                            float delta = baseSpeed * 1f * dt;
                            scale.x = scale.x - delta;
                            if ((scale.y = delta + y) > 1.25f) {
                                scale.x = 0.75f;
                                scale.y = 1.25f;
                            }
                        }
                        // At the top of the bounce, once speed is under 0.25, the ball starts
                        // falling from that speed.
                        if (speed < 0.25f) {
                            motionPhase = 1;
                            directions[StairLevel.swapWriteIndex].y = -1f;
                        }
                    } else if (phase == 1) {
                        // falling, speeding up
                        moveSpeed = (0.05f * dt / 0.016666668f + 1f) * moveSpeed;
                        float speed = baseSpeed;
                        scale.x = MathUtil.subtractScaled(speed, 1.25f, dt, scale.x);
                        // When the y scale reaches 1.25, the scale is clamped and the fall
                        // switches to phase 3 at full baseSpeed with contact checks on.
                        if ((scale.y = MathUtil.addScaled(speed, 4f, dt, scale.y)) >= 1.25f) {
                            scale.x = 0.96800005f;
                            scale.y = 1.25f;
                            motionPhase = 3;
                            moveSpeed = speed;
                            directions[StairLevel.swapWriteIndex].y = -1f;
                        }
                    } else if (phase == 2) {
                        float speed = baseSpeed;
                        // Phase 2 shrinks the y scale back to 1 at 2 * baseSpeed per second and
                        // then continues into the contact-checking fall.
                        float delta = 2f * speed * dt;
                        scale.x = scale.x + delta;
                        if ((scale.y -= delta) < 1f) {
                            scale.x = 1f;
                            scale.y = 1f;
                            motionPhase = 3;
                            moveSpeed = speed;
                            directions[StairLevel.swapWriteIndex].y = -1f;
                        }
                    }
                }
                // lowestY only decreases: it holds the lowest y reached since computeBounds or
                // respawn set it to 0.
                if (lowestY > getPosition().y) {
                    lowestY = getPosition().y;
                }
            }
        } else if (currentState == 100 || currentState == 101) {
            // State 100 is a one-frame entry. It stops the ball and moves to 101, where the idle
            // animation runs from then on.
            if (currentState == 100) {
                moveSpeed = 0f;
                state = 101;
            }
            // now and then spin around while idle
            if ((twitchTimer -= dt) < -3f && DrawUtils.random.nextInt(100) == index && !twitching) {
                twitching = true;
                twitchTimer = 1f;
                twitchSpeed = 360f;
            }
            if (twitching) {
                // Idle turning writes both buffers, so the read side never lags behind.
                float speed = twitchSpeed;
                angles[StairLevel.swapWriteIndex] = speed * dt + angles[StairLevel.swapWriteIndex];
                angles[StairLevel.swapReadIndex] = angles[StairLevel.swapWriteIndex];
                if (twitchTimer < 0f) {
                    twitching = false;
                    angles[StairLevel.swapWriteIndex] = speed;
                    if (speed >= 360f) {
                        angles[StairLevel.swapWriteIndex] = speed - 360f;
                    }
                    angles[StairLevel.swapReadIndex] = angles[StairLevel.swapWriteIndex];
                }
            }
            // idle squash and stretch
            if (wobbleShrinking) {
                float delta = wobbleSpeed * dt;
                float y = scale.y = scale.y - delta;
                scale.x += delta;
                scale.z = delta + scale.z;
                if (y < 0.9f) {
                    wobbleShrinking = false;
                    // moveSpeed is 0 in this state, so flipping the direction does not move the
                    // ball.
                    directions[StairLevel.swapWriteIndex].y = 1f;
                    scale.y = 0.9f;
                    scale.x = 1.1f;
                    scale.z = 1.1f;
                    wobbleSpeed = 0.5f;
                }
            } else {
                float delta = wobbleSpeed * dt;
                float y = scale.y = scale.y + delta;
                scale.x -= delta;
                scale.z -= delta;
                if (y > 1.1f) {
                    wobbleShrinking = true;
                    directions[StairLevel.swapWriteIndex].y = -1f;
                    scale.y = 1.1f;
                    scale.x = 0.9f;
                    scale.z = 0.9f;
                    wobbleSpeed = 0.5f;
                }
            }
        } else {
            switch (currentState) {
                // Death countdown: state 6 starts the timer and falls through, so its first frame
                // already counts. Once more than 2 s have passed it steps to 8, 9 and 10 on the
                // following frames, and state 10 stays.
                case 6:
                    state = 7;
                    stateTimer = 0f;
                    // falls through
                case 7:
                    if ((stateTimer += dt) > 2f) {
                        state = 8;
                    }
                    break;
                case 8:
                    state = 9;
                    break;
                case 9:
                    state = 10;
                    break;
                default:
                    break;
            }
        }

        // Only values above 360 are wrapped, so negative angles are left as they are.
        int dst = StairLevel.swapWriteIndex;
        float yaw = angles[dst];
        if (yaw > 360f) {
            angles[dst] = yaw % 360f;
        }
        float pitch = spins[dst];
        if (pitch > 360f) {
            spins[dst] = pitch % 360f;
        }
        float roll = rolls[dst];
        if (roll > 360f) {
            rolls[dst] = roll % 360f;
        }
        // The transform is built in the order translate, scale, then X, Y and Z rotation. Matrix4
        // post-multiplies, so the rotations act on the mesh first, in local space.
        transform.idt();
        transform.translate(positions[StairLevel.swapWriteIndex]);
        transform.scale(scale.x, scale.y, scale.z);
        transform.rotate(1f, 0f, 0f, spins[StairLevel.swapWriteIndex]);
        transform.rotate(0f, 1f, 0f, angles[StairLevel.swapWriteIndex]);
        transform.rotate(0f, 0f, 1f, rolls[StairLevel.swapWriteIndex]);
        updateTransforms(dt);
        ParticleEmitter trail = parts;
        // The trail updates only while it is enabled and afterburn is off. While smashing it
        // follows the ball, and otherwise it stays where a landing or crush placed it.
        if (!trail.suppressInitialSpawn && !StairLevel.afterburnActive) {
            if (smashing) {
                Vector3 from = positions[StairLevel.swapWriteIndex];
                trail.position.x = from.x;
                trail.position.y = from.y;
                trail.position.z = from.z;
            }
            trail.update(dt);
        }
        // During boost the afterburn emitter follows the ball instead.
        if (StairLevel.afterburnActive) {
            Vector3 from = positions[StairLevel.swapWriteIndex];
            afterburnEmitter.position.x = from.x;
            afterburnEmitter.position.y = from.y;
            afterburnEmitter.position.z = from.z;
            afterburnEmitter.update(dt);
        }
        // The idle state 101 is always drawn. Other states are drawn only when visible and when
        // the read-buffer position's sphere passes the frustum test, which ignores the near and
        // far planes.
        if (state != 101) {
            boolean inView = camera.frustum.sphereInFrustumWithoutNearFar(positions[StairLevel.swapReadIndex], radius);
            if (visible && inView) {
                pendingDraw = true;
                int length = meshes.length;
                for (int k = 0; k < length; k++) {
                    EntityMesh part = meshes[k];
                    if (part != null) {
                        part.updateLightVectors(camera);
                    }
                }
            }
        } else {
            pendingDraw = true;
            int length = meshes.length;
            for (int k = 0; k < length; k++) {
                EntityMesh part = meshes[k];
                if (part != null) {
                    part.updateLightVectors(camera);
                }
            }
        }
        return true;
    }

    /**
     * Advances the ball one step: dst starts as a copy of src, then moves along directions[src]
     * scaled by moveSpeed * dt. It holds a direction, not a past position, which is why the
     * motion phases set its y to 1 or -1. With direction (0, -1, 0), moveSpeed 1.5 and
     * dt 1/60 the ball moves 0.025 down.
     */
    @Override
    public final void snapshot(float dt) {
        // Rotations are only carried over here. render then changes the write side for the current
        // phase.
        angles[StairLevel.swapWriteIndex] = angles[StairLevel.swapReadIndex];
        spins[StairLevel.swapWriteIndex] = spins[StairLevel.swapReadIndex];
        rolls[StairLevel.swapWriteIndex] = rolls[StairLevel.swapReadIndex];
        positions[StairLevel.swapWriteIndex].x = positions[StairLevel.swapReadIndex].x;
        positions[StairLevel.swapWriteIndex].y = positions[StairLevel.swapReadIndex].y;
        positions[StairLevel.swapWriteIndex].z = positions[StairLevel.swapReadIndex].z;
        directions[StairLevel.swapWriteIndex].x = directions[StairLevel.swapReadIndex].x;
        directions[StairLevel.swapWriteIndex].y = directions[StairLevel.swapReadIndex].y;
        directions[StairLevel.swapWriteIndex].z = directions[StairLevel.swapReadIndex].z;
        moves[StairLevel.swapWriteIndex].x = directions[StairLevel.swapReadIndex].x;
        moves[StairLevel.swapWriteIndex].y = directions[StairLevel.swapReadIndex].y;
        moves[StairLevel.swapWriteIndex].z = directions[StairLevel.swapReadIndex].z;
        moves[StairLevel.swapWriteIndex].scl(moveSpeed * dt);
        positions[StairLevel.swapWriteIndex].add(moves[StairLevel.swapWriteIndex]);
    }

    @Override
    public final void reset() {
        // Colours follow StairLevel.horizonColor unless the skin group is 1, where some indexes use
        // fixed colours. Trail colours match, each with 10% variance and an end colour at zero
        // alpha so particles fade.
        if ( GameState.getSkinGroup( index ) != 1 ) {
            Color horizon = StairLevel.horizonColor;
            meshes[0].ambientColor.set( horizon.r * .8f,
                    horizon.g * .8f,
                    horizon.b * .8f );
            meshes[0].diffuseColor.set( StairLevel.horizonColor.r,
                    StairLevel.horizonColor.g,
                    StairLevel.horizonColor.b );
            if (parts != null) {
                parts.colorCount = 1;
                parts.spawnWeights[0] = 1f;
                parts.startColors[0].set(StairLevel.horizonColor.r, StairLevel.horizonColor.g, StairLevel.horizonColor.b, 0.9f);
                parts.colorVariance[0].set(StairLevel.horizonColor.r * 0.1f, StairLevel.horizonColor.g * 0.1f, StairLevel.horizonColor.b * 0.1f, 0.1f);
                parts.endColors[0].set(parts.startColors[0].r, parts.startColors[0].g, parts.startColors[0].b, 0f);
            }
            if (meshes.length > 1) {
                // The second colour keeps the hue of the horizon colour with its red and blue
                // swapped. Its lightness is reflected: below 0.5 it maps to 0.5l + 0.5, so 0.4
                // gives 0.7, and otherwise to 0.5l, so 0.8 gives 0.4. Saturation below 0.5 maps to
                // 0.5s + 0.5. Otherwise it is halved only when lightness is at least 0.5, and if
                // not it keeps the swapped colour's own value.
                HslColor baseColor = new HslColor();
                HslColor altColor = new HslColor();
                baseColor.setRgb(StairLevel.horizonColor.r, StairLevel.horizonColor.g, StairLevel.horizonColor.b);
                baseColor.rgbToHsl();
                altColor.setRgb(StairLevel.horizonColor.b, StairLevel.horizonColor.g, StairLevel.horizonColor.r);
                altColor.rgbToHsl();
                float s = baseColor.saturation;
                float l = baseColor.lightness;
                if ( l < 0.5f ) altColor.lightness = l * 0.5f + 0.5f;
                else if ( l >= 0.5f ) altColor.lightness = l * 0.5f;
                if ( s < 0.5f ) altColor.saturation = s * 0.5f + 0.5f;
                else if ( baseColor.lightness >= 0.5f ) altColor.saturation = s * 0.5f;
                altColor.hslToRgb();
                float red = altColor.red;
                float green = altColor.green;
                float blue = altColor.blue;
                if ( meshes[ 1 ] != null ) {
                    // As for the main part, ambient is a fixed fraction of diffuse, here 70%.
                    meshes[ 1 ].ambientColor.set( red * 0.7f , green * 0.7f , blue * 0.7f );
                    meshes[ 1 ].diffuseColor.set( altColor.red
                            , altColor.green
                            , altColor.blue );
                }
                if ( parts != null ) {
                    parts.colorCount = 2;
                    // The second trail colour gets the same weight as the first, so both appear in
                    // the trail.
                    parts.spawnWeights[1] = 1f;
                    parts.startColors[1].set(altColor.red, altColor.green, altColor.blue, 0.9f);
                    parts.colorVariance[1].set(altColor.red * 0.1f, altColor.green * 0.1f, altColor.blue * 0.1f, 0.1f);
                    parts.endColors[1].set(parts.startColors[1].r, parts.startColors[1].g, parts.startColors[1].b, 0f);
                }
            }
        } else if ( GameState.getSkinGroup( index ) == 1 ) {
            // Lightness below 0.74 is raised into the range 0.74 to 1: l 0 gives 0.74 and l 0.5
            // gives about 0.916. Saturation below 0.68 is raised into 0.68 to 1 in the same way.
            HslColor baseColor = new HslColor();
            baseColor.setRgb( StairLevel.horizonColor.r, StairLevel.horizonColor.g, StairLevel.horizonColor.b );
            baseColor.rgbToHsl();
            float s = baseColor.saturation, l = baseColor.lightness;
            // keep the skin colour light and saturated
            if ( l < 0.74f )
                baseColor.lightness = l * 0.35135132f + 0.74f;
            if ( s < 0.68f )
                baseColor.saturation = s * 0.4705882f + 0.68f;
            baseColor.hslToRgb();

            // Indexes 16 to 19 set fixed colours on two or three mesh parts. Index 11 leaves its
            // mesh colours as they are, and every other index uses the raised horizon colour on
            // part 0.
            if ( index == 16 ) {
                meshes[0].ambientColor.set( 0.7f, 0.7f, 0.7f );
                meshes[0].diffuseColor.set( 1f, 1f, 1f );
                meshes[1].ambientColor.set( .07f, .07f, .07f );
                meshes[1].diffuseColor.set( .07f, .07f, .07f );
            }
            else if ( index == 17 ) {
                meshes[0].ambientColor.set( 0.62313724f, 0.30745098f, 0.079607844f );
                meshes[0].diffuseColor.set( 0.8901961f, 0.4392157f, 0.11372549f );
                meshes[0].specularColor.set( 0.62313724f, 0.30745098f, 0.079607844f );
                meshes[0].specularPower = 1024f;
                meshes[1].ambientColor.set( .07f, .07f, .07f );
                meshes[1].diffuseColor.set( .07f, .07f, .07f );
            }
            else if ( index == 18 ) {
                meshes[0].ambientColor.set( 0.7f, 0.7f, 0.7f );
                meshes[0].diffuseColor.set( .99f, .99f, .99f );
                meshes[0].specularColor.set( 0.5f, 0.5f, 0.5f );
                meshes[1].ambientColor.set( 0.079607844f, 0.35686275f, 0.5105882f );
                meshes[1].diffuseColor.set( 0.11372549f, 0.50980395f, 0.7294118f );
                meshes[1].specularColor.set( 0.5f, 0.5f, 0.5f );
                meshes[2].ambientColor.set( 0.59843135f, 0.49960786f, 0.24156862f );
                meshes[2].diffuseColor.set( 0.85490197f, 0.7137255f, 0.34509805f );
                meshes[2].specularColor.set( 0.5f, 0.5f, 0.5f );
            }
            else if ( index == 19 ) {
                meshes[0].ambientColor.set( 0.35137257f, 0.11254902f, 0.11529412f );
                meshes[0].diffuseColor.set( 0.5019608f, 0.16078432f, 0.16470589f );
                meshes[0].specularColor.set( 0.35137257f, 0.11254902f, 0.11529412f );
                meshes[0].specularPower = 1024f;
                meshes[1].ambientColor.set( .7f, .7f, .7f );
                meshes[1].diffuseColor.set( .7f, .7f, .7f );
            }
            else if ( !(index == 11) ) {
                meshes[0].ambientColor.set( baseColor.red * 0.7f,
                        baseColor.green * 0.7f,
                        baseColor.blue * 0.7f );
                meshes[0].diffuseColor.set( baseColor.red,
                        baseColor.green,
                        baseColor.blue );
            }

            if (parts != null) {
                // Trail slot 0 defaults to the raised horizon colour. Some indexes override the
                // slots, and indexes 10, 12, 13, 14, 16, 17 and 19 use two slots instead of three.
                // Each variance is 10% of its channel with 0.1 alpha.
                parts.colorCount = 3;
                parts.spawnWeights[0] = 1f;
                parts.startColors[0].set(baseColor.red, baseColor.green, baseColor.blue, 0.9f);
                parts.colorVariance[0].set(baseColor.red * 0.1f, baseColor.green * 0.1f, baseColor.blue * 0.1f, 0.1f);
                parts.endColors[0].set(parts.startColors[0].r, parts.startColors[0].g, parts.startColors[0].b, 0f);
                if (index == 1) {
                    parts.spawnWeights[1] = .1f;
                    parts.startColors[1].set(0.8509804f, .6431373f, .0f, 0.9f);
                    parts.colorVariance[1].set(0.08509804f, .08509804f, 0f, 0.1f);
                    parts.endColors[1].set(parts.startColors[1].r, parts.startColors[1].g, parts.startColors[1].b, 0f);
                    parts.spawnWeights[2] = .05f;
                    parts.startColors[2].set(0.7490196f, .30980393f, .2784314f, 0.9f);
                    parts.colorVariance[2].set(0.07490196f, .030980393f, .027843138f, 0.1f);
                    parts.endColors[2].set(parts.startColors[2].r, parts.startColors[2].g, parts.startColors[2].b, 0f);
                }
                else if (index == 8) {
                    parts.startColors[0].set(0.7529412f, .60784316f, .56078434f, 0.9f);
                    parts.colorVariance[0].set(0.07529412f, .060784318f, .056078434f, 0.1f);
                    parts.endColors[0].set(parts.startColors[0].r, parts.startColors[0].g, parts.startColors[0].b, 0f);
                    parts.spawnWeights[1] = .1f;
                    parts.startColors[1].set(0.7529412f, .45882353f, .41960785f, 0.9f);
                    parts.colorVariance[1].set(0.07529412f, .045882355f, .041960787f, 0.1f);
                    parts.endColors[1].set(parts.startColors[1].r, parts.startColors[1].g, parts.startColors[1].b, 0f);
                    parts.spawnWeights[2] = .05f;
                    parts.startColors[2].set(0.8352941f, .34117648f, .27058825f, 0.9f);
                    parts.colorVariance[2].set(0.08352941f, .03411765f, .027058825f, 0.1f);
                    parts.endColors[2].set(parts.startColors[2].r, parts.startColors[2].g, parts.startColors[2].b, 0f);
                }
                else if ( index == 10 ) {
                    parts.colorCount = 2;
                    parts.startColors[0].set(0.1254902f, .1254902f, .1254902f, 0.9f);
                    parts.colorVariance[0].set(0.01254902f, .01254902f, .01254902f, 0.1f);
                    parts.endColors[0].set(parts.startColors[0].r, parts.startColors[0].g, parts.startColors[0].b, 0f);
                    parts.spawnWeights[1] = .1f;
                    parts.startColors[1].set(.7529412f, .1254902f, .1254902f, 0.9f);
                    parts.colorVariance[1].set(0.07529412f, .01254902f, .01254902f, 0.1f);
                    parts.endColors[1].set(parts.startColors[1].r, parts.startColors[1].g, parts.startColors[1].b, 0f);
                }
                else if ( index == 12 ) {
                    parts.colorCount = 2;
                    parts.startColors[0].set(.8745098f, 0.47843137f, .03137255f, 0.9f);
                    parts.colorVariance[0].set(.08745098f, 0.04784314f, .003137255f, 0.1f);
                    parts.endColors[0].set(parts.startColors[0].r, parts.startColors[0].g, parts.startColors[0].b, 0f);
                    parts.spawnWeights[1] = .4f;
                    parts.startColors[1].set(0.93333334f, .8039216f, .34509805f, 0.9f);
                    parts.colorVariance[1].set(0.093333334f, .08039216f, .034509804f, 0.1f);
                    parts.endColors[1].set(parts.startColors[1].r, parts.startColors[1].g, parts.startColors[1].b, 0f);
                }
                else if ( index == 13 ) {
                    parts.colorCount = 2;
                    parts.startColors[0].set(.92156863f, .9411765f, .0f, 0.9f);
                    parts.colorVariance[0].set(0.092156865f, .09411765f, .0f, 0.1f);
                    parts.endColors[0].set(parts.startColors[0].r, parts.startColors[0].g, parts.startColors[0].b, 0f);
                    parts.spawnWeights[1] = .4f;
                    parts.startColors[1].set(0.13725491f, .1882353f, .17254902f, 0.9f);
                    parts.colorVariance[1].set(0.013725491f, .01882353f, 0.017254902f, 0.1f);
                    parts.endColors[1].set(parts.startColors[1].r, parts.startColors[1].g, parts.startColors[1].b, 0f);
                }
                else if ( index == 14 ) {
                    parts.colorCount = 2;
                    parts.startColors[0].set(.88235295f, 1f, .12156863f, 0.9f);
                    parts.colorVariance[0].set(0.0882353f, .1f, .012156863f, 0.1f);
                    parts.endColors[0].set(parts.startColors[0].r, parts.startColors[0].g, parts.startColors[0].b, 0f);
                    parts.spawnWeights[1] = .1f;
                    parts.startColors[1].set(0.101960786f, .101960786f, .101960786f, 0.9f);
                    parts.colorVariance[1].set(0.010196079f, .010196079f, .010196079f, 0.1f);
                    parts.endColors[1].set(parts.startColors[1].r, parts.startColors[1].g, parts.startColors[1].b, 0f);
                }
                else if ( index == 15 ) {
                    parts.colorCount = 3;
                    parts.startColors[0].set(0.8039216f, 0.12941177f, 0.33333334f, 0.9f);
                    parts.colorVariance[0].set(0.08039216f, 0.012941177f, 0.033333335f, 0.1f);
                    parts.endColors[0].set(parts.startColors[0].r, parts.startColors[0].g, parts.startColors[0].b, 0f);
                    parts.spawnWeights[1] = .15f;
                    parts.startColors[1].set(0.078431375f, .078431375f, .078431375f, 0.9f);
                    parts.colorVariance[1].set(0.007843138f, .007843138f, .007843138f, 0.1f);
                    parts.endColors[1].set(parts.startColors[1].r, parts.startColors[1].g, parts.startColors[1].b, 0f);
                    parts.spawnWeights[2] = .15f;
                    parts.startColors[2].set(0.84705883f, 1f, 1f, 0.9f);
                    parts.colorVariance[2].set(0.08470588f, .1f, .1f, 0.1f);
                    parts.endColors[2].set(parts.startColors[2].r, parts.startColors[2].g, parts.startColors[2].b, 0f);
                }
                else if ( index == 16 ) {
                    parts.colorCount = 2;
                    parts.startColors[0].set(1f, 1f, 1f, 0.9f);
                    parts.colorVariance[0].set(0.1f, .1f, .1f, 0.1f);
                    parts.endColors[0].set(parts.startColors[0].r, parts.startColors[0].g, parts.startColors[0].b, 0f);
                    parts.spawnWeights[1] = .3f;
                    parts.startColors[1].set(0.039215688f, .039215688f, .039215688f, 0.9f);
                    parts.colorVariance[1].set(0.003921569f, .003921569f, .003921569f, 0.1f);
                    parts.endColors[1].set(parts.startColors[1].r, parts.startColors[1].g, parts.startColors[1].b, 0f);
                }
                else if ( index == 17 ) {
                    parts.colorCount = 2;
                    parts.startColors[0].set(.8901961f, .4392157f, .11372549f, 0.9f);
                    parts.colorVariance[0].set(0.08901961f, .04392157f, .011372549f, 0.1f);
                    parts.endColors[0].set(parts.startColors[0].r, parts.startColors[0].g, parts.startColors[0].b, 0f);
                    parts.spawnWeights[1] = .1f;
                    parts.startColors[1].set(0.039215688f, .039215688f, .039215688f, 0.9f);
                    parts.colorVariance[1].set(0.003921569f, .003921569f, .003921569f, 0.1f);
                    parts.endColors[1].set(parts.startColors[1].r, parts.startColors[1].g, parts.startColors[1].b, 0f);
                }
                else if ( index == 18 ) {
                    parts.colorCount = 3;
                    parts.startColors[0].set(.98039216f, .98039216f, .98039216f, 0.9f);
                    parts.colorVariance[0].set(0.09803922f, .09803922f, .09803922f, 0.1f);
                    parts.endColors[0].set(parts.startColors[0].r, parts.startColors[0].g, parts.startColors[0].b, 0f);
                    parts.spawnWeights[1] = .33f;
                    parts.startColors[1].set(0.11372549f, .50980395f, .7294118f, 0.9f);
                    parts.colorVariance[1].set(0.011372549f, .050980397f, .07294118f, 0.1f);
                    parts.endColors[1].set(parts.startColors[1].r, parts.startColors[1].g, parts.startColors[1].b, 0f);
                    parts.spawnWeights[2] = .33f;
                    parts.startColors[2].set(0.85490197f, .7137255f, .34509805f, 0.9f);
                    parts.colorVariance[2].set(0.0854902f, .07137255f, .034509804f, 0.1f);
                    parts.endColors[2].set(parts.startColors[2].r, parts.startColors[2].g, parts.startColors[2].b, 0f);
                }
                else if ( index == 19 ) {
                    parts.colorCount = 2;
                    parts.startColors[0].set(0.5019608f, .16078432f, .16470589f, 0.9f);
                    parts.colorVariance[0].set(0.05019608f, .016078433f, .016470589f, 0.1f);
                    parts.endColors[0].set(parts.startColors[0].r, parts.startColors[0].g, parts.startColors[0].b, 0f);
                    parts.spawnWeights[1] = .1f;
                    parts.startColors[1].set(0.98039216f, 0.98039216f, .98039216f, 0.9f);
                    parts.colorVariance[1].set(0.09803922f, .09803922f, .09803922f, 0.1f);
                    parts.endColors[1].set(parts.startColors[1].r, parts.startColors[1].g, parts.startColors[1].b, 0f);
                }
            }
        }
    }

    /**
     * Lowest y reached during play since computeBounds or respawn set it to 0. It never goes above
     * 0.
     */
    public final float getLowestY() {
        return lowestY;
    }

    public final int getMotionPhase() {
        return motionPhase;
    }

    /**
     * True during the squash on a platform.
     */
    public final boolean isSettling() {
        return motionPhase == 4;
    }

    /**
     * True while the ball falls at speed and is checked every frame for contact with the target
     * platform.
     */
    public final boolean isAwaitingLanding() {
        return motionPhase == 3;
    }

    /**
     * True while the fall is speeding up, before contact checks start.
     */
    public final boolean isFalling() {
        return motionPhase == 1;
    }

    /**
     * True while rising after a bounce.
     */
    public final boolean isBouncingUp() {
        return motionPhase == 0;
    }

    /**
     * Starts the flash from stage 0 on the next render. render only advances it inside play state
     * 3, and snapshot is skipped until stage 4 ends it.
     */
    public final void beginFlashSequence() {
        flashStage = 0;
        flashRunning = true;
        phaseTime = 0f;
        brokenCount = 0;
    }

    /**
     * A faster reverse twitch of -720 degrees per second for 0.5 s. Only the idle states advance
     * it.
     */
    public final void startTwitch() {
        twitching = true;
        twitchTimer = 0.5f;
        twitchSpeed = -720f;
    }

    /**
     * Both buffers go to y 0.5 with the direction up. moveSpeed 0 keeps the ball still until the
     * drop.
     */
    final void respawn() {
        visible = false;
        // State 0 keeps the ball hidden and waiting for its platform, and lowest-y tracking starts
        // again from 0.
        state = 0;
        moveSpeed = 0f;
        lowestY = 0f;
        positions[0].set(0f, 0.5f, 0f);
        positions[1].set(0f, 0.5f, 0f);
        directions[0].set(0f, 1f, 0f);
        directions[1].set(0f, 1f, 0f);
    }

    public final void launch() {
        // Skips the wait and goes straight to growing from the current scale. Both buffers are
        // raised by five times the bounds height, so height 0.5 adds 2.5. moveSpeed is left
        // unchanged until the growth sets baseSpeed.
        state = 2;
        visible = true;
        Vector3 first = this.positions[0];
        first.y = this.bounds.getHeight() * 5f + first.y;
        Vector3 second = this.positions[1];
        second.y = this.bounds.getHeight() * 5f + second.y;
    }
}

/*
 * Models one step of a stairway level. Each step grows into place after a per-step delay, slides
 * its smaller meshes left and right across its width, bounces vertically when struck, and on
 * request breaks apart into pooled particle emitters and drifting debris. computeBounds sizes the
 * step and its meshes, calls layoutSegments to place the sliding meshes relative to the previous
 * step's, then calls reset to colour it. Each frame, update moves the sliding meshes, render
 * advances the life-cycle state and rebuilds matrices from the double-buffered values that
 * snapshot copies, and submit scores a pending break and queues drawing. Pooled objects are
 * obtained and freed only inside a lock on their pool.
 */
package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import util.MathUtil;
import app.text.HslColor;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

/**
 * The state field runs through 0 or 1 (waiting for timeOffset), 2 (growing), 3 (resting and
 * bouncing), 6 (break effects start, set by settleSegments after startDelay), 7 (effects running)
 * and 10 (every emitter and debris body has ended). Meshes with role 1 are the sliding segments.
 * The last mesh is left out of layoutSegments and gets the step colour in reset.
 */
public final class SwingSegment extends GameBase {
	/**
	 * Number of steps above StairLevel.stairBaseIndex, set in computeBounds. It sets the growth
	 * delay at 0.1 s per step and limits effect preparation during growth to steps 0 to 10. Above
	 * 10, it lets the frame rate choose the debris budget.
	 */
	int stepCount;

	/**
	 * Step colour set by reset from StairLevel.skyBaseColor, shifted in HSL when shadeSteps is on;
	 * emitters and debris are tinted from it.
	 */
	float colorR;
	float colorG;
	float colorB;

	/**
	 * Number of slots in debris; the loops in render, submit and reset run to this count and skip
	 * null slots.
	 */
	int debrisCount;

	/**
	 * Countdown set by startDelay to delay × 0.05 s; settleSegments subtracts each delta and
	 * switches to state 6 once it falls below zero.
	 */
	private float delayTimer;

	/**
	 * computeBounds runs its full setup while this is false, and on every call for an index above
	 * 3.
	 */
	boolean started = false;
	/**
	 * Set for the last object in StairLevel.objects. Such a step gets a 4 × 0.85 × 6 size, skips
	 * scale easing in settleSegments, ignores startDelay and propagateSway, and has mesh 0
	 * brightened in reset.
	 */
	boolean finished = false;

	/**
	 * When false, layoutSegments reads StairLevel.objects at index - 1 as a SwingSegment and
	 * places the sliding meshes relative to it. When true, they are placed from this step's own
	 * bounds.
	 */
	boolean first = false;

	/**
	 * Checked by submit, which scores the break once and clears the flag.
	 */
	boolean pendingSpawn = false;

	/**
	 * Countdown in seconds, lowered by delta on each render. States 0 and 1 wait for it to go
	 * negative. State 2 then reuses it, set to stepCount × 0.05, as the delay before effects are
	 * prepared.
	 */
	float timeOffset = 0.0f;
	/**
	 * Vertical speed that snapshot applies along directions; propagateSway sets it and
	 * settleSegments reflects or zeroes it.
	 */
	float velocityY = 0.0f;
	/**
	 * Rest height captured at the end of computeBounds; settleSegments and restore put the step
	 * back on it.
	 */
	float baseY = 0.0f;

	/**
	 * settleSegments reflects a downward move only once the step is more than this far below
	 * baseY; propagateSway replaces the value.
	 */
	float damping = 0.03f;
	/**
	 * Subtracted from the drawn height; render lowers it by 0.1 per second while it is positive.
	 */
	float yOffset = 0.0f;
	/**
	 * Values from the previous render; a change in drawn height or in scale.y forces the step
	 * matrix to be rebuilt.
	 */
	float prevYOffset = 0.0f;
	float prevHeight = 0.0f;

	/**
	 * Rest scale of the step. targetWidth / 6 also scales effect spread and debris size, so the
	 * default width of 6 gives a factor of 1.
	 */
	float targetWidth = 6.0f;
	float height = 1.0f;
	float depth = 1.0f;

	/**
	 * Bit flags per sliding mesh, read by layoutSegments. Bits 1, 2, 4, 8 and 16 choose a start
	 * position and are tested in that order, so the lowest set bit wins. Bits 256 and 512 choose
	 * what happens when that position leaves the bounds.
	 */
	int[] alignments = new int[] {0, 0, 0, 0};

	/**
	 * In update, a mesh with squeezeAtEdge shrinks against the edge instead of bouncing.
	 * wrapAtEdge makes a mesh squeezed to its 0.01 minimum reappear at the opposite edge.
	 */
	boolean[] squeezeAtEdge = new boolean[] {false, false, false, false};
	boolean[] wrapAtEdge = new boolean[] {false, false, false, false};

	/**
	 * edgeInsets, baseSpeeds and swayOffsets start as fractions of the step width. computeBounds
	 * multiplies them by the bounds width, so 0.1 on a 6-wide step becomes 0.6.
	 */
	float[] edgeInsets = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
	float[] baseSpeeds = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
	/**
	 * Signed slide speed of each sliding mesh. layoutSegments copies it from baseSpeeds for meshes
	 * 0 and 1, and update negates it at each bounce or non-wrapping squeeze.
	 */
	float[] velocities = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
	/**
	 * Multiplier on each sliding mesh's x scale, applied in computeBounds together with the
	 * narrow-step reduction.
	 */
	float[] widthScales = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
	/**
	 * Current local width of each sliding mesh. layoutSegments sets it to the mesh's local bounds
	 * width, and update shrinks and regrows it at the edges.
	 */
	float[] segmentWidths = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
	/**
	 * Shift from the previous step's matching mesh to this one, in world width units after
	 * computeBounds.
	 */
	float[] swayOffsets = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
	/**
	 * Sliding-mesh scales recorded in computeBounds. Regrowth in update stops at restScaleX,
	 * settleSegments eases depth back to restScaleZ, and restore copies both back.
	 */
	float[] restScaleX = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
	float[] restScaleZ = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
	/**
	 * Edge pause per sliding mesh, in seconds before difficultyScaleB is applied; zero means no
	 * pause.
	 */
	float[] pauseLengths = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
	/**
	 * A value of -1 means the mesh is moving; zero or more is the time spent so far in the current
	 * edge pause.
	 */
	float[] pauseTimers = new float[] {-1.0f, -1.0f, -1.0f, -1.0f};
	float[] wallTimers = new float[] {-1.0f, -1.0f, -1.0f, -1.0f};

	/**
	 * Emitters taken from StairLevel.debrisPool and StairLevel.smokePool. render frees each one
	 * when its update returns false, and dispose frees whatever is left.
	 */
	ParticleEmitter glowEffect = null;
	ParticleEmitter shadowEffect = null;

	/**
	 * Bodies taken from StairLevel.objectPool. render frees each body when its render returns
	 * false, and drops the array once every slot is empty.
	 */
	DriftingBody[] debris = null;

	/**
	 * Set by startDelay and cleared when delayTimer runs out in settleSegments.
	 */
	private boolean breakPending = false;

	/**
	 * Places every mesh except the last across the step, matching the sign of each swayOffset to
	 * the previous step's. It resets the first two meshes' speeds and timers, so restore can run
	 * it again.
	 */
	private void layoutSegments() {
		this.velocities[0] = this.baseSpeeds[0];
		this.velocities[1] = this.baseSpeeds[1];
		this.pauseTimers[0] = -1.0f;
		this.pauseTimers[1] = -1.0f;
		this.wallTimers[0] = -1.0f;
		this.wallTimers[1] = -1.0f;

		SwingSegment previousSegment = null;

		if (!first)
			previousSegment = (SwingSegment) StairLevel.objects.get(index - 1);

		for (int i = 0; i < this.meshes.length - 1; ++i) {
			float halfWidth = this.meshes[i].localBounds.getWidth() * 0.5f;
			this.segmentWidths[i] = this.meshes[i].localBounds.getWidth();

			// With a previous step, the mesh starts at that step's matching mesh shifted by its
			// swayOffset: bits 1, 4 and 16 add the offset and bits 2 and 8 subtract it. A mesh
			// with none of these bits keeps its current x.
			if (previousSegment != null) {
				if ((this.alignments[i] & 1) != 0) {
					this.meshes[i].position.x = previousSegment.meshes[i].position.x + previousSegment.swayOffsets[i];
				} else if ((this.alignments[i] & 2) != 0) {
					this.meshes[i].position.x = previousSegment.meshes[i].position.x - previousSegment.swayOffsets[i];
				} else if ((this.alignments[i] & 4) != 0) {
					this.meshes[i].position.x = previousSegment.meshes[i].position.x + previousSegment.swayOffsets[i];
				} else if ((this.alignments[i] & 8) != 0) {
					this.meshes[i].position.x = previousSegment.meshes[i].position.x - previousSegment.swayOffsets[i];
				} else if ((this.alignments[i] & 16) != 0) {
					this.meshes[i].position.x = previousSegment.meshes[i].position.x + previousSegment.swayOffsets[i];
				}

				// When the two offsets have opposite signs, this one is flipped so consecutive
				// steps drift the same way: a previous offset of -0.5 and an own offset of 0.3
				// give -0.3.
				if (previousSegment.swayOffsets[i] < 0.0f && this.swayOffsets[i] > 0.0f
					|| previousSegment.swayOffsets[i] > 0.0f && this.swayOffsets[i] < 0.0f) {
					this.swayOffsets[i] = -this.swayOffsets[i];
				}
			} else {
				// On the first step, placement uses the bounds. With bounds -3..3 and halfWidth
				// 0.5, bit 1 gives -2.5 and bit 2 gives 2.5; bit 4 with an inset of 0.6 gives
				// -1.9.
				if ((this.alignments[i] & 1) != 0) {
					this.meshes[i].position.x = this.bounds.min.x + halfWidth;
				} else if ((this.alignments[i] & 2) != 0) {
					this.meshes[i].position.x = this.bounds.max.x - halfWidth;
				} else if ((this.alignments[i] & 4) != 0) {
					this.meshes[i].position.x = this.bounds.min.x + halfWidth + this.edgeInsets[i];
				} else if ((this.alignments[i] & 8) != 0) {
					this.meshes[i].position.x = this.bounds.max.x - halfWidth - this.edgeInsets[i];
				} else if ((this.alignments[i] & 16) != 0) {
					this.meshes[i].position.x = this.bounds.getCenterX();
				}
			}

			// With bit 256, a mesh past either edge is pulled back inside and its sway is
			// reversed, so the next step drifts back. Bit 512 instead moves it to the opposite
			// edge, or to the centre when bit 16 is also set.
			if ((this.alignments[i] & 256) != 0) {
				if (this.meshes[i].position.x + halfWidth > this.bounds.max.x) {
					this.meshes[i].position.x = this.bounds.max.x - halfWidth;
					this.swayOffsets[i] = -this.swayOffsets[i];
				} else if (this.meshes[i].position.x - halfWidth < this.bounds.min.x) {
					this.meshes[i].position.x = this.bounds.min.x + halfWidth;
					this.swayOffsets[i] = -this.swayOffsets[i];
				}
			} else if ((this.alignments[i] & 512) != 0) {
				if (this.meshes[i].position.x + halfWidth > this.bounds.max.x) {
					if ((this.alignments[i] & 16) != 0) {
						this.meshes[i].position.x = this.bounds.getCenterX();
					} else {
						this.meshes[i].position.x = this.bounds.min.x + halfWidth;
					}
				} else if (this.meshes[i].position.x - halfWidth < this.bounds.min.x) {
					if ((this.alignments[i] & 16) != 0) {
						this.meshes[i].position.x = this.bounds.getCenterX();
					} else {
						this.meshes[i].position.x = this.bounds.max.x - halfWidth;
					}
				}
			}

			// role 1 is what update(), isClear(), restore() and the render loop treat as a
			// sliding mesh.
			this.meshes[i].role = 1;
			this.meshes[i].ambientColor.set(0.08f, 0.08f, 0.08f);
			this.meshes[i].diffuseColor.set(0.08f, 0.08f, 0.08f);
			this.meshes[i].specularColor.set(0.05f, 0.05f, 0.05f);
			this.meshes[i].specularPower = 16.0f;
		}
	}

	/**
	 * Runs only while glowEffect is null. The emitter starts with initial spawning suppressed and
	 * sits 0.2 above the step's read-buffer position. It spreads 1.25 × targetWidth / 6 sideways,
	 * which is 1.25 on a 6-wide step. Its colour fades from the step colour at alpha 0.7 to the
	 * same colour at alpha 0.
	 */
	private void createGlowEffect() {
		if (this.glowEffect == null) {
			// Obtain glow emitter from the level's pool:
			synchronized (StairLevel.debrisPool) {
				this.glowEffect = StairLevel.debrisPool.obtain();
			}
			this.glowEffect.suppressInitialSpawn = true;
			this.glowEffect.durationTimer = 0.15f;
			this.glowEffect.duration = 0.35f;
			this.glowEffect.startColors[0].set(this.colorR, this.colorG, this.colorB, 0.7f);
			this.glowEffect.colorVariance[0].set(this.colorR * 0.25f, this.colorG * 0.25f, this.colorB * 0.25f, 0.30f);
			this.glowEffect.endColors[0].set(this.glowEffect.startColors[0].r, this.glowEffect.startColors[0].g,
				this.glowEffect.startColors[0].b, 0.0f);
			this.glowEffect.position.x = this.positions[StairLevel.swapReadIndex].x;
			this.glowEffect.position.y = this.positions[StairLevel.swapReadIndex].y + 0.2f;
			this.glowEffect.position.z = this.positions[StairLevel.swapReadIndex].z;
			this.glowEffect.spread.x = 1.25f * (this.targetWidth / 6.0f);
		}
	}

	/**
	 * Same set-up as the glow emitter, but taken from smokePool, with a fainter 0.285 start alpha,
	 * no colour variance and a narrower 1.05 × targetWidth / 6 spread.
	 */
	private void createShadowEffect() {
		if (this.shadowEffect == null) {
			// Obtain shadow emitter from the level's pool:
			synchronized (StairLevel.smokePool) {
				this.shadowEffect = StairLevel.smokePool.obtain();
			}
			this.shadowEffect.suppressInitialSpawn = true;
			this.shadowEffect.durationTimer = 0.15f;
			this.shadowEffect.duration = 0.35f;
			this.shadowEffect.startColors[0].set(this.colorR, this.colorG, this.colorB, 0.285f);
			this.shadowEffect.colorVariance[0].set(0.0f, 0.0f, 0.0f, 0.05f);
			this.shadowEffect.endColors[0].set(this.shadowEffect.startColors[0].r, this.shadowEffect.startColors[0].g,
				this.shadowEffect.startColors[0].b, 0.0f);
			this.shadowEffect.position.x = this.positions[StairLevel.swapReadIndex].x;
			this.shadowEffect.position.y = this.positions[StairLevel.swapReadIndex].y + 0.2f;
			this.shadowEffect.position.z = this.positions[StairLevel.swapReadIndex].z;
			this.shadowEffect.spread.x = 1.05f * (this.targetWidth / 6.0f);
		}
	}

	/**
	 * Any earlier debris bodies are returned to the pool first, so calling this again never leaks
	 * pooled bodies.
	 */
	private void spawnDebris() {
		if (this.debris != null) {
			synchronized (StairLevel.objectPool) {
				for (int i = 0; i < this.debris.length; i++) {
					if (this.debris[i] != null) StairLevel.objectPool.free(this.debris[i]);
				}
				this.debris = null;
			}
		}

		// Steps at most 10 above the base always get a budget of 15. Higher steps take it from the
		// smoothed frame rate, and at 50 fps or less the budget is 0, leaving the base count of 10
		// bodies.
		int debrisBudget = 0;

		if (this.stepCount > 10) {
			final float perf = GameContext.smoothedFps.getValue();

			if (perf > 58.0f)
				debrisBudget = 18;
			else if (perf > 56.0f)
				debrisBudget = 15;
			else if (perf > 54.0f)
				debrisBudget = 12;
			else if (perf > 52.0f)
				debrisBudget = 9;
			else if (perf > 50.0f)
				debrisBudget = 5;
		} else {
			debrisBudget = 15;
		}

		// Example: 57 fps gives a budget of 15, so the count is 25, or 40 when Gdx.gl30 is non-null.
		this.debrisCount = 10 + (Gdx.gl30 != null ? debrisBudget * 2 : debrisBudget);

		// Equals 1 on a 6-wide step; debris scatter and size both scale with it.
		final float stepRadius = this.targetWidth / 6.0f;

		this.debris = new DriftingBody[this.debrisCount];

		for (int i = 0; i < this.debrisCount; i++) {
			synchronized (StairLevel.objectPool) {
				this.debris[i] = StairLevel.objectPool.obtain();
			}
			// Bodies start at the step's write-buffer position, and each body's read-buffer
			// position is set to the same scattered point.
			this.debris[i].getPosition().set(this.positions[StairLevel.swapWriteIndex]);
			// Scatters the debris across ±0.65 × stepRadius around the step centre.
			this.debris[i].getPosition().x += (0.5f - DrawUtils.random.nextFloat()) * stepRadius * 1.3f;
			this.debris[i].positions[StairLevel.swapReadIndex].set(this.debris[i].getPosition());
			// Bodies left of x = 0 are thrown left and those right of it are thrown right, with an
			// upward component of 0.5 + 1.5 × |x|. For example, x = -1 gives (-0.6, 2.0, random z
			// between -1 and 1).
			final float debrisOffsetX = this.debris[i].positions[0].x;
			if (debrisOffsetX < 0.0f) {
				this.debris[i].directions[0].set(-0.6f, 0.5f - debrisOffsetX * 1.5f,
					(0.5f - DrawUtils.random.nextFloat()) * 2.0f);
			} else {
				this.debris[i].directions[0].set(0.6f, 0.5f + debrisOffsetX * 1.5f,
					(0.5f - DrawUtils.random.nextFloat()) * 2.0f);
			}
			this.debris[i].directions[1].set(this.debris[i].directions[0]);

			final float particleScale = stepRadius * 0.4f;

			// Sizes are drawn with MathUtil.randomAround at 0.1 around 0.4 × stepRadius across and
			// 0.5 × stepRadius deep.
			final float scaleX = MathUtil.randomAround(DrawUtils.random, particleScale, 0.1f);
			final float scaleY = MathUtil.randomAround(DrawUtils.random, particleScale, 0.1f);
			final float scaleZ = MathUtil.randomAround(DrawUtils.random, stepRadius * 0.5f, 0.1f);

			// Instanced drawing is switched on only when Gdx.gl30 is non-null, the same test that
			// doubles the debris budget.
			if (Gdx.gl30 != null) {
				for (int j = 0; j < this.debris[i].meshes.length; j++) {
					if (this.debris[i].meshes[j] != null) this.debris[i].meshes[j].enableInstancing();
				}
			}

			this.debris[i].elapsed = 0.0f;
			this.debris[i].velocityScale = DrawUtils.random.nextFloat() + 0.5f;
			this.debris[i].scale.set(scaleX, scaleY, scaleZ);
			// nextInt(37) returns 0 to 36, so each spin is one of -180 to 180 in steps of 10.
			this.debris[i].spinX = 180.0f - DrawUtils.random.nextInt(37) * 10.0f;
			this.debris[i].spinY = 180.0f - DrawUtils.random.nextInt(37) * 10.0f;
			this.debris[i].spinZ = 180.0f - DrawUtils.random.nextInt(37) * 10.0f;
			this.debris[i].verticalSpeed = 0.0f;
			this.debris[i].gravity = -1.6333334f;
			this.debris[i].setState(3);

			this.debris[i].meshes[0].ambientColor.set(this.colorR * 0.71f, this.colorG * 0.71f, this.colorB * 0.71f);
			this.debris[i].meshes[0].diffuseColor.set(this.colorR, this.colorG, this.colorB);
			this.debris[i].meshes[0].specularColor.set(0.9f, 0.9f, 0.9f);
		}
	}

	/**
	 * Called from render on every frame in state 3, and once at the end of growth with the
	 * overshoot as delta. It fires a delayed break and bounces the step. It then either eases the
	 * scale back to rest or, for a finished step at stairBaseIndex, eases mesh 0's colour.
	 */
	private void settleSegments(final float delta) {
		if (this.breakPending && (this.delayTimer -= delta) < 0.0f) {
			this.breakPending = false;
			this.state = 6;

			GameAssets.playBlockBreak(0);
		}

		// A step that has dropped more than damping below baseY while moving down is sent back up
		// at 43.5% of its speed, so -2 becomes 0.87. Once it rises above baseY, it is snapped onto
		// that height in both position buffers and stopped.
		if (this.baseY - getPosition().y > this.damping && this.velocityY < 0.0f) {
			this.velocityY = -(this.velocityY * 0.435f);
		} else if (this.baseY < getPosition().y) {
			this.velocityY = 0.0f;
			this.positions[0].y = this.baseY;
			this.positions[1].y = this.positions[0].y;
		}

		// Scale eases back toward the rest size at 1 unit per second, and sliding meshes ease
		// their depth back to restScaleZ at 0.25 per second. Finished steps skip this.
		if (!this.finished) {
			if (this.scale.x > this.targetWidth) {
				if ((this.scale.x -= delta * 1.0f) <= this.targetWidth) this.scale.x = this.targetWidth;
			}
			if (this.scale.y < this.height) {
				if ((this.scale.y += delta * 1.0f) >= this.height) this.scale.y = this.height;
			}
			if (this.scale.z > this.depth) {
				if ((this.scale.z -= delta * 1.0f) <= this.depth) this.scale.z = this.depth;
			}
			for (int i = 0; i < this.meshes.length; i++) {
				if (this.meshes[i].role == 1 && this.meshes[i].scale.z > this.restScaleZ[i]) {
					if ((this.meshes[i].scale.z -= delta * 0.25f) < this.restScaleZ[i])
						this.meshes[i].scale.z = this.restScaleZ[i];
				}
			}
			return;
		}

		// Finished steps only change colour, and only at stairBaseIndex. Ambient moves toward 0.8
		// and diffuse toward 1.0 at 0.36 per second per channel, stopping at the target from
		// either side.
		if (this.index == StairLevel.stairBaseIndex) {
			if (this.meshes[0].ambientColor.x < 0.8f) {
				if ((this.meshes[0].ambientColor.x += 0.36f * delta) > 0.8f) this.meshes[0].ambientColor.x = 0.8f;
			} else if (this.meshes[0].ambientColor.x > 0.8f) {
				if ((this.meshes[0].ambientColor.x -= 0.36f * delta) < 0.8f) this.meshes[0].ambientColor.x = 0.8f;
			}
			if (this.meshes[0].ambientColor.y < 0.8f) {
				if ((this.meshes[0].ambientColor.y += 0.36f * delta) > 0.8f) this.meshes[0].ambientColor.y = 0.8f;
			} else if (this.meshes[0].ambientColor.y > 0.8f) {
				if ((this.meshes[0].ambientColor.y -= 0.36f * delta) < 0.8f) this.meshes[0].ambientColor.y = 0.8f;
			}
			if (this.meshes[0].ambientColor.z < 0.8f) {
				if ((this.meshes[0].ambientColor.z += 0.36f * delta) > 0.8f) this.meshes[0].ambientColor.z = 0.8f;
			} else if (this.meshes[0].ambientColor.z > 0.8f) {
				if ((this.meshes[0].ambientColor.z -= 0.36f * delta) < 0.8f) this.meshes[0].ambientColor.z = 0.8f;
			}
			if (this.meshes[0].diffuseColor.x < 1.0f) {
				if ((this.meshes[0].diffuseColor.x += 0.36f * delta) > 1.0f) this.meshes[0].diffuseColor.x = 1.0f;
			} else if (this.meshes[0].diffuseColor.x > 1.0f) {
				if ((this.meshes[0].diffuseColor.x -= 0.36f * delta) < 1.0f) this.meshes[0].diffuseColor.x = 1.0f;
			}
			if (this.meshes[0].diffuseColor.y < 1.0f) {
				if ((this.meshes[0].diffuseColor.y += 0.36f * delta) > 1.0f) this.meshes[0].diffuseColor.y = 1.0f;
			} else if (this.meshes[0].diffuseColor.y > 1.0f) {
				if ((this.meshes[0].diffuseColor.y -= 0.36f * delta) < 1.0f) this.meshes[0].diffuseColor.y = 1.0f;
			}
			if (this.meshes[0].diffuseColor.z < 1.0f) {
				if ((this.meshes[0].diffuseColor.z += 0.36f * delta) > 1.0f) this.meshes[0].diffuseColor.z = 1.0f;
			} else if (this.meshes[0].diffuseColor.z > 1.0f) {
				if ((this.meshes[0].diffuseColor.z -= 0.36f * delta) < 1.0f) this.meshes[0].diffuseColor.z = 1.0f;
			}
		}
	}

	/**
	 * Runs the setup when the guard allows, then always records baseY. Order matters here: mesh
	 * scales are set before super.computeBounds, and the fraction arrays are scaled by the bounds
	 * width only after it. layoutSegments needs the scaled offsets, and reset must follow the
	 * finished check so the last step is brightened.
	 */
	@Override
	public final void computeBounds() {
		this.stepCount = this.index - StairLevel.stairBaseIndex;
		// Growth delay of 0.1 s per step, so step 5 waits 0.5 s and step 0 does not wait.
		this.timeOffset = this.stepCount * 0.1f;

		if (!this.started || this.index > 3) {
			this.started = true;

			this.scale.set(this.targetWidth, this.height, this.depth);

			// With a positive patternType, the width follows alternating ramps of patternType
			// steps, from 0 up to patternStrength × patternType and back. Example: patternType 4,
			// strength 0.5 and step 6 give interval 1, which is odd, so the ramp runs from 2 to 0
			// at progress 2 / 4 = 0.5. Linear easing gives 1, and targetWidth becomes 5.
			if (StairLevel.patternType > 0) {
				final int stepIndex = this.index - StairLevel.stairBaseIndex;
				final int interval = stepIndex / StairLevel.patternType;
				final float progress = (float) (stepIndex % StairLevel.patternType) / StairLevel.patternType;
				final float range = StairLevel.patternStrength * StairLevel.patternType;
				float from = interval % 2 == 0 ? 0.0f : range;
				float to = interval % 2 == 0 ? range : 0.0f;

				// Cases 0 to 11 pick a libGDX easing curve for the ramp; any other patternIndex
				// uses linear.
				switch (StairLevel.patternIndex) {
					case 0:
						from = Interpolation.circleIn.apply(from, to, progress);
						break;
					case 1:
						from = Interpolation.circleOut.apply(from, to, progress);
						break;
					case 2:
						from = Interpolation.exp5.apply(from, to, progress);
						break;
					case 3:
						from = Interpolation.exp10In.apply(from, to, progress);
						break;
					case 4:
						from = Interpolation.fade.apply(from, to, progress);
						break;
					case 5:
						from = Interpolation.fastSlow.apply(from, to, progress);
						break;
					case 6:
						from = Interpolation.pow2In.apply(from, to, progress);
						break;
					case 7:
						from = Interpolation.pow2InInverse.apply(from, to, progress);
						break;
					case 8:
						from = Interpolation.pow2Out.apply(from, to, progress);
						break;
					case 9:
						from = Interpolation.slowFast.apply(from, to, progress);
						break;
					case 10:
						from = Interpolation.smooth2.apply(from, to, progress);
						break;
					case 11:
						from = Interpolation.smoother.apply(from, to, progress);
						break;
					default:
						from = Interpolation.linear.apply(from, to, progress);
						break;
				}

				this.targetWidth = 6.0f - from;
			}

			// Narrow steps shrink their sliding meshes further: ×0.4 below 2.5 wide and ×0.5 below
			// 3.85. restScaleX and restScaleZ keep these rest scales for restore() and regrowth.
			for (int i = 0; i < this.meshes.length - 1; ++i) {
				if (this.targetWidth < 2.5f) {
					this.meshes[i].scale.x *= 0.4f * this.widthScales[i];
				} else if (this.targetWidth < 3.85f) {
					this.meshes[i].scale.x *= 0.5f * this.widthScales[i];
				} else {
					this.meshes[i].scale.x *= this.widthScales[i];
				}
				// Height and depth grow slightly with the mesh index: mesh 0 by 1.11 and mesh 1 by
				// 1.13.
				this.meshes[i].scale.y *= 1.11f + i * 0.02f;
				this.meshes[i].scale.z *= 1.11f + i * 0.02f;
				this.meshes[i].scaled = true;
				this.restScaleX[i] = this.meshes[i].scale.x;
				this.restScaleZ[i] = this.meshes[i].scale.z;
			}

			super.computeBounds();

			this.swayOffsets[0] *= this.bounds.getWidth();
			this.swayOffsets[1] *= this.bounds.getWidth();
			this.swayOffsets[2] *= this.bounds.getWidth();
			this.swayOffsets[3] *= this.bounds.getWidth();
			this.baseSpeeds[0] *= this.bounds.getWidth();
			this.baseSpeeds[1] *= this.bounds.getWidth();
			this.baseSpeeds[2] *= this.bounds.getWidth();
			this.baseSpeeds[3] *= this.bounds.getWidth();
			this.edgeInsets[0] *= this.bounds.getWidth();
			this.edgeInsets[1] *= this.bounds.getWidth();
			this.edgeInsets[2] *= this.bounds.getWidth();
			this.edgeInsets[3] *= this.bounds.getWidth();

			layoutSegments();

			// The last object in the level becomes the finished step. Its rest size is set only
			// after the meshes were scaled and laid out.
			if (this.index == StairLevel.objects.size() - 1) {
				this.finished = true;
				this.targetWidth = 4.0f;
				this.height = 0.85f;
				this.depth = 6.0f;
			}

			reset();

			// Instancing is enabled for every mesh when a GL 3.0 context exists, except on the
			// finished step.
			if (!this.finished && Gdx.gl30 != null) {
				for (int i = 0; i < this.meshes.length; i++) {
					this.meshes[i].enableInstancing();
				}
			}
		}

		// Rest height for the bounce. directions y = 1 makes snapshot() move the step straight
		// up by velocityY.
		this.baseY = getPosition().y;
		this.directions[0].y = 1.0f;
		this.directions[1].y = 1.0f;
	}

	/**
	 * A pending break adds score and feeds the afterburn meter. The step then queues its meshes if
	 * render flagged them, and each live debris body submits itself.
	 */
	@Override
	public final void submit(final float delta, final BoardRenderer renderer) {
		if (this.pendingSpawn) {
			// Example: a stage value of 2 and a streak of 3 give stage 3 and a bonus of 3 - 1 + 3
			// = 5. The streak is read before increment().
			final int stage = GameState.stage.get() + 300 - 299;
			final int streak = StairLevel.streak.get();
			final int stepBonus = streak - 1 + stage;

			StairLevel.streak.increment();

			// From a streak of 3 onward, each break adds thrustRate to afterburnLevel. When the
			// level reaches 1, afterburn turns on, the level is clamped, the fire sound loops if
			// sound is on, and afterburnListener is told.
			if (!StairLevel.afterburnActive && streak > 2) {
				StairLevel.afterburnLevel += StairLevel.thrustRate;
				if (StairLevel.afterburnLevel >= 1.0f) {
					StairLevel.afterburnActive = true;
					StairLevel.afterburnLevel = 1.0f;
					if (GameState.soundOn && GameAssets.fireSound != null) {
						GameAssets.fireSound.loop(1.0f, 1.25f, 0.0f);
					}

					if (StairLevel.afterburnListener != null) StairLevel.afterburnListener.onValue(0);
				}
			}

			GameState.score.add(stepBonus);
			if (StairLevel.breakListener != null) StairLevel.breakListener.onValue(0);
			if (StairLevel.bonusListener != null) StairLevel.bonusListener.onValue(stepBonus);

			StairLevel.popups.add(new ScorePopup(stepBonus));

			StairLevel.stairOffset++;

			GameAssets.playBlockBreak(streak);

			GameContext.vibrateLong();

			this.pendingSpawn = false;
		}

		// render sets pendingDraw only for visible steps in states 2 to 5; clearing it here queues
		// the step at most once per render.
		if (this.pendingDraw) {
			renderer.addRenderables(this);
			this.pendingDraw = false;
		}

		if (this.debris != null)
			for (int i = 0; i < this.debrisCount; i++) {
				if (this.debris[i] != null) this.debris[i].submit(delta, renderer);
			}
	}

	/**
	 * Moves each sliding mesh by its speed over delta. The inner loop keeps any time left over
	 * after an edge event in remaining and runs again with it; setting remaining to -1 ends that
	 * mesh's move for the frame.
	 */
	@Override
	public final void update(final float delta) {
		// The edges get a 0.0001 tolerance, so a mesh that exactly touches the bound is not
		// treated as past it.
		final float worldRight = this.bounds.max.x + 0.0001f;
		final float worldLeft = this.bounds.min.x - 0.0001f;

		for (int i = 0; i < this.meshes.length; ++i) {
			if (this.meshes[i].role != 1) continue;

			float remaining = delta;
			while (remaining > 0.0f) {
				// Speed is velocity × difficultyScaleA, raised to at least 0.06 in magnitude: 0.02
				// becomes 0.06, -0.03 becomes -0.06, and 0 stays 0.
				float swaySpeed = this.velocities[i] * StairLevel.difficultyScaleA;

				if (swaySpeed < 0.0f && swaySpeed > -0.06f) swaySpeed = -0.06f;
				if (swaySpeed > 0.0f && swaySpeed < 0.06f) swaySpeed = 0.06f;

				if (this.pauseTimers[i] < 0.0f) {
					float oldX = this.meshes[i].position.x;

					this.meshes[i].position.x += swaySpeed * remaining;

					final float leftEdge = this.meshes[i].position.x - this.segmentWidths[i] * 0.5f;
					final float rightEdge = this.meshes[i].position.x + this.segmentWidths[i] * 0.5f;

					if (rightEdge > worldRight) {
						final float overlap = rightEdge - worldRight;
						// A mesh without squeezeAtEdge bounces. With a positive pauseLength it snaps to the
						// edge and starts a pause; otherwise it is reflected by the overlap.
						if (!this.squeezeAtEdge[i]) {
							if (this.pauseLengths[i] > 0.0f) {
								this.meshes[i].position.x = worldRight - this.segmentWidths[i] * 0.5f;
								remaining = (oldX - this.meshes[i].position.x) / swaySpeed;
								this.pauseTimers[i] = 0.0f;
							} else {
								// Example: with worldRight about 3 and width 1, a right edge
								// reaching 3.2 gives an overlap of 0.2. The centre goes to 2.5 -
								// 0.2 = 2.3, reflected by the overshoot.
								this.meshes[i].position.x = worldRight - this.segmentWidths[i] * 0.5f - overlap;
								remaining = -1.0f;
							}

							this.velocities[i] = -this.velocities[i];
						} else {
							// A squeezeAtEdge mesh is squeezed. Moving its centre by half the overlap
							// keeps the far edge where it was.
							this.meshes[i].position.x -= overlap * 0.5f;

							final float width = this.segmentWidths[i];
							float gap = 0.01f;
							// Example: width 1 and overlap 0.2 move the centre back 0.1 and leave
							// a width of 0.8, with scale.x multiplied by 0.8 / 1.
							final float resize = width - overlap;

							// A mesh that would become thinner than 0.01 is held at 0.01. With
							// wrapAtEdge it reappears at the opposite edge; otherwise it
							// reverses at this edge. With a positive pauseLength it is also
							// hidden and paused.
							if (resize < 0.01f) {
								// The leftover time is the share of the overlap beyond the 0.01
								// minimum. Width 0.1 and overlap 0.15 give resize -0.05, which
								// keeps 0.06 / 0.15 = 0.4 of remaining.
								remaining = ((0.01f - resize) / (width - resize)) * remaining;

								if (!this.wrapAtEdge[i]) {
									this.velocities[i] = -this.velocities[i];
									this.meshes[i].position.x = worldRight - 0.005f;
								} else {
									this.meshes[i].position.x = worldLeft + 0.005f;
								}

								if (this.pauseLengths[i] > 0.0f) {
									this.pauseTimers[i] = 0.0f;
									this.meshes[i].visible = false;
								}
							} else {
								gap = resize;
								remaining = -1.0f;
								this.meshes[i].visible = true;
							}

							this.segmentWidths[i] = gap;
							this.meshes[i].scale.x = this.meshes[i].scale.x * gap / width;

							// This final clamp keeps the shrunk mesh inside the edge after its
							// width changed.
							if (this.meshes[i].position.x + this.segmentWidths[i] * 0.5f > worldRight)
								this.meshes[i].position.x = worldRight - this.segmentWidths[i] * 0.5f;
						}
					} else if (leftEdge < worldLeft) {
						// Mirrors the right-edge case, with signs swapped and the wrap target at
						// the right edge.
						final float overlap = worldLeft - leftEdge;
						if (!this.squeezeAtEdge[i]) {
							if (this.pauseLengths[i] > 0.0f) {
								this.meshes[i].position.x = worldLeft + this.segmentWidths[i] * 0.5f;
								remaining = (oldX - this.meshes[i].position.x) / swaySpeed;
								this.pauseTimers[i] = 0.0f;
							} else {
								this.meshes[i].position.x = worldLeft + this.segmentWidths[i] * 0.5f + overlap;
								remaining = -1.0f;
							}
							this.velocities[i] = -this.velocities[i];
						} else {
							this.meshes[i].position.x += overlap * 0.5f;

							final float width = this.segmentWidths[i];
							float gap = 0.01f;
							final float resize = width - overlap;

							if (resize < 0.01f) {
								remaining = ((0.01f - resize) / (width - resize)) * remaining;
								if (!this.wrapAtEdge[i]) {
									this.velocities[i] = -this.velocities[i];
									this.meshes[i].position.x = worldLeft + 0.005f;
								} else {
									this.meshes[i].position.x = worldRight - 0.005f;
								}

								if (this.pauseLengths[i] > 0.0f) {
									this.pauseTimers[i] = 0.0f;
									this.meshes[i].visible = false;
								}
							} else {
								gap = resize;
								remaining = -1.0f;
								this.meshes[i].visible = true;
							}

							this.segmentWidths[i] = gap;
							this.meshes[i].scale.x = this.meshes[i].scale.x * gap / width;

							if (this.meshes[i].position.x - this.segmentWidths[i] * 0.5f < worldLeft)
								this.meshes[i].position.x = worldLeft + this.segmentWidths[i] * 0.5f;
						}
					} else if (this.meshes[i].scale.x < this.restScaleX[i]) {
						// A mesh narrower than its rest scale grows back from the wall it is
						// moving away from: the right wall while it moves left, the left wall
						// otherwise. Its centre moves half the gap and its width grows by the
						// whole gap, so the edge facing that wall lands on it. Once the width
						// passes the local bounds width, scale and width return to rest, the mesh
						// is placed against the wall, and the surplus share of remaining carries
						// on.
						final float overlap;
						if (this.velocities[i] < 0.0f) {
							overlap = worldRight - rightEdge;
							this.meshes[i].position.x += overlap * 0.5f;
						} else {
							overlap = leftEdge - worldLeft;
							this.meshes[i].position.x -= overlap * 0.5f;
						}

						final float gap = this.segmentWidths[i];
						final float resize = gap + overlap;

						this.meshes[i].scale.x = this.meshes[i].scale.x * resize / gap;

						// Visibility returns once scale.x passes 0.0035, undoing the hiding done
						// when a squeeze started a pause.
						if (this.meshes[i].scale.x > 0.0035f) this.meshes[i].visible = true;

						this.segmentWidths[i] = resize;

						if (resize > this.meshes[i].localBounds.getWidth()) {
							remaining = ((resize - this.meshes[i].localBounds.getWidth())
								/ (resize - gap)) * remaining;
							this.meshes[i].scale.x = this.restScaleX[i];
							this.segmentWidths[i] = this.meshes[i].localBounds.getWidth();

							if (this.velocities[i] < 0.0f) {
								this.meshes[i].position.x = worldRight - this.segmentWidths[i] * 0.5f;
							} else {
								this.meshes[i].position.x = worldLeft + this.segmentWidths[i] * 0.5f;
							}
						} else {
							remaining = -1.0f;
						}
					} else {
						remaining = -1.0f;
					}
				} else {
					// A pause lasts pauseLength × difficultyScaleB. Time past its end goes back
					// into motion, and the timer returns to -1.
					this.pauseTimers[i] += remaining;
					final float pauseDuration = this.pauseLengths[i] * StairLevel.difficultyScaleB;
					if (pauseDuration < this.pauseTimers[i]) {
						remaining = this.pauseTimers[i] - pauseDuration;
						this.pauseTimers[i] = -1.0f;
					} else {
						remaining = -1.0f;
					}
				}
			}
		}
	}

	/**
	 * Lowers timeOffset, takes a snapshot, turns and wraps the angles, and runs the state machine.
	 * It then rebuilds the step and mesh matrices where needed and culls the step. It always
	 * returns true.
	 */
	@Override
	public final boolean render(final int pass, final float delta, final PerspectiveCamera camera) {
		this.timeOffset -= delta;

		snapshot(delta);

		// Stairway curve:
		if (StairLevel.stepTurn != 0.0f) {
			final int stepNumber = this.index - StairLevel.stairBaseIndex;
			// Each step turns stepTurn further than the step below it. Angles ease toward
			// that target from the far side, and a step already past the target jumps onto it.
			final float targetAngle = stepNumber * StairLevel.stepTurn;

			if (StairLevel.stepTurn > 0) {
				if (this.angles[StairLevel.swapReadIndex] > targetAngle) {
					// Example: stepTurn 2 and a target of 10 with an angle of 20 give spinControl
					// 20 / 2 × 0.003 = 0.03 and spin 10 × 0.03 = 0.3. The minimum of 0.3 equals
					// this, so the angle drops to 19.7.
					final float spinControl = (this.angles[StairLevel.swapReadIndex] / StairLevel.stepTurn) * 0.003f;
					float spin = ((this.angles[StairLevel.swapReadIndex] - targetAngle) * spinControl);
					final float minSpin = StairLevel.stepTurn * 0.15f;
					// Each frame turns by at least 15% of stepTurn, regardless of delta. A
					// turn that overshoots is snapped back to the target on the next frame.
					if (spin < minSpin) spin = minSpin;
					this.angles[StairLevel.swapReadIndex] -= spin;
				} else if (this.angles[StairLevel.swapReadIndex] < targetAngle) {
					this.angles[StairLevel.swapReadIndex] = targetAngle;
				}
			} else {
				// A negative stepTurn mirrors the rule: spin and the minimum are negative, so the
				// angle rises toward the target.
				if (this.angles[StairLevel.swapReadIndex] < targetAngle) {
					final float spinControl = (this.angles[StairLevel.swapReadIndex] / StairLevel.stepTurn)
						* 0.003f;
					float spin = ((this.angles[StairLevel.swapReadIndex] - targetAngle) * spinControl);
					final float minSpin = StairLevel.stepTurn * 0.15f;
					if (spin > minSpin) spin = minSpin;
					this.angles[StairLevel.swapReadIndex] -= spin;
				} else if (this.angles[StairLevel.swapReadIndex] > targetAngle) {
					this.angles[StairLevel.swapReadIndex] = targetAngle;
				}
			}
		} else {
			this.angles[StairLevel.swapReadIndex] = 0.0f;
		}

		// One wrap per frame keeps spins and angles inside -360 to 360, as long as a single frame
		// changes them by less than a full turn.
		if (this.spins[StairLevel.swapReadIndex] >= 360.0f) {
			this.spins[StairLevel.swapReadIndex] -= 360.0f;
		} else if (this.spins[StairLevel.swapReadIndex] <= -360.0f) {
			this.spins[StairLevel.swapReadIndex] += 360.0f;
		}

		if (this.angles[StairLevel.swapReadIndex] >= 360.0f) {
			this.angles[StairLevel.swapReadIndex] -= 360.0f;
		} else if (this.angles[StairLevel.swapReadIndex] <= -360.0f) {
			this.angles[StairLevel.swapReadIndex] += 360.0f;
		}

		// State at the start of this frame, used below for the transform check:
		final int previousState = this.state;

		switch (this.state) {
			case 0:
			case 1: {
				// Example: a timeOffset of -0.02 on a 6-wide step starts the x scale at 0.01 +
				// 0.12 = 0.13, crediting growth for the time already past zero.
				if (this.timeOffset < 0.0f) {
					this.active = true;

					this.state = 2;

					this.scale.set(0.01f, 0.01f, 0.01f);
					this.scale.add(-this.timeOffset * this.targetWidth, -this.timeOffset * this.height,
						-this.timeOffset * this.depth);

					this.timeOffset = this.stepCount * 0.05f;
				}
			}
			break;
			case 2: { // growing into place
				// Steps 0 to 10 prepare their emitters and debris during growth, once the reused
				// timeOffset is negative; other steps create them when they break.
				if (this.stepCount >= 0 && this.stepCount < 11) {
					if (this.glowEffect == null && this.timeOffset < 0.0f) {
						createGlowEffect();
						createShadowEffect();
						spawnDebris();
					}
				}

				// Growth runs at one full size per second on every axis, so starting near zero it
				// takes about one second.
				this.scale.add(this.targetWidth * delta, this.height * delta, this.depth * delta);

				if (this.scale.x >= this.targetWidth) {
					// Example: scale.x of 6.3 against a target of 6 gives 0.05, which is passed to
					// settleSegments as its time step.
					final float overshoot = (this.scale.x - this.targetWidth) / this.targetWidth;

					this.scale.set(this.targetWidth, this.height, this.depth);

					this.state = 3;

					// Pointing the direction straight up makes snapshot move the step vertically
					// by velityY × delta.
					this.directions[StairLevel.swapWriteIndex].x = 0.0f;
					this.directions[StairLevel.swapWriteIndex].y = 1.0f;
					this.directions[StairLevel.swapWriteIndex].z = 0.0f;

					this.directions[StairLevel.swapWriteIndex].nor();
					this.directions[StairLevel.swapReadIndex].set(this.directions[StairLevel.swapWriteIndex]);

					settleSegments(overshoot);
				}
			}
			break;
			case 3: { // resting in place
				settleSegments(delta);
			}
			break;
			case 6: { // break effect starts
				if (this.glowEffect == null) createGlowEffect();
				if (this.shadowEffect == null) createShadowEffect();
				if (this.debris == null) spawnDebris();

				this.glowEffect.suppressInitialSpawn = false;

				this.glowEffect.position.x = this.positions[StairLevel.swapReadIndex].x;
				this.glowEffect.position.y = this.positions[StairLevel.swapReadIndex].y + 0.12f - this.yOffset;
				this.glowEffect.position.z = this.positions[StairLevel.swapReadIndex].z - 0.05f;

				this.shadowEffect.suppressInitialSpawn = false;

				this.shadowEffect.position.x = this.positions[StairLevel.swapReadIndex].x;
				this.shadowEffect.position.y = this.positions[StairLevel.swapReadIndex].y + 0.12f - this.yOffset;
				this.shadowEffect.position.z = this.positions[StairLevel.swapReadIndex].z - 0.05f;

				// The emission rate falls with the smoothed frame rate, from 1500 above 58 fps to
				// 200 at 35 fps or less.
				final float fps = GameContext.smoothedFps.getValue();
				final int emissionRate = fps > 58.0f ? 1500
					: fps > 54.0f ? 1200
					: fps > 50.0f ? 900
					: fps > 45.0f ? 650
					: fps > 40.0f ? 450
					: fps > 35.0f ? 300
					: 200;

				this.glowEffect.setRate(emissionRate);
				// Each emitter gets one fixed 0.1 update here, before the per-frame updates that
				// state 7 gives it.
				this.glowEffect.update(0.1000f);

				this.shadowEffect.update(0.1000f);

				final int particleCount = this.glowEffect.particles.length;
				final int shadowParticleCount = this.shadowEffect.particles.length;

				// Two meshes mean one sliding mesh, and three mean two. Inside a sliding mesh's x
				// span, taken as mesh x × scale.x ± half its width × scale.x, glow particles are
				// set near black with no colour change. Shadow particles there are halved, and
				// debris there gets the dark sliding-mesh material.
				if (this.meshes.length == 2) {
					final float leftSegmentX = this.meshes[0].position.x * this.scale.x;
					final float leftSegmentMinX = leftSegmentX - this.segmentWidths[0] * this.scale.x * 0.5f;
					final float leftSegmentMaxX = leftSegmentX + this.segmentWidths[0] * this.scale.x * 0.5f;

					for (int i = 0; i < particleCount; i++) {
						final ParticleEmitter.Particle particle = this.glowEffect.particles[i];
						if ((particle.position.x >= leftSegmentMinX && particle.position.x <= leftSegmentMaxX)) {
							particle.color.r = 0.01f;
							particle.color.g = 0.01f;
							particle.color.b = 0.01f;
							particle.colorStep.r = 0.00f;
							particle.colorStep.g = 0.00f;
							particle.colorStep.b = 0.00f;
						}
					}

					for (int i = 0; i < shadowParticleCount; i++) {
						final ParticleEmitter.Particle particle = this.shadowEffect.particles[i];
						if ((particle.position.x >= leftSegmentMinX && particle.position.x <= leftSegmentMaxX)) {
							particle.color.r *= 0.5f;
							particle.color.g *= 0.5f;
							particle.color.b *= 0.5f;
							particle.colorStep.r *= 0.5f;
							particle.colorStep.g *= 0.5f;
							particle.colorStep.b *= 0.5f;
						}
					}

					for (int i = 0; i < this.debrisCount; i++) {
						if (this.debris[i] != null) {
							if (!(this.debris[i].positions[0].x >= leftSegmentMinX
								&& this.debris[i].positions[0].x <= leftSegmentMaxX))
								continue;

							this.debris[i].meshes[0].ambientColor.set(0.08f, 0.08f, 0.08f);
							this.debris[i].meshes[0].diffuseColor.set(0.15f, 0.15f, 0.15f);
						}
					}
				} else if (this.meshes.length == 3) {
					final float leftSegmentX = this.meshes[0].position.x * this.scale.x;
					final float leftSegmentMinX = leftSegmentX - this.segmentWidths[0] * this.scale.x * 0.5f;
					final float leftSegmentMaxX = leftSegmentX + this.segmentWidths[0] * this.scale.x * 0.5f;

					final float rightSegmentX = this.meshes[1].position.x * this.scale.x;
					final float rightSegmentMinX = rightSegmentX - this.segmentWidths[1] * this.scale.x * 0.5f;
					final float rightSegmentMaxX = rightSegmentX + this.segmentWidths[1] * this.scale.x * 0.5f;

					for (int i = 0; i < particleCount; i++) {
						final ParticleEmitter.Particle particle = this.glowEffect.particles[i];
						if ((particle.position.x >= leftSegmentMinX && particle.position.x <= leftSegmentMaxX)
							|| (particle.position.x >= rightSegmentMinX && particle.position.x <= rightSegmentMaxX)) {
							particle.color.r = 0.01f;
							particle.color.g = 0.01f;
							particle.color.b = 0.01f;
							particle.colorStep.r = 0.00f;
							particle.colorStep.g = 0.00f;
							particle.colorStep.b = 0.00f;
						}
					}

					for (int i = 0; i < shadowParticleCount; i++) {
						final ParticleEmitter.Particle particle = this.shadowEffect.particles[i];
						if ((particle.position.x >= leftSegmentMinX && particle.position.x <= leftSegmentMaxX)
							|| (particle.position.x >= rightSegmentMinX && particle.position.x <= rightSegmentMaxX)) {
							particle.color.r *= 0.5f;
							particle.color.g *= 0.5f;
							particle.color.b *= 0.5f;
							particle.colorStep.r *= 0.5f;
							particle.colorStep.g *= 0.5f;
							particle.colorStep.b *= 0.5f;
						}
					}

					for (int i = 0; i < this.debrisCount; i++) {
						if (this.debris[i] != null) {
							if (!((this.debris[i].positions[0].x >= leftSegmentMinX
								&& this.debris[i].positions[0].x <= leftSegmentMaxX)
								|| (this.debris[i].positions[0].x >= rightSegmentMinX
								&& this.debris[i].positions[0].x <= rightSegmentMaxX)))
								continue;

							this.debris[i].meshes[0].ambientColor.set(0.08f, 0.08f, 0.08f);
							this.debris[i].meshes[0].diffuseColor.set(0.15f, 0.15f, 0.15f);
						}
					}
				}

				// Falls through to state 7, so the effects start updating in the same frame.
				this.state = 7;
			}
			// falls through
			case 7: { // break effect running
				// i counts the parts that are done (glow, shadow and debris), each counted when
				// freed now or already null. When all three are done, the step moves to state 10.
				int i = 0;

				if (this.glowEffect != null) {
					if (!this.glowEffect.update(delta)) {
						synchronized (StairLevel.debrisPool) {
							StairLevel.debrisPool.free(this.glowEffect);
							this.glowEffect = null;
						}
						i++;
					}
				} else i++;

				if (this.shadowEffect != null) {
					if (!this.shadowEffect.update(delta)) {
						synchronized (StairLevel.smokePool) {
							StairLevel.smokePool.free(this.shadowEffect);
							this.shadowEffect = null;
						}
						i++;
					}
				} else i++;

				// j counts only slots that were already empty when the loop reached them, so
				// bodies freed in this pass are counted on the next frame. When every slot is
				// empty, the array is dropped.
				if (this.debris != null) {
					int j = 0;
					for (int k = 0; k < this.debrisCount; k++) {
						if (this.debris[k] != null) {
							if (!this.debris[k].render(pass, delta, camera)) {
								synchronized (StairLevel.objectPool) {
									StairLevel.objectPool.free(this.debris[k]);
								}
								this.debris[k] = null;
							}
						} else j++;
					}
					if (j == this.debrisCount) {
						this.debris = null;
						i++;
					}
				} else i++;

				if (i > 2) this.state = 10;
			}
			break;
		}

		// The step matrix is rebuilt while the step was below state 3 at frame start, or when the
		// drawn height or turn angle differs between the read and write buffers, or when y scale
		// changed. Otherwise the last matrix is reused.
		boolean transformUpdated = false;

		if (previousState < 3
			|| (this.positions[StairLevel.swapReadIndex].y - this.yOffset)
			!= (this.positions[StairLevel.swapWriteIndex].y - this.prevYOffset)
			|| this.angles[StairLevel.swapReadIndex] != this.angles[StairLevel.swapWriteIndex]
			|| this.prevHeight != this.scale.y) {
			this.transform.idt();
			this.transform.translate(this.positions[StairLevel.swapReadIndex].x,
				this.positions[StairLevel.swapReadIndex].y - this.yOffset,
				this.positions[StairLevel.swapReadIndex].z);
			if (StairLevel.stepTurn != 0.0f) {
				this.transform.rotate(0.0f, 1.0f, 0.0f, this.angles[StairLevel.swapReadIndex]);
			}
			this.transform.scale(this.scale.x, this.scale.y, this.scale.z);
			transformUpdated = true;
		}

		this.prevHeight = this.scale.y;
		this.prevYOffset = this.yOffset;

		if (this.yOffset > 0.0f) this.yOffset -= 0.1f * delta;

		final int meshCount = this.meshes.length;

		// Sliding meshes get new matrices every frame; other meshes get them only when the step
		// matrix was rebuilt. Hidden meshes keep their old matrices.
		for (int i = 0; i < meshCount; i++) {
			final boolean animatedTransform = this.meshes[i].role == 1;
			final boolean primaryTransform = this.meshes[i].role != 1 && transformUpdated;

			if (!this.meshes[i].visible || (!animatedTransform && !primaryTransform)) continue;

			final float dx = this.positions[StairLevel.swapWriteIndex].x + this.meshes[i].position.x
				+ this.meshes[i].offset.x - GameContext.perspectiveCamera.position.x;
			final float dy = this.positions[StairLevel.swapWriteIndex].y + this.meshes[i].position.y
				+ this.meshes[i].offset.y - GameContext.perspectiveCamera.position.y;
			final float dz = this.positions[StairLevel.swapWriteIndex].z + this.meshes[i].position.z
				+ this.meshes[i].offset.z - GameContext.perspectiveCamera.position.z;
			// sortDepth holds the squared distance to the camera, with no square root taken.
			this.meshes[i].sortDepth = dx * dx + dy * dy + dz * dz;

			// Texture shifts scroll by speed × delta and wrap to stay within -1 to 1.
			if (this.meshes[i].textureShiftSpeedX != 0.0f) {
				this.meshes[i].textureShiftX -= this.meshes[i].textureShiftSpeedX * delta;
				if (this.meshes[i].textureShiftX > 1.0f) this.meshes[i].textureShiftX -= 1.0f;
				if (this.meshes[i].textureShiftX < -1.0f) this.meshes[i].textureShiftX += 1.0f;
			}

			if (this.meshes[i].textureShiftSpeedY != 0.0f) {
				this.meshes[i].textureShiftY -= this.meshes[i].textureShiftSpeedY * delta;
				if (this.meshes[i].textureShiftY > 1.0f) this.meshes[i].textureShiftY -= 1.0f;
				if (this.meshes[i].textureShiftY < -1.0f) this.meshes[i].textureShiftY += 1.0f;
			}

			// Each mesh matrix is the step matrix times its aux matrix, followed by the offset
			// and, for scaled meshes, the mesh scale. The aux matrix starts from the joined mesh's
			// aux, then adds position and Z, Y and X rotations given in degrees. A joined mesh
			// with a lower index supplies this frame's aux; one with a higher index, or one that
			// was skipped, supplies an older aux.
			this.meshes[i].transform.idt();
			this.meshes[i].auxMatrix.idt();

			this.meshes[i].transform.mul(this.transform);
			if (this.meshes[i].joinedIndex != -1)
				this.meshes[i].auxMatrix.mul(this.meshes[this.meshes[i].joinedIndex].auxMatrix);
			this.meshes[i].auxMatrix.translate(this.meshes[i].position.x, this.meshes[i].position.y, this.meshes[i].position
				.z);
			this.meshes[i].auxMatrix.rotateRad(0.0f, 0.0f, 1.0f, this.meshes[i].rotationZ * MathUtils.degreesToRadians);
			this.meshes[i].auxMatrix.rotateRad(0.0f, 1.0f, 0.0f, this.meshes[i].rotationY * MathUtils.degreesToRadians);
			this.meshes[i].auxMatrix.rotateRad(1.0f, 0.0f, 0.0f, this.meshes[i].rotationX * MathUtils.degreesToRadians);

			this.meshes[i].transform.mul(this.meshes[i].auxMatrix);
			this.meshes[i].transform.translate(this.meshes[i].offset.x, this.meshes[i].offset.y, this.meshes[i].offset.z);

			if (this.meshes[i].scaled) {
				this.meshes[i].transform.scale(this.meshes[i].scale.x, this.meshes[i].scale.y, this.meshes[i].scale.z);
			}

			// inv() throws for a singular matrix, such as one with a zero scale. inverseTransform then
			// keeps the uninverted copy.
			try {
				this.meshes[i].inverseTransform.set(this.meshes[i].transform).inv();
			} catch (Exception ex) {
			}
		}

		// Culling and the draw flag apply only before the break states. Finished steps use a
		// larger test sphere, 1.2 × radius against 0.65 × radius.
		if (this.state < 6) {
			if (!this.finished) {
				this.visible = camera.frustum.sphereInFrustumWithoutNearFar(this.positions[StairLevel.swapWriteIndex],
					this.radius * 0.65f);
			} else {
				this.visible = camera.frustum.sphereInFrustumWithoutNearFar(this.positions[StairLevel.swapWriteIndex],
					this.radius * 1.2f);
			}

			// Light vectors are updated only for steps that will be drawn.
			if (this.visible && this.state >= 2) {
				this.pendingDraw = true;
				for (int i = 0; i < meshCount; i++) {
					this.meshes[i].updateLightVectors(camera);
				}
			}
		}

		return true;
	}

	/**
	 * Copies the write buffer into the read buffer, then moves the read position along
	 * directions by velocityY × delta.
	 */
	@Override
	public final void snapshot(final float delta) {
		this.angles[StairLevel.swapReadIndex] = this.angles[StairLevel.swapWriteIndex];
		this.spins[StairLevel.swapReadIndex] = this.spins[StairLevel.swapWriteIndex];
		this.rolls[StairLevel.swapReadIndex] = this.rolls[StairLevel.swapWriteIndex];

		this.positions[StairLevel.swapReadIndex].x = this.positions[StairLevel.swapWriteIndex].x;
		this.positions[StairLevel.swapReadIndex].y = this.positions[StairLevel.swapWriteIndex].y;
		this.positions[StairLevel.swapReadIndex].z = this.positions[StairLevel.swapWriteIndex].z;

		this.directions[StairLevel.swapReadIndex].x = this.directions[StairLevel.swapWriteIndex].x;
		this.directions[StairLevel.swapReadIndex].y = this.directions[StairLevel.swapWriteIndex].y;
		this.directions[StairLevel.swapReadIndex].z = this.directions[StairLevel.swapWriteIndex].z;

		// moves is the write direction times delta × velocityY. Example: a velocityY of 2 at a
		// delta of 0.016 lifts an upright step by 0.032.
		this.moves[StairLevel.swapReadIndex].x = this.directions[StairLevel.swapWriteIndex].x;
		this.moves[StairLevel.swapReadIndex].y = this.directions[StairLevel.swapWriteIndex].y;
		this.moves[StairLevel.swapReadIndex].z = this.directions[StairLevel.swapWriteIndex].z;
		this.moves[StairLevel.swapReadIndex].scl(delta * this.velocityY);

		this.positions[StairLevel.swapReadIndex].add(this.moves[StairLevel.swapReadIndex]);
	}

	/**
	 * Returns each pooled emitter and debris body under its pool's lock and nulls the field, so a
	 * later render or a second dispose finds nothing to free.
	 */
	@Override
	public final void dispose() {
		super.dispose();

		if (this.glowEffect != null) {
			synchronized (StairLevel.debrisPool) {
				StairLevel.debrisPool.free(this.glowEffect);
				this.glowEffect = null;
			}
		}

		if (this.shadowEffect != null) {
			synchronized (StairLevel.smokePool) {
				StairLevel.smokePool.free(this.shadowEffect);
				this.shadowEffect = null;
			}
		}

		if (this.debris != null) {
			synchronized (StairLevel.objectPool) {
				for (int i = 0; i < this.debris.length; i++) {
					if (this.debris[i] != null) StairLevel.objectPool.free(this.debris[i]);
				}
				this.debris = null;
			}
		}
	}

	/**
	 * Recomputes the step colour and pushes it to the body mesh, to any existing emitters and to
	 * the debris.
	 */
	@Override
	public final void reset() {
		final int stepCount = this.index - StairLevel.stairBaseIndex;

		this.colorR = StairLevel.skyBaseColor.r;
		this.colorG = StairLevel.skyBaseColor.g;
		this.colorB = StairLevel.skyBaseColor.b;

		if (StairLevel.shadeSteps) {
			HslColor hslColor = new HslColor();
			hslColor.setRgb(this.colorR, this.colorG, this.colorB);
			hslColor.rgbToHsl();

			// Hue shifts by hueStep per step. Java % keeps the sign, so a negative shift stays
			// negative.
			hslColor.hue += StairLevel.hueStep * stepCount;
			hslColor.hue = hslColor.hue % 1.0f;

			// Saturation is raised when it is below lightness; otherwise lightness is raised. The
			// increase is a triangle wave of stepCount × 0.025 that repeats every 20 steps: step 3
			// adds 0.075, step 10 adds the peak of 0.25, and step 14 adds 0.25 - 0.1 = 0.15. The
			// result is capped at 1.
			if (hslColor.saturation < hslColor.lightness) {
				float saturation = (stepCount * 0.025f) % 0.5f;
				if (saturation < 0.25f) {
					hslColor.saturation = hslColor.saturation + saturation;
				} else {
					hslColor.saturation = hslColor.saturation + (0.25f - (saturation - 0.25f));
				}

				if (hslColor.saturation > 1.0f) hslColor.saturation = 1.0f;
			} else {
				float lightness = (stepCount * 0.025f) % 0.5f;
				if (lightness < 0.25f) {
					hslColor.lightness = hslColor.lightness + lightness;
				} else {
					hslColor.lightness = hslColor.lightness + (0.25f - (lightness - 0.25f));
				}

				if (hslColor.lightness > 1.0f) hslColor.lightness = 1.0f;
			}

			hslColor.hslToRgb();

			this.colorR = hslColor.red;
			this.colorG = hslColor.green;
			this.colorB = hslColor.blue;
		}

		final float maxColor = Math.max(Math.max(this.colorR, this.colorG), this.colorB);

		// The body mesh takes 65% of the colour as ambient; stairStyle 2 and 3 soften its shine.
		this.meshes[this.meshes.length - 1].ambientColor.set(this.colorR * 0.65f, this.colorG * 0.65f, this.colorB * 0.65f);
		this.meshes[this.meshes.length - 1].diffuseColor.set(this.colorR, this.colorG, this.colorB);
		this.meshes[this.meshes.length - 1].specularColor.set(0.5f, 0.5f, 0.5f);
		this.meshes[this.meshes.length - 1].specularPower = 128.0f;

		if (StairLevel.stairStyle == 2) {
			this.meshes[this.meshes.length - 1].specularPower = 32.0f;
		} else if (StairLevel.stairStyle == 3) {
			this.meshes[this.meshes.length - 1].specularColor.set(0.5f, 0.4f, 0.4f);
			this.meshes[this.meshes.length - 1].specularPower = 64.0f;
		}

		// Mesh 0 of the finished step is brightened 2.4 times and clamped to 1. settleSegments
		// then eases it toward 0.8 and 1.0 once the step is at the base index.
		if (this.finished) {
			this.meshes[0].ambientColor.scl(2.4f);
			this.meshes[0].diffuseColor.scl(2.4f);
			this.meshes[0].ambientColor.clamp(0.0f, 1.0f);
			this.meshes[0].diffuseColor.clamp(0.0f, 1.0f);
		}

		if (this.glowEffect != null) {
			this.glowEffect.startColors[0].set(this.colorR, this.colorG, this.colorB, 0.7f);
			this.glowEffect.colorVariance[0].set(this.colorR * 0.25f, this.colorG * 0.25f, this.colorB * 0.25f, 0.30f);
			this.glowEffect.endColors[0].set(this.glowEffect.startColors[0].r, this.glowEffect.startColors[0].g,
				this.glowEffect.startColors[0].b, 0.0f);
		}

		if (this.shadowEffect != null) {
			this.shadowEffect.startColors[0].set(this.colorR, this.colorG, this.colorB, 0.45f);
			this.shadowEffect.colorVariance[0].set(0.0f, 0.0f, 0.0f, 0.05f);
			this.shadowEffect.endColors[0].set(this.shadowEffect.startColors[0].r, this.shadowEffect.startColors[0].g,
				this.shadowEffect.startColors[0].b, 0.0f);
		}

		// Debris is recoloured through its last mesh.
		if (this.debris != null)
			for (int i = 0; i < this.debrisCount; i++) {
				if (this.debris[i] != null) {
					this.debris[i].meshes[this.debris[i].meshes.length - 1].ambientColor.set(this.colorR * 0.71f,
						this.colorG * 0.71f, this.colorB * 0.71f);
					this.debris[i].meshes[this.debris[i].meshes.length - 1].diffuseColor.set(this.colorR, this.colorG,
						this.colorB);
					this.debris[i].meshes[this.debris[i].meshes.length - 1].specularColor.set(0.9f, 0.9f, 0.9f);
				}
			}
	}

	/**
	 * Schedules a break after delay × 0.05 s, so 4 gives 0.2 s. The countdown runs only inside
	 * settleSegments, so it advances while the step rests in state 3. Finished steps ignore the
	 * call.
	 */
	public final void startDelay(final int delay) {
		if (!this.finished) {
			this.breakPending = true;
			this.delayTimer = delay * 0.05f;
		}
	}

	/**
	 * Returns false when either player edge lies strictly inside the world x span of any sliding
	 * mesh. That span is step x + mesh x × scale.x ± half the width × scale.x. Example: a step at
	 * 0, mesh x 0.2, width 0.3 and scale 6 give a span of 0.3 to 2.1, so a left edge at 1 is
	 * blocked. Edges exactly on a span end count as clear.
	 */
	public final boolean isClear(final float playerLeftX, final float playerRightX) {
		final int meshCount = this.meshes.length;
		for (int i = 0; i < meshCount; i++) {
			if (this.meshes[i].role == 1) {
				final float segmentX = this.positions[StairLevel.swapWriteIndex].x
					+ this.meshes[i].position.x * this.scale.x;
				final float segmentMinX = segmentX - this.segmentWidths[i] * this.scale.x * 0.5f;
				final float segmentMaxX = segmentX + this.segmentWidths[i] * this.scale.x * 0.5f;

				if ((playerLeftX > segmentMinX && playerLeftX < segmentMaxX)
					|| (playerRightX > segmentMinX && playerRightX < segmentMaxX)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Sets this step's bounce and passes 85% of the velocity and 80% of the damping to the next
	 * step. It does so while the passed velocity is below -0.05 and the next step is not the last.
	 * Starting from -0.2, the chain reaches nine steps, and -0.2 × 0.85^8 ≈ -0.0545 is the last
	 * value passed. A finished step neither takes nor passes the bounce.
	 */
	public final void propagateSway(float velocity, float damping) {
		if (!this.finished) {
			this.velocityY = velocity;
			this.damping = damping;

			velocity = velocity * 0.85f;
			damping = damping * 0.8f;

			if (velocity < -0.05f && this.index < StairLevel.objects.size() - 2) {
				((SwingSegment) StairLevel.objects.get(this.index + 1)).propagateSway(velocity, damping);
			}
		}
	}

	/**
	 * Prepares the step to grow again. Every mesh is made visible, the bounce is stopped at baseY,
	 * and sliding meshes return to rest scale. timeOffset gets back its 0.1 s per step delay, the
	 * layout is redone, and state 1 makes render grow the step again.
	 */
	public final void restore() {
		for (int i = 0; i < this.meshes.length; i++) {
			this.meshes[i].visible = true;
		}

		this.velocityY = 0.0f;
		this.positions[0].y = this.baseY;
		this.positions[1].y = this.positions[0].y;

		for (int i = 0; i < this.meshes.length; i++) {
			if (this.meshes[i].role == 1) {
				this.meshes[i].scale.x = this.restScaleX[i];
				this.meshes[i].scale.z = this.restScaleZ[i];
			}
		}

		this.timeOffset = (this.index - StairLevel.stairBaseIndex) * 0.1f;

		layoutSegments();

		this.state = 1;
	}

	/**
	 * Sets pause lengths for the first two sliding meshes only, and clears their pause timers so
	 * no pause is under way.
	 */
	public final void setPauseLengths(float left, float right) {
		this.pauseLengths[0] = left;
		this.pauseLengths[1] = right;
		this.pauseTimers[0] = -1.0f;
		this.pauseTimers[1] = -1.0f;
	}
}

/*
 * Builds and runs a staircase level that descends downward, with all of its state held in static
 * fields. buildLevel clears or trims the shared object lists, rolls a colour palette and the fog
 * and ambient values derived from it, and then lays out stairs with one of three generators seeded
 * by the stage number, followed by two groups of boxes at the bottom. In this class only
 * releaseResources sets state to 4, and update passes a zero delta until that happens, so
 * releaseResources has to run after each build. Each frame, update advances and renders the
 * objects, splitting the list between the main thread and optional worker threads in an
 * interleaved pattern. It then submits every object, ages the popups, decays the afterburn level
 * and swaps the double-buffer indices.
 */
package com.vellelia.game10;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.Pool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every member is static, so the builders, the per-frame update and the worker threads all share
 * one level.
 */
public final class StairLevel {
	/**
	 * Both values are written together by setViewOffset, which always sets the limit to 600.
	 */
	public static float viewLimit;
	public static float viewOffset;
	/**
	 * Build progress flag. buildLevel sets it to 0 and releaseResources sets it to 4, and update
	 * treats any value below 4 as not ready.
	 */
	public static int state;
	/**
	 * The write and read slots always hold 0/1 or 1/0. buildLevel resets them to write 0 and read
	 * 1, and the end of each update swaps them. A new player copies its write slot into its read
	 * slot before the first frame.
	 */
	public static int swapWriteIndex;
	public static int swapReadIndex = 1;
	/**
	 * Set only when the basic or advanced builder rolls a pattern, to a value from 0 to 11. Other
	 * builds leave the previous value in place.
	 */
	public static int patternIndex;
	/**
	 * buildLevel replaces this starting direction with (1.11, 1.55, -1) normalised.
	 */
	public static Vector3 lightDirection = new Vector3(1.0f, 1.0f, 1.0f).nor();
	public static Vector3 ambientColor = new Vector3(1.0f, 1.0f, 1.0f);
	/**
	 * buildLevel and regeneratePalette both overwrite these fog defaults with strength 1, density
	 * 2.25 and distance 81.
	 */
	public static float fogStrength = 0.0f;
	public static Vector3 ambientTint = new Vector3(0.0f, 0.0f, 0.0f);
	public static float fogDensity = 1000.0f;
	public static float fogDistance = 1000.0f;
	/**
	 * Step styling chosen per build. Stages 0 and 1 fix these values, later stages of the basic
	 * and advanced builders may reroll them, and the classic builder rerolls everything except the
	 * pattern.
	 */
	public static boolean shadeSteps = false;
	public static float hueStep = 0.045f;
	public static float stepTurn = 0.0f;
	/**
	 * When the basic or advanced builder finds a nonzero patternType, it resets the type to 0
	 * instead of rolling a new one. As a result, those builders never produce patterns in two
	 * builds in a row.
	 */
	public static int patternType = 0;
	public static float patternStrength = 0.0f;
	/**
	 * update drains afterburnLevel by decayRate per second, or by fastDecayRate while
	 * afterburnActive is set. The level never goes below 0.
	 */
	public static boolean afterburnActive = false;
	public static float afterburnLevel = 0.0f;
	public static float thrustRate = 0.08f;
	public static float decayRate = 0.15f;
	public static float boostDrain = 0.025f;
	public static float fastDecayRate = 0.3f;
	/**
	 * Holds the size of objects when the stairs start, so stair n gets index stairBaseIndex + n
	 * and the finish gets stairBaseIndex + totalStairs. Example: with the player and afterburn
	 * present this is 2, and a level of 30 stairs puts the finish at index 32.
	 */
	public static int stairBaseIndex = 0;
	public static int stairOffset = 0;
	public static int totalStairs = 0;
	/**
	 * Number of leading objects that existed before the last stair build. When keepPlayer is set,
	 * buildLevel trims the list back to this length instead of clearing it.
	 */
	public static int preservedCount = 1;
	/**
	 * resetStreak leaves this at 1.
	 */
	public static SecureNumbers.SecureInt streak = new SecureNumbers.SecureInt();
	/**
	 * Objects in update order. When buildLevel creates them, the player sits at 0 and its
	 * afterburn trail at 1, with the stairs after them. Worker threads read this list by index
	 * while update runs, so its size must not change during a frame.
	 */
	public static final ArrayList<GameBase> objects = new ArrayList<GameBase>();
	/**
	 * Holds the boxes placed by buildBoxes. They are rendered and submitted on the main thread
	 * only, after the workers finish.
	 */
	public static final ArrayList<GameBase> extraObjects = new ArrayList<GameBase>();
	/**
	 * update moves and fades these popups and removes each one once its zoom drops below zero.
	 */
	public static final ArrayList<ScorePopup> popups = new ArrayList<ScorePopup>();
	/**
	 * Maps a path to the first SwingSegment loaded for it in the current build. buildLevel clears
	 * it at the start of each build.
	 */
	private static final HashMap<String, GameBase> templateCache = new HashMap<String, GameBase>();
	/**
	 * Both stay at 1 until a builder runs on a stage below 5, which sets them to 0.5 and 2.
	 */
	public static float difficultyScaleA = 1.0f;
	public static float difficultyScaleB = 1.0f;
	/**
	 * generatePalette fills these colours: horizonColor from the main hue, skyColor from the
	 * secondary hue, skyBaseColor from the accent, and the bg and accent pairs from the background
	 * and highlight hues. computeFogColor derives fogColor from them afterwards.
	 */
	public static Color accentColorA = new Color();
	public static Color accentColorB = new Color();
	public static Color bgTopColor = new Color();
	public static Color bgBottomColor = new Color();
	public static Color skyColor = new Color();
	public static Color skyBaseColor = new Color();
	public static Color horizonColor = new Color();
	public static Color fogColor = new Color();
	static app.text.IntListener breakListener = null;
	static app.text.IntListener bonusListener = null;
	static app.text.IntListener afterburnListener = null;
	/**
	 * Each emitter is configured once, when the pool creates it, so it keeps the skyBaseColor and
	 * GameContext.scaleWidth values of that moment. clearLevel empties the pool, so emitters
	 * created afterwards take the current palette.
	 */
	public static final Pool<ParticleEmitter> debrisPool = new Pool<ParticleEmitter>(5) {
		@Override
		protected final ParticleEmitter newObject() {
			final ParticleEmitter emitter = new ParticleEmitter(3, 1, 1);
			emitter.durationTimer = 0.15f;
			emitter.duration = 1.05f;
			emitter.stopped = false;
			emitter.emissionRate = 1450.0f;
			emitter.suppressInitialSpawn = true;
			emitter.randomDirection = false;
			emitter.velocityMode = 3;
			emitter.position.x = 0.0f;
			emitter.position.y = 0.0f;
			emitter.position.z = 0.0f;
			emitter.initialVelocity.set(0.0f, 0.0f, 0.0f);
			emitter.velocity.set(0.0f, 0.0f, 0.0f);
			emitter.useOffset = false;
			emitter.spread.set(1.0f, 0.1f, 0.12f);
			emitter.velocitySpread.set(1.0f, 0.0f, 4.0f);
			emitter.minSpeed = 0.2975f;
			emitter.speedRange = 0.53f;
			final float scaleWidth = GameContext.scaleWidth;
			// The end size is 15% of the start size. With scaleWidth 1, particles shrink from 25
			// to 3.75.
			final float startScale = emitter.startScale = 25.0f * scaleWidth;
			emitter.scaleVariance = scaleWidth * 20.0f;
			emitter.endScale = startScale * 0.15f;
			emitter.gravity.y = -1.0f;
			emitter.gravityMin = 0.2f;
			emitter.gravityAccel = 0.35f;
			emitter.spawnWeights[0] = 1.0f;
			// The start colour is the accent at alpha 0.7, with a variance of a quarter of each
			// channel. The end colour keeps the same RGB at alpha 0, so particles fade out.
			emitter.startColors[0].set(StairLevel.skyBaseColor.r, StairLevel.skyBaseColor.g, StairLevel.skyBaseColor.b, 0.7f);
			emitter.colorVariance[0].set(StairLevel.skyBaseColor.r * 0.25f, StairLevel.skyBaseColor.g * 0.25f, StairLevel.skyBaseColor.b * 0.25f, 0.3f);
			emitter.endColors[0].set(emitter.startColors[0].r, emitter.startColors[0].g, emitter.startColors[0].b, 0.0f);
			emitter.spinVariance = 0.0f;
			emitter.start();
			return emitter;
		}
	};
	/**
	 * Set up like debrisPool, but with fewer, larger and fainter particles that barely move.
	 */
	public static final Pool<ParticleEmitter> smokePool = new Pool<ParticleEmitter>(5) {
		@Override
		protected final ParticleEmitter newObject() {
			final ParticleEmitter emitter = new ParticleEmitter(0, 1, 1);
			emitter.durationTimer = 0.15f;
			emitter.duration = 0.35f;
			emitter.stopped = false;
			emitter.emissionRate = 180.0f;
			emitter.suppressInitialSpawn = true;
			emitter.randomDirection = false;
			emitter.velocityMode = 3;
			emitter.position.x = 0.0f;
			emitter.position.y = 0.0f;
			emitter.position.z = 0.0f;
			emitter.initialVelocity.set(0.0f, 0.0f, 0.0f);
			emitter.velocity.set(0.0f, 0.0f, 0.0f);
			emitter.useOffset = false;
			emitter.spread.set(0.85f, 0.0f, 0.05f);
			emitter.velocitySpread.set(0.15f, 0.0f, 0.15f);
			emitter.minSpeed = 0.01f;
			emitter.speedRange = 0.01f;
			final float scaleWidth = GameContext.scaleWidth;
			final float startScale = emitter.startScale = 225.0f * scaleWidth;
			emitter.scaleVariance = scaleWidth * 40.0f;
			// The end size is 1.25 times the start size. With scaleWidth 1, particles grow from
			// 225 to 281.25.
			emitter.endScale = startScale * 1.25f;
			emitter.gravity.y = -1.0f;
			emitter.gravityMin = 0.0f;
			emitter.gravityAccel = 0.0f;
			emitter.spawnWeights[0] = 1.0f;
			emitter.startColors[0].set(StairLevel.skyBaseColor.r, StairLevel.skyBaseColor.g, StairLevel.skyBaseColor.b, 0.155f);
			emitter.colorVariance[0].set(0.0f, 0.0f, 0.0f, 0.05f);
			emitter.endColors[0].set(emitter.startColors[0].r, emitter.startColors[0].g, emitter.startColors[0].b, 0.0f);
			emitter.spinVariance = 0.0f;
			emitter.start();
			return emitter;
		}
	};
	/**
	 * Each body starts as a copy of GameAssets.pieceModel. The 850 is the initial capacity of the
	 * pool's free list.
	 */
	public static final Pool<DriftingBody> objectPool = new Pool<DriftingBody>(850) {
		@Override
		protected final DriftingBody newObject() {
			final DriftingBody body = new DriftingBody();
			body.copyFrom(GameAssets.pieceModel);
			return body;
		}
	};
	/**
	 * Worker state read by UpdateWorker. workerDelta and workerTarget are volatile because the
	 * workers read them after each wakeup.
	 */
	private static int workerCount;
	private static Thread[] workerThreads;
	private static volatile float workerDelta;
	private static volatile BoardRenderer workerTarget;
	private static ThreadSyncLogger workerSync;
	/**
	 * Weights for short, medium or long levels in the basic and advanced builders, kept across
	 * builds. The chosen weight drops by 0.1 and the others reset. For example, picking index 1
	 * from the defaults leaves {0.1, 0.4, 0.4}.
	 */
	static float[] typeWeights;
	/**
	 * Stair style of the last build, from 1 to 8.
	 */
	static int stairStyle;

	static {
		workerCount = 0;
		workerThreads = null;
		workerDelta = 0.0f;
		workerTarget = null;
		workerSync = null;
		typeWeights = new float[] { 0.1f, 0.5f, 0.4f };
		stairStyle = 0;
	}

	/**
	 * Finishes a build. It disposes any frame buffer, computes the piece model bounds once,
	 * computes bounds for every object and box, and then sets state to 4 so that update starts
	 * using real deltas. Bounds are computed only for objects present at the time of the call.
	 */
	public static void releaseResources() {
		GLFrameBuffer frameBuffer = GameAssets.frameBuffer;
		if (frameBuffer != null) {
			frameBuffer.dispose();
			GameAssets.frameBuffer = null;
		}
		// assetsLoaded makes sure the bounds of the shared piece model, which objectPool copies
		// from, are computed only once.
		if (!GameAssets.assetsLoaded) {
			GameAssets.pieceModel.computeBounds();
			GameAssets.assetsLoaded = true;
		}
		int i = 0;
		int j = 0;
		while (true) {
			ArrayList<GameBase> list = objects;
			if (j >= list.size()) {
				break;
			}
			list.get(j).computeBounds();
			j++;
		}
		ArrayList<GameBase> extras = extraObjects;
		int size = extras.size();
		for (; i < size; i++) {
			extras.get(i).computeBounds();
		}
		state = 4;
	}

	/**
	 * Lays out flights of stairs in which every step of a flight shares one set of left and right
	 * swing settings. The generator is seeded with stage * 4, so a stage repeats its layout as
	 * long as the difficulty and the carried-over typeWeights and patternType are the same. Stairs
	 * are appended to objects 0.27 apart going down, followed by a finish piece and two box
	 * groups. Changing the number or order of random calls reshuffles every seeded layout.
	 */
	private static void buildStairsBasic() {
		// Seeded per stage so the layout is repeatable
		long seed = GameState.stage.get() * 4;
		DrawUtils.random.setSeed(seed);
		ArrayList<GameBase> list = objects;
		preservedCount = list.size();
		stairBaseIndex = list.size();
		stairOffset = 0;
		// Maps diskDifficulty from the range -2.5..2.5 onto 0..1. For example, 0 gives 0.5 and 1.5
		// gives 0.8.
		float difficulty = (GameState.diskDifficulty.get() - -2.5f) / 5.0f;
		if (GameState.stage.get() == 0) {
			shadeSteps = true;
			hueStep = 0.045f;
			StairLevel.stepTurn = 0.0f;
			StairLevel.patternType = 0;
			patternStrength = 0.0f;
		}
		else if (GameState.stage.get() == 1) {
			shadeSteps = true;
			hueStep = 0.045f;
			StairLevel.stepTurn = 3.0f;
			StairLevel.patternType = 0;
			patternStrength = 0.0f;
		}
		else if (difficulty > 0.3f && GameState.stage.get() >= 15 && StairLevel.patternType == 0) {
			shadeSteps = DrawUtils.random.nextFloat() > 0.1f;
			// hueStep takes one of 0.025, 0.035, ..., 0.085, and stepTurn is either 0 or a value
			// in (-5, 5].
			hueStep = DrawUtils.random.nextInt(7) * 0.01f + 0.025f;
			StairLevel.stepTurn = DrawUtils.random.nextFloat() > 0.35f ? 5.0f - DrawUtils.random.nextFloat() * 10.0f : 0.0f;
			int pattern = DrawUtils.pickWeightedInt(new int[] { 36, 2, 2, 3, 4, 6, 8, 18 });
			StairLevel.patternType = pattern;
			if (pattern == 0) {
				patternStrength = 0.0f;
			}
			else if (pattern == 1) {
				patternStrength = 3.5f;
			}
			else if (pattern == 2) {
				patternStrength = 1.8f;
			}
			else if (pattern == 3) {
				patternStrength = 0.9f;
			}
			else if (pattern == 4) {
				patternStrength = 0.8f;
			}
			else if (pattern == 5) {
				patternStrength = 0.7f;
			}
			else if (pattern == 6) {
				patternStrength = 0.55f;
			}
			else {
				StairLevel.patternType = 0;
				patternStrength = 0.0f;
			}
			StairLevel.patternIndex = DrawUtils.random.nextInt(12);
		}
		else {
			StairLevel.patternType = 0;
			patternStrength = 0.0f;
		}
		// Styles 1 to 8 choose the stair object file. Stages 0 to 4 take a fixed style from the
		// table instead, which requires a stage that is not negative.
		int style = DrawUtils.random.nextInt(8) + 1;
		if (GameState.stage.get() < 5) {
			int currentStage = GameState.stage.get();
			style = (new int[] { 4, 5, 1, 6, 7 })[currentStage];
			difficultyScaleA = 0.5f;
			difficultyScaleB = 2.0f;
		}
		StairLevel.stairStyle = style;
		// Index 0 gives 5 to 9 flights, index 1 gives 10 to 17 and index 2 gives 14 to 21. Any
		// other result leaves zero flights, so only the finish and the boxes are built.
		int weightIndex = DrawUtils.pickWeighted(StairLevel.typeWeights);
		int flightCount;
		if (weightIndex == 0) {
			flightCount = DrawUtils.random.nextInt(5) + 5;
			float[] weights = StairLevel.typeWeights;
			weights[0] -= 0.1f;
			weights[1] = 0.5f;
			weights[2] = 0.4f;
		}
		else if (weightIndex == 1) {
			flightCount = DrawUtils.random.nextInt(8) + 10;
			float[] weights = StairLevel.typeWeights;
			weights[0] = 0.1f;
			weights[1] -= 0.1f;
			weights[2] = 0.4f;
		}
		else if (weightIndex == 2) {
			flightCount = DrawUtils.random.nextInt(8) + 14;
			float[] weights = StairLevel.typeWeights;
			weights[0] = 0.1f;
			weights[1] = 0.5f;
			weights[2] -= 0.1f;
		}
		else {
			flightCount = 0;
		}
		int stage = GameState.stage.get();
		// Stages below 5 always get 6 flights, and stages above 20 get one extra.
		if (stage < 5) {
			flightCount = 6;
		}
		else if (stage > 20) {
			flightCount++;
		}
		int[] stepCounts = new int[flightCount];
		int[] leftFlags = new int[flightCount];
		int[] rightFlags = new int[flightCount];
		int[] tiers = new int[flightCount];
		boolean[] mirrored = new boolean[flightCount];
		int easy;
		// easy is 1 with chance 1 - difficulty for difficulty in 0..1. It lowers the base speeds
		// and narrows the choice of offset modes.
		if (DrawUtils.random.nextFloat() >= difficulty) {
			easy = 1;
		}
		else {
			easy = 0;
		}
		// pickWeightedInt returns an index i that becomes bit 1 << i, so the side value is 1, 2,
		// 4, 8 or 16.
		int[] sideWeights = { 10, 10, 14, 14, 8 };
		// Weights for short, medium and long flights. Picking a length lowers its weight by 0.1
		// and resets the others, which discourages the same length twice in a row. At difficulty
		// 0.5 the weights start at 0.8, 0.5 and 0.8.
		float[] lengthWeights = { 0.0f, 0.0f, 0.0f };
		float shortWeight = 0.3f + difficulty;
		float mediumWeight = 0.6f - difficulty * 0.2f;
		float longWeight = 1.3f - difficulty;
		lengthWeights[0] = shortWeight;
		lengthWeights[1] = mediumWeight;
		lengthWeights[2] = longWeight;
		for (int flight = 0; flight < flightCount; flight++) {
			int lengthType = DrawUtils.pickWeighted(lengthWeights);
			if (lengthType == 0) {
				// Short flights have 1 to 3 steps, medium 3 to 5 and long 5 to 7.
				stepCounts[flight] = DrawUtils.random.nextInt(3) + 1;
				lengthWeights[0] -= 0.1f;
				lengthWeights[1] = mediumWeight;
				lengthWeights[2] = longWeight;
			}
			else if (lengthType == 1) {
				stepCounts[flight] = DrawUtils.random.nextInt(3) + 3;
				lengthWeights[0] = shortWeight;
				lengthWeights[1] -= 0.1f;
				lengthWeights[2] = longWeight;
			}
			else if (lengthType == 2) {
				stepCounts[flight] = DrawUtils.random.nextInt(3) + 5;
				lengthWeights[0] = shortWeight;
				lengthWeights[1] = mediumWeight;
				lengthWeights[2] -= 0.1f;
			}
			// Tier 2 applies below difficulty + 0.05 and tier 1 in the next 0.05, otherwise tier
			// 0. At difficulty 0.5, rolls under 0.55 give tier 2 and rolls from 0.55 to 0.6 give
			// tier 1. Before stage 20, tier 2 is lowered to 1.
			float tierRoll = DrawUtils.random.nextFloat();
			if (tierRoll < difficulty + 0.05f) {
				tiers[flight] = 2;
			}
			else if (tierRoll < 0.1f + difficulty) {
				tiers[flight] = 1;
			}
			else {
				tiers[flight] = 0;
			}
			if (stage < 20 && tiers[flight] == 2) {
				tiers[flight] = 1;
			}
			// Each side's flags pack a height bit into bits 8 and 9 (256 or 512) and the side bit
			// into the low bits. Height 2 with side index 2 gives 512 | 4 = 516.
			int height = 1 << DrawUtils.random.nextInt(2);
			int side = 1 << DrawUtils.pickWeightedInt(sideWeights);
			int heightBits = height << 8;
			leftFlags[flight] = heightBits | side;
			// With chance 0.35 the right side mirrors the left: it keeps the same height and swaps
			// the side bit 1 with 2 and 4 with 8. Bit 16 has no partner and stays as it is.
			if (DrawUtils.random.nextFloat() < 0.35f) {
				if (side == 1) {
					side = 2;
				}
				else if (side == 2) {
					side = 1;
				}
				else if (side == 4) {
					side = 8;
				}
				else if (side == 8) {
					side = 4;
				}
				rightFlags[flight] = heightBits | side;
				mirrored[flight] = true;
			}
			else {
				// Otherwise the right side rolls its own height and side.
				rightFlags[flight] = 1 << DrawUtils.random.nextInt(2) << 8 | 1 << DrawUtils.pickWeightedInt(sideWeights);
				mirrored[flight] = false;
			}
		}
		// The total of all flight lengths, used later for the finish piece's index.
		StairLevel.totalStairs = 0;
		for (int flight = 0; flight < flightCount; flight++) {
			StairLevel.totalStairs += stepCounts[flight];
		}
		// Tier 1 flights pick variant 1 or 2 with weights 1.1 - difficulty and 0.1 + difficulty.
		// Tier 0 is always variant 1, tier 2 always variant 2, and stages below 5 force variant 1.
		// Style 4 with variant 1 loads objects/stair-04-001.object.
		float[] variantWeights = { 1.1f - difficulty, 0.1f + difficulty };
		int placed = 0;
		float y = 0.0f;
		for (int flight = 0; flight < flightCount; flight++) {
			// One coin flip per flight. When it comes out false, the first step of that flight
			// gets first = true.
			boolean skipLanding = DrawUtils.random.nextBoolean();
			int tier = tiers[flight];
			int variant;
			if (tier == 1) {
				variant = DrawUtils.pickWeighted(variantWeights) + 1;
			}
			else if (tier == 0) {
				variant = 1;
			}
			else {
				variant = 2;
			}
			if (stage < 5) {
				variant = 1;
			}
			float leftPhase;
			// A side with bit 4 set gets a random phase, and any other side starts at 0.
			if ((leftFlags[flight] & 4) != 0) {
				leftPhase = DrawUtils.random.nextFloat();
			}
			else {
				leftPhase = 0.0f;
			}
			// A right side that is not mirrored gets an independent phase with chance 0.35,
			// otherwise the complement 1 - leftPhase. Because of short-circuiting, the extra
			// nextFloat is drawn only for sides that are not mirrored, and the same pattern
			// repeats for speed, amplitude, offset, delay and enabled.
			float rightPhase = (rightFlags[flight] & 4) != 0
					? !mirrored[flight] && !(DrawUtils.random.nextFloat() < 0.65f) ? DrawUtils.random.nextFloat() : 1.0f - leftPhase : 0.0f;
			// The base speed is difficulty times a roll, plus 0.05 when easy or 0.2 otherwise. At
			// difficulty 0.5 with a roll of 0.4 this gives 0.25 or 0.4.
			float speedRoll = DrawUtils.random.nextFloat() * difficulty;
			float leftSpeed;
			if (easy != 0) {
				leftSpeed = speedRoll + 0.05f;
			}
			else {
				leftSpeed = speedRoll + 0.2f;
			}
			float rightSpeed;
			if (!mirrored[flight] && !(DrawUtils.random.nextFloat() < 0.65f)) {
				float otherRoll = DrawUtils.random.nextFloat() * difficulty;
				rightSpeed = easy != 0 ? otherRoll + 0.05f : otherRoll + 0.2f;
			}
			else {
				rightSpeed = leftSpeed;
			}
			// Tier 2 multiplies the left speed by 1.35 and tier 1 multiplies it by 1.1.
			int speedTier = tiers[flight];
			if (speedTier == 2) {
				leftSpeed *= 1.35f;
			}
			else if (speedTier == 1) {
				leftSpeed *= 1.1f;
			}
			// The amplitude base grows from 0.2 at difficulty 0 to 0.7 at difficulty 1. Flights
			// under 5 steps double it, tiers 1 and 2 replace it with 0.8 and 1.0, and both sides
			// are then capped at 1.
			float amplitudeBase = difficulty * 0.5f + 0.2f;
			float leftAmplitude = numeric.RandomSpread.sample(DrawUtils.random, amplitudeBase, 0.1f);
			float rightAmplitude;
			if (!mirrored[flight] && !(DrawUtils.random.nextFloat() < 0.65f)) {
				rightAmplitude = numeric.RandomSpread.sample(DrawUtils.random, amplitudeBase, 0.1f);
			}
			else {
				rightAmplitude = leftAmplitude;
			}
			if (stepCounts[flight] < 5) {
				leftAmplitude *= 2.0f;
				rightAmplitude *= 2.0f;
			}
			int amplitudeTier = tiers[flight];
			if (amplitudeTier == 2) {
				leftAmplitude = 1.0f;
				rightAmplitude = 1.0f;
			}
			else if (amplitudeTier == 1) {
				leftAmplitude = 0.8f;
				rightAmplitude = 0.8f;
			}
			if (leftAmplitude > 1.0f) {
				leftAmplitude = 1.0f;
			}
			if (rightAmplitude > 1.0f) {
				rightAmplitude = 1.0f;
			}
			// easy ^ 1 inverts easy, so easy levels roll mode 0 or 1 and others roll 0 to 2. Mode
			// 0 means no offset, mode 1 a small offset that grows with difficulty, and mode 2 a
			// wider one.
			int offsetMode = DrawUtils.random.nextInt((easy ^ 1) + 2);
			float leftOffset;
			float rightOffset;
			if (offsetMode == 0) {
				leftOffset = 0.0f;
				rightOffset = 0.0f;
			}
			else if (offsetMode == 1) {
				float baseOffset = numeric.RandomSpread.sample(DrawUtils.random, 0.1f, 0.02f);
				float extraOffset = 0.08f * difficulty;
				leftOffset = baseOffset + extraOffset;
				if (!mirrored[flight] && !(DrawUtils.random.nextFloat() < 0.65f)) {
					rightOffset = extraOffset + (DrawUtils.random.nextFloat() * 0.1f + 0.02f);
				}
				else {
					rightOffset = leftOffset;
				}
			}
			else {
				leftOffset = numeric.RandomSpread.sample(DrawUtils.random, 0.2f, 0.065f);
				if (!mirrored[flight] && !(DrawUtils.random.nextFloat() < 0.65f)) {
					rightOffset = numeric.RandomSpread.sample(DrawUtils.random, 0.2f, 0.065f);
				}
				else {
					rightOffset = leftOffset;
				}
			}
			// The delay base is 1 - difficulty, with half of that as the spread, for example 0.6
			// and 0.3 at difficulty 0.4. Wide swings (amplitude above 0.4 for variant 1, 0.35
			// otherwise) get an extra 0.35 plus up to 0.25 or 0.55. Swings above 0.28 keep a delay
			// of at least 0.18.
			float delayBase = 1.0f - difficulty;
			float delaySpread = delayBase * 0.5f;
			float leftDelay = numeric.RandomSpread.sample(DrawUtils.random, delayBase, delaySpread);
			float rightDelay;
			if (!mirrored[flight] && !(DrawUtils.random.nextFloat() < 0.65f)) {
				rightDelay = numeric.RandomSpread.sample(DrawUtils.random, delayBase, delaySpread);
			}
			else {
				rightDelay = leftDelay;
			}
			float delayRange;
			if (variant == 1) {
				delayRange = 0.25f;
			}
			else {
				delayRange = 0.55f;
			}
			float amplitudeLimit;
			if (variant == 1) {
				amplitudeLimit = 0.4f;
			}
			else {
				amplitudeLimit = 0.35f;
			}
			if (leftAmplitude > amplitudeLimit) {
				leftDelay = DrawUtils.random.nextFloat() * delayRange + 0.35f + leftDelay;
			}
			if (rightAmplitude > amplitudeLimit) {
				rightDelay += DrawUtils.random.nextFloat() * delayRange + 0.35f;
			}
			if (leftAmplitude > 0.28f && leftDelay < 0.18f) {
				leftDelay = 0.18f;
			}
			if (rightAmplitude > 0.28f && rightDelay < 0.18f) {
				rightDelay = 0.18f;
			}
			// squeezeAtEdge is forced on above an amplitude of 0.36 for variant 1 or 0.3
			// otherwise, and is a coin flip below that. A right side that is not mirrored flips
			// its own coin with chance 0.35, otherwise it copies the left.
			float enableLimit;
			if (variant == 1) {
				enableLimit = 0.36f;
			}
			else {
				enableLimit = 0.3f;
			}
			boolean leftEnabled;
			if (leftAmplitude > enableLimit) {
				leftEnabled = true;
			}
			else {
				leftEnabled = DrawUtils.random.nextBoolean();
			}
			boolean rightEnabled = rightAmplitude > enableLimit ? true : !mirrored[flight] && !(DrawUtils.random.nextFloat() < 0.65f) ? DrawUtils.random.nextBoolean() : leftEnabled;
			// The wrapAtEdge flags are independent coin flips for each side.
			boolean leftInverted = DrawUtils.random.nextBoolean();
			boolean rightInverted = DrawUtils.random.nextBoolean();
			// Every step of a flight shares the same swing settings, and only the position, index
			// and first flag differ between steps.
			for (int step = 0; step < stepCounts[flight]; step++) {
				SwingSegment stair = new SwingSegment();
				// The path is built in the shared DrawUtils.builder, which is emptied after
				// each use.
				DrawUtils.format("objects/stair-%02d-%03d.object", style, variant);
				HashMap<String, GameBase> cache = templateCache;
				// The first SwingSegment loaded for a path is cached and also placed in the level. Later
				// stairs with the same path copy from it.
				if (cache.containsKey(DrawUtils.builder.toString())) {
					stair.copyFrom(cache.get(DrawUtils.builder.toString()));
				}
				else {
					stair.load(DrawUtils.builder.toString());
					cache.put(DrawUtils.builder.toString(), stair);
				}
				DrawUtils.builder.setLength(0);
				// On flight 0, only step 0 is first. On later flights the first step takes
				// !skipLanding, and skipLanding then becomes true, so no other step in that flight
				// is first.
				if (flight == 0) {
					if (step != 0) {
						stair.first = false;
					}
					else {
						stair.first = true;
					}
				}
				else {
					stair.first = !skipLanding;
					skipLanding = true;
				}
				int leftSideFlags = leftFlags[flight];
				int rightSideFlags = rightFlags[flight];
				int[] flags = stair.alignments;
				flags[0] = leftSideFlags;
				flags[1] = rightSideFlags;
				float[] phases = stair.edgeInsets;
				phases[0] = leftPhase;
				phases[1] = rightPhase;
				float[] speeds = stair.baseSpeeds;
				speeds[0] = leftSpeed;
				speeds[1] = rightSpeed;
				float[] amplitudes = stair.widthScales;
				amplitudes[0] = leftAmplitude;
				amplitudes[1] = rightAmplitude;
				float[] offsets = stair.swayOffsets;
				offsets[0] = leftOffset;
				offsets[1] = rightOffset;
				stair.setPauseLengths(leftDelay, rightDelay);
				boolean[] enabled = stair.squeezeAtEdge;
				enabled[0] = leftEnabled;
				enabled[1] = rightEnabled;
				boolean[] inverted = stair.wrapAtEdge;
				inverted[0] = leftInverted;
				inverted[1] = rightInverted;
				// Each step drops by 0.27, so stair n of the level sits at y = -0.27 n. With 20
				// stairs the finish sits at -5.4 and the boxes use -5.67 as their bottom.
				stair.setPosition(0.0f, y, 0.0f);
				y += -0.27f;
				stair.index = stairBaseIndex + placed;
				stair.setState(0);
				list.add(stair);
				placed++;
			}
		}
		GameBase finish = new SwingSegment();
		finish.load("objects/stair-finish.object");
		finish.setPosition(0.0f, y, 0.0f);
		float bottomY = y + -0.27f;
		finish.index = stairBaseIndex + totalStairs;
		finish.setState(0);
		list.add(finish);
		// The right side gets 5 boxes per column and the left side 4.
		buildBoxes(1.35f, bottomY, 5);
		buildBoxes(-1.35f, bottomY, 4);
		// Reseeding from the clock detaches later random calls from the stage seed.
		DrawUtils.random.setSeed(System.currentTimeMillis());
	}

	/**
	 * Follows the same steps as buildStairsBasic, with longer and more varied flights. It adds a
	 * fourth length type of 10 to 24 steps, extra flights from stage 15, extra steps from stage 20
	 * and above 1000 coins, and fast flights above 250 coins. It also has a fourth offset mode and
	 * an easing curve for each flight. The same rule about the order of random calls applies.
	 */
	private static void buildStairsAdvanced() {
		// Seeded per stage so the layout is repeatable
		long seed = GameState.stage.get() * 4;
		DrawUtils.random.setSeed(seed);
		ArrayList<GameBase> list = objects;
		preservedCount = list.size();
		stairBaseIndex = list.size();
		stairOffset = 0;
		float difficulty = (GameState.diskDifficulty.get() - -2.5f) / 5.0f;
		if (GameState.stage.get() == 0) {
			shadeSteps = true;
			hueStep = 0.045f;
			StairLevel.stepTurn = 0.0f;
			StairLevel.patternType = 0;
			patternStrength = 0.0f;
		}
		else if (GameState.stage.get() == 1) {
			shadeSteps = true;
			hueStep = 0.045f;
			StairLevel.stepTurn = 3.0f;
			StairLevel.patternType = 0;
			patternStrength = 0.0f;
		}
		else if (difficulty > 0.3f && GameState.stage.get() >= 15 && StairLevel.patternType == 0) {
			shadeSteps = DrawUtils.random.nextFloat() > 0.1f;
			hueStep = DrawUtils.random.nextInt(7) * 0.01f + 0.025f;
			StairLevel.stepTurn = DrawUtils.random.nextFloat() > 0.35f ? 5.0f - DrawUtils.random.nextFloat() * 10.0f : 0.0f;
			int pattern = DrawUtils.pickWeightedInt(new int[] { 36, 2, 2, 3, 4, 6, 8, 18 });
			StairLevel.patternType = pattern;
			if (pattern == 0) {
				patternStrength = 0.0f;
			}
			else if (pattern == 1) {
				patternStrength = 3.5f;
			}
			else if (pattern == 2) {
				patternStrength = 1.8f;
			}
			else if (pattern == 3) {
				patternStrength = 0.9f;
			}
			else if (pattern == 4) {
				patternStrength = 0.8f;
			}
			else if (pattern == 5) {
				patternStrength = 0.7f;
			}
			else if (pattern == 6) {
				patternStrength = 0.55f;
			}
			else {
				StairLevel.patternType = 0;
				patternStrength = 0.0f;
			}
			StairLevel.patternIndex = DrawUtils.random.nextInt(12);
		}
		else {
			StairLevel.patternType = 0;
			patternStrength = 0.0f;
		}
		int style = DrawUtils.random.nextInt(8) + 1;
		if (GameState.stage.get() < 5) {
			int currentStage = GameState.stage.get();
			style = (new int[] { 4, 5, 1, 6, 7 })[currentStage];
			difficultyScaleA = 0.5f;
			difficultyScaleB = 2.0f;
		}
		StairLevel.stairStyle = style;
		int weightIndex = DrawUtils.pickWeighted(StairLevel.typeWeights);
		int flightCount;
		if (weightIndex == 0) {
			flightCount = DrawUtils.random.nextInt(5) + 5;
			float[] weights = StairLevel.typeWeights;
			weights[0] -= 0.1f;
			weights[1] = 0.5f;
			weights[2] = 0.4f;
		}
		else if (weightIndex == 1) {
			flightCount = DrawUtils.random.nextInt(8) + 10;
			float[] weights = StairLevel.typeWeights;
			weights[0] = 0.1f;
			weights[1] -= 0.1f;
			weights[2] = 0.4f;
		}
		else if (weightIndex == 2) {
			flightCount = DrawUtils.random.nextInt(8) + 14;
			float[] weights = StairLevel.typeWeights;
			weights[0] = 0.1f;
			weights[1] = 0.5f;
			weights[2] -= 0.1f;
		}
		else {
			flightCount = 0;
		}
		int stage = GameState.stage.get();
		if (stage < 5) {
			flightCount = 6;
		}
		else if (stage >= 15) {
			// (stage - 15) % 3 + 1 cycles through 1, 2 and 3 extra flights: stage 15 adds 1, stage
			// 16 adds 2, stage 17 adds 3 and stage 18 adds 1 again.
			flightCount += (stage - 15) % 3 + 1;
		}
		int[] stepCounts = new int[flightCount];
		int[] leftFlags = new int[flightCount];
		int[] rightFlags = new int[flightCount];
		int[] tiers = new int[flightCount];
		boolean[] mirrored = new boolean[flightCount];
		int easy;
		if (DrawUtils.random.nextFloat() >= difficulty) {
			easy = 1;
		}
		else {
			easy = 0;
		}
		int[] sideWeights = { 10, 10, 14, 14, 8 };
		// The four length types give 1 to 3, 4 to 7, 5 to 10 and 10 to 24 steps. The very long
		// type starts with weight 1.25 - difficulty.
		float[] lengthWeights = { 0.0f, 0.0f, 0.0f, 0.0f };
		float shortWeight = 0.3f + difficulty;
		float mediumWeight = 0.6f - difficulty * 0.2f;
		float longWeight = 1.3f - difficulty;
		float veryLongWeight = 1.25f - difficulty;
		lengthWeights[0] = shortWeight;
		lengthWeights[1] = mediumWeight;
		lengthWeights[2] = longWeight;
		lengthWeights[3] = veryLongWeight;
		for (int flight = 0; flight < flightCount; flight++) {
			int lengthType = DrawUtils.pickWeighted(lengthWeights);
			if (lengthType == 0) {
				stepCounts[flight] = DrawUtils.random.nextInt(3) + 1;
				lengthWeights[0] -= 0.1f;
				lengthWeights[1] = mediumWeight;
				lengthWeights[2] = longWeight;
				lengthWeights[3] = veryLongWeight;
			}
			else if (lengthType == 1) {
				stepCounts[flight] = DrawUtils.random.nextInt(4) + 4;
				lengthWeights[0] = shortWeight;
				lengthWeights[1] -= 0.1f;
				lengthWeights[2] = longWeight;
				lengthWeights[3] = veryLongWeight;
			}
			else if (lengthType == 2) {
				stepCounts[flight] = DrawUtils.random.nextInt(6) + 5;
				lengthWeights[0] = shortWeight;
				lengthWeights[1] = mediumWeight;
				lengthWeights[2] -= 0.1f;
				lengthWeights[3] = veryLongWeight;
			}
			else if (lengthType == 3) {
				stepCounts[flight] = DrawUtils.random.nextInt(15) + 10;
				lengthWeights[0] = shortWeight;
				lengthWeights[1] = mediumWeight;
				lengthWeights[2] = longWeight;
				lengthWeights[3] -= 0.1f;
			}
			float tierRoll = DrawUtils.random.nextFloat();
			if (tierRoll < difficulty + 0.05f) {
				tiers[flight] = 2;
			}
			else if (tierRoll < difficulty + 0.1f) {
				tiers[flight] = 1;
			}
			else {
				tiers[flight] = 0;
			}
			if (stage < 20 && tiers[flight] == 2) {
				tiers[flight] = 1;
			}
			// From stage 20, each flight gains stage % 5 steps, so stage 23 adds 3. Above 1000
			// coins it gains 2 more, and totalStairs is summed after both additions.
			if (stage >= 20) {
				int steps = stepCounts[flight];
				stepCounts[flight] = stage % 5 + steps;
			}
			if (GameState.coins.get() > 1000L) {
				stepCounts[flight] += 2;
			}
			int height = 1 << DrawUtils.random.nextInt(2);
			int side = 1 << DrawUtils.pickWeightedInt(sideWeights);
			int heightBits = height << 8;
			leftFlags[flight] = heightBits | side;
			if (DrawUtils.random.nextFloat() < 0.35f) {
				if (side == 1) {
					side = 2;
				}
				else if (side == 2) {
					side = 1;
				}
				else if (side == 4) {
					side = 8;
				}
				else if (side == 8) {
					side = 4;
				}
				rightFlags[flight] = heightBits | side;
				mirrored[flight] = true;
			}
			else {
				int otherHeight = 1 << DrawUtils.random.nextInt(2);
				rightFlags[flight] = 1 << DrawUtils.pickWeightedInt(sideWeights) | otherHeight << 8;
				mirrored[flight] = false;
			}
		}
		StairLevel.totalStairs = 0;
		for (int flight = 0; flight < flightCount; flight++) {
			StairLevel.totalStairs += stepCounts[flight];
		}
		// A budget of fast flights: 3 to 8 above 1000 coins, 1 to 4 above 250, and none otherwise.
		// Each flight spends one with chance 1 in 4 and gets fixed speeds of 0.8 to 1.5 below
		// difficulty 0.4, or 1.5 to 2.6 otherwise, replacing the tier scaling.
		int wildFlights;
		if (GameState.coins.get() > 1000L) {
			wildFlights = DrawUtils.random.nextInt(6) + 3;
		}
		else if (GameState.coins.get() > 250L) {
			wildFlights = DrawUtils.random.nextInt(4) + 1;
		}
		else {
			wildFlights = 0;
		}
		float[] variantWeights = new float[2];
		int placed = 0;
		variantWeights[0] = 1.1f - difficulty;
		variantWeights[1] = difficulty + 0.1f;
		float y = 0.0f;
		for (int flight = 0; flight < flightCount; flight++) {
			boolean skipLanding = DrawUtils.random.nextBoolean();
			int tier = tiers[flight];
			int variant;
			if (tier == 1) {
				variant = DrawUtils.pickWeighted(variantWeights) + 1;
			}
			else if (tier == 0) {
				variant = 1;
			}
			else {
				variant = 2;
			}
			if (stage < 5) {
				variant = 1;
			}
			float leftPhase;
			if ((leftFlags[flight] & 4) != 0) {
				leftPhase = DrawUtils.random.nextFloat();
			}
			else {
				leftPhase = 0.0f;
			}
			float rightPhase = (rightFlags[flight] & 4) != 0
					? !mirrored[flight] && !(DrawUtils.random.nextFloat() < 0.65f) ? DrawUtils.random.nextFloat() : 1.0f - leftPhase : 0.0f;
			float speedRoll = DrawUtils.random.nextFloat() * difficulty;
			// Starts at 0.25 and is raised to 0.55 for variant 2 before the delays use it.
			float delayRange = 0.25f;
			float leftSpeed;
			if (easy != 0) {
				leftSpeed = speedRoll + 0.05f;
			}
			else {
				leftSpeed = speedRoll + 0.25f;
			}
			float rightSpeed;
			if (!mirrored[flight] && !(DrawUtils.random.nextFloat() < 0.65f)) {
				float otherRoll = DrawUtils.random.nextFloat() * difficulty;
				rightSpeed = easy != 0 ? otherRoll + 0.05f : otherRoll + 0.25f;
			}
			else {
				rightSpeed = leftSpeed;
			}
			int speedTier = tiers[flight];
			if (speedTier == 2) {
				leftSpeed *= 1.35f;
			}
			else if (speedTier == 1) {
				leftSpeed *= 1.1f;
			}
			if (wildFlights > 0 && DrawUtils.random.nextInt(4) == 1) {
				wildFlights--;
				if (difficulty < 0.4f) {
					leftSpeed = DrawUtils.random.nextInt(8) * 0.1f + 0.8f;
					rightSpeed = DrawUtils.random.nextInt(8) * 0.1f + 0.8f;
				}
				else {
					leftSpeed = DrawUtils.random.nextInt(12) * 0.1f + 1.5f;
					rightSpeed = DrawUtils.random.nextInt(12) * 0.1f + 1.5f;
				}
			}
			float amplitudeBase = 0.5f * difficulty + 0.2f;
			float leftAmplitude = numeric.RandomSpread.sample(DrawUtils.random, amplitudeBase, 0.1f);
			float rightAmplitude;
			if (!mirrored[flight] && !(DrawUtils.random.nextFloat() < 0.65f)) {
				rightAmplitude = numeric.RandomSpread.sample(DrawUtils.random, amplitudeBase, 0.1f);
			}
			else {
				rightAmplitude = leftAmplitude;
			}
			if (stepCounts[flight] < 5) {
				leftAmplitude *= 2.0f;
				rightAmplitude *= 2.0f;
			}
			int amplitudeTier = tiers[flight];
			if (amplitudeTier == 2) {
				leftAmplitude = 1.0f;
				rightAmplitude = 1.0f;
			}
			else if (amplitudeTier == 1) {
				leftAmplitude = 0.8f;
				rightAmplitude = 0.8f;
			}
			if (leftAmplitude > 1.0f) {
				leftAmplitude = 1.0f;
			}
			if (rightAmplitude > 1.0f) {
				rightAmplitude = 1.0f;
			}
			// Easy levels roll modes 0 to 2 and others 0 to 3. Mode 0 puts 0.01 on both sides,
			// mode 1 gives 0.05 * difficulty plus a small spread, mode 2 gives a base near 0.1
			// plus 0.08 * difficulty, and mode 3 gives the wide offset near 0.2.
			int offsetMode = DrawUtils.random.nextInt((easy ^ 1) + 3);
			float leftOffset;
			float rightOffset;
			if (offsetMode == 0) {
				leftOffset = 0.01f;
				rightOffset = 0.01f;
			}
			else {
				float baseOffset;
				float extraOffset;
				if (offsetMode == 1) {
					leftOffset = difficulty * 0.05f + numeric.RandomSpread.sample(DrawUtils.random, 0.05f, 0.01f);
					if (mirrored[flight] || DrawUtils.random.nextFloat() < 0.65f) {
						rightOffset = leftOffset;
					}
					else {
						baseOffset = numeric.RandomSpread.sample(DrawUtils.random, 0.1f, 0.02f);
						extraOffset = 0.08f * difficulty;
						rightOffset = extraOffset + baseOffset;
					}
				}
				else if (offsetMode != 2) {
					leftOffset = numeric.RandomSpread.sample(DrawUtils.random, 0.2f, 0.065f);
					if (!mirrored[flight] && !(DrawUtils.random.nextFloat() < 0.65f)) {
						rightOffset = numeric.RandomSpread.sample(DrawUtils.random, 0.2f, 0.065f);
					}
					else {
						rightOffset = leftOffset;
					}
				}
				else {
					float leftBase = numeric.RandomSpread.sample(DrawUtils.random, 0.1f, 0.02f);
					baseOffset = 0.08f * difficulty;
					leftOffset = leftBase + baseOffset;
					if (mirrored[flight] || DrawUtils.random.nextFloat() < 0.65f) {
						rightOffset = leftOffset;
					}
					else {
						extraOffset = numeric.RandomSpread.sample(DrawUtils.random, 0.1f, 0.02f);
						rightOffset = extraOffset + baseOffset;
					}
				}
			}
			// Curves 0 to 11 choose an easing in interpolate, and 12 to 14 fall through to linear.
			// stretch runs from 1.0 to 2.1, and the target is steps * offset * stretch, so 8 steps
			// with offset 0.1 and stretch 1.5 give 1.2.
			int curve = DrawUtils.random.nextInt(15);
			float stretch = DrawUtils.random.nextInt(12) * 0.1f + 1.0f;
			float steps = stepCounts[flight];
			float leftTarget = steps * leftOffset * stretch;
			float rightTarget = steps * rightOffset * stretch;
			float delayBase = 1.0f - difficulty;
			float delaySpread = delayBase * 0.5f;
			float leftDelay = numeric.RandomSpread.sample(DrawUtils.random, delayBase, delaySpread);
			float rightDelay;
			if (!mirrored[flight] && !(DrawUtils.random.nextFloat() < 0.65f)) {
				rightDelay = numeric.RandomSpread.sample(DrawUtils.random, delayBase, delaySpread);
			}
			else {
				rightDelay = leftDelay;
			}
			if (variant != 1) {
				delayRange = 0.55f;
			}
			float amplitudeLimit;
			if (variant == 1) {
				amplitudeLimit = 0.4f;
			}
			else {
				amplitudeLimit = 0.35f;
			}
			if (leftAmplitude > amplitudeLimit) {
				leftDelay += DrawUtils.random.nextFloat() * delayRange + 0.35f;
			}
			if (rightAmplitude > amplitudeLimit) {
				rightDelay += DrawUtils.random.nextFloat() * delayRange + 0.35f;
			}
			if (leftAmplitude > 0.28f && leftDelay < 0.18f) {
				leftDelay = 0.18f;
			}
			if (rightAmplitude > 0.28f && rightDelay < 0.18f) {
				rightDelay = 0.18f;
			}
			float enableLimit;
			if (variant == 1) {
				enableLimit = 0.36f;
			}
			else {
				enableLimit = 0.3f;
			}
			boolean leftEnabled;
			if (leftAmplitude > enableLimit) {
				leftEnabled = true;
			}
			else {
				leftEnabled = DrawUtils.random.nextBoolean();
			}
			boolean rightEnabled = rightAmplitude > enableLimit ? true : !mirrored[flight] && !(DrawUtils.random.nextFloat() < 0.65f) ? DrawUtils.random.nextBoolean() : leftEnabled;
			boolean leftInverted = DrawUtils.random.nextBoolean();
			boolean rightInverted = DrawUtils.random.nextBoolean();
			for (int step = 0; step < stepCounts[flight]; step++) {
				SwingSegment stair = new SwingSegment();
				DrawUtils.format("objects/stair-%02d-%03d.object", style, variant);
				HashMap<String, GameBase> cache = templateCache;
				if (cache.containsKey(DrawUtils.builder.toString())) {
					stair.copyFrom(cache.get(DrawUtils.builder.toString()));
				}
				else {
					stair.load(DrawUtils.builder.toString());
					cache.put(DrawUtils.builder.toString(), stair);
				}
				DrawUtils.builder.setLength(0);
				if (flight == 0) {
					if (step != 0) {
						stair.first = false;
					}
					else {
						stair.first = true;
					}
				}
				else {
					stair.first = !skipLanding;
					skipLanding = true;
				}
				int leftSideFlags = leftFlags[flight];
				int rightSideFlags = rightFlags[flight];
				int[] flags = stair.alignments;
				flags[0] = leftSideFlags;
				flags[1] = rightSideFlags;
				float[] phases = stair.edgeInsets;
				phases[0] = leftPhase;
				phases[1] = rightPhase;
				float[] speeds = stair.baseSpeeds;
				speeds[0] = leftSpeed;
				speeds[1] = rightSpeed;
				float[] amplitudes = stair.widthScales;
				amplitudes[0] = leftAmplitude;
				amplitudes[1] = rightAmplitude;
				float[] offsets = stair.swayOffsets;
				offsets[0] = leftOffset;
				offsets[1] = rightOffset;
				stair.setPauseLengths(leftDelay, rightDelay);
				boolean[] enabled = stair.squeezeAtEdge;
				enabled[0] = leftEnabled;
				enabled[1] = rightEnabled;
				boolean[] inverted = stair.wrapAtEdge;
				inverted[0] = leftInverted;
				inverted[1] = rightInverted;
				// progress runs from 0 at the first step to 1 at the last, so a 5-step flight uses
				// 0, 0.25, 0.5, 0.75 and 1. A single-step flight stays at 0, which avoids dividing
				// by zero.
				int lastStep = stepCounts[flight];
				float progress;
				if (lastStep > 1) {
					lastStep--;
					progress = (float) step / lastStep;
				}
				else {
					progress = 0.0f;
				}
				leftOffset = interpolate(leftOffset, leftTarget, progress, curve) - leftOffset;
				rightOffset = interpolate(rightOffset, rightTarget, progress, curve) - rightOffset;
				stair.setPosition(0.0f, y, 0.0f);
				y += -0.27f;
				stair.index = stairBaseIndex + placed;
				stair.setState(0);
				list.add(stair);
				placed++;
			}
		}
		GameBase finish = new SwingSegment();
		finish.load("objects/stair-finish.object");
		finish.setPosition(0.0f, y, 0.0f);
		float bottomY = y + -0.27f;
		finish.index = stairBaseIndex + totalStairs;
		finish.setState(0);
		list.add(finish);
		buildBoxes(1.35f, bottomY, 5);
		buildBoxes(-1.35f, bottomY, 4);
		DrawUtils.random.setSeed(System.currentTimeMillis());
	}

	/**
	 * Places 7 columns of perColumn boxes on the side given by the sign of x. Each column sits
	 * further along z, and the rows fan out along x with random jitter. Boxes start 30 below
	 * bottomY, and each column is given a taller height. The first box loads the object file and
	 * the rest copy it, and the indices restart at 0 on each call.
	 */
	private static void buildBoxes(float x, float bottomY, int perColumn) {
		// ModelSprite.smoothing is shared; both calls pass the same value.
		ModelSprite.smoothing = bottomY;
		// With bottomY at -7, each column adds 0.98 of height, so the seventh column gets 30 +
		// 6.86.
		float riseStep = -bottomY / 7 * 0.98f;
		float startY = bottomY - 30.0f;
		ModelSprite template = null;
		int index = 0;
		for (int column = 0; column < 7; column++) {
			float yJitter = 0.0f;
			float columnIndex = column;
			// Columns step outward by 0.2 on the right or 0.25 on the left. Within a column, xStep
			// moves boxes back toward the middle (-0.15 on the right, +0.25 on the left), grows by
			// 10% per row and gets a jitter of -0.16 to 0.2.
			float boxX = (x > 0.0f ? 0.2f : -0.25f) * columnIndex + x;
			float xStep;
			if (x > 0.0f) {
				xStep = -0.15f;
			}
			else {
				xStep = 0.25f;
			}
			float zBase = columnIndex * 0.25f + 0.15f;
			float boxY = startY;
			float zJitter = 0.0f;
			int row = 0;
			while (row < perColumn) {
				ModelSprite box = new ModelSprite();
				if (template != null) {
					box.copyFrom(template);
				}
				else {
					box.load("objects/box-001.object");
					template = box;
				}
				box.setPosition(boxX, yJitter + boxY, row * 0.65f + (zJitter + zBase));
				box.setHeight((column + 1) * riseStep + 30.0f);
				boxX = boxX + xStep + (5 - DrawUtils.random.nextInt(10)) * 0.04f;
				xStep *= 1.1f;
				// Within a column boxY only falls, by 0 to 0.9 per row. yJitter (0 to -0.45) and
				// zJitter (-0.44 to 0.66) are redrawn for every row.
				boxY -= DrawUtils.random.nextInt(10) * 0.1f;
				yJitter = -0.05f * DrawUtils.random.nextInt(10);
				zJitter = 0.11f * (6 - DrawUtils.random.nextInt(11));
				box.index = index;
				box.setState(0);
				extraObjects.add(box);
				row++;
				index++;
			}
		}
	}

	/**
	 * Leaves streak at 1 (-6 + 7).
	 */
	public static void resetStreak() {
		streak.set(-6);
		streak.add(7);
	}

	/**
	 * Stops the workers first, so that no thread reads objects while they are being disposed. It
	 * then disposes every object, box and free pooled body, and empties both particle pools.
	 */
	public static void clearLevel() {
		stopWorkers();
		int i = 0;
		int j = 0;
		ArrayList<GameBase> list;
		while (true) {
			list = objects;
			if (j >= list.size()) {
				break;
			}
			list.get(j).dispose();
			j++;
		}
		list.clear();
		int size = extraObjects.size();
		for (int k = 0; k < size; k++) {
			extraObjects.get(k).dispose();
		}
		extraObjects.clear();
		// Each pool is drained while holding its own monitor, so any other code that synchronizes
		// on the same pool waits until the drain has finished.
		synchronized (objectPool) {
			int free = objectPool.getFree();
			// Calling obtain exactly getFree() times hands out each free body once so it can be
			// disposed, and clear then drops the pool's references.
			for (; i < free; i++) {
				objectPool.obtain().dispose();
			}
			objectPool.clear();
		}
		synchronized (debrisPool) {
			debrisPool.clear();
		}
		synchronized (smokePool) {
			smokePool.clear();
		}
	}

	/**
	 * Sets a grey ambientColor from the accent skyBaseColor. A dim but strong accent (average
	 * under 0.55, some channel above 0.65, green under 0.784) gets a random level. Otherwise the
	 * level is 1.27 minus the average, capped at 1 and set to 0.75 when it falls under 0.7, so an
	 * average of 0.4 gives 0.87.
	 */
	private static void computeAmbient() {
		Color base = skyBaseColor;
		float max = Math.max(Math.max(base.r, base.g), skyBaseColor.b);
		Color color = skyBaseColor;
		float red = color.r;
		float green = color.g;
		float average = (red + green + color.b) / 3.0f;
		float level;
		if (average < 0.55f && max > 0.65f && green < 0.78431374f) {
			level = numeric.RandomSpread.sample(DrawUtils.random, 0.3f, 0.7f);
		}
		else {
			level = 1.27f - average;
			if (level > 1.0f) {
				level = 1.0f;
			}
			else if (level < 0.7f) {
				level = 0.75f;
			}
			// A dark accent with no channel reaching 0.65 is brightened in place by a factor of
			// 1.45. This also changes skyBaseColor for particle emitters created later.
			if (average < 0.4f && max < 0.65f) {
				color.mul(1.45f);
			}
		}
		StairLevel.ambientColor.set(level, level, level);
	}

	/**
	 * Rolls a base hue and derives seven HSV colours from it, then copies them into the shared
	 * Color fields. The accent sits 180, 120, 90, or 150 to 210 degrees from the base, depending
	 * on the scheme. The secondary colour sits about 90 degrees away with the opposite brightness.
	 * Background and highlight hues are placed to avoid the accent's hue band.
	 */
	private static void generatePalette() {
		float hue = DrawUtils.random.nextInt(361);
		float saturation = numeric.RandomSpread.sample(DrawUtils.random, 0.6f, 0.4f);
		float brightness = numeric.RandomSpread.sample(DrawUtils.random, 0.55f, 0.45f);
		engine.ColorHsv mainHsv = new engine.ColorHsv();
		engine.ColorHsv accentHsv = new engine.ColorHsv();
		engine.ColorHsv secondaryHsv = new engine.ColorHsv();
		engine.ColorHsv backgroundTopHsv = new engine.ColorHsv();
		engine.ColorHsv backgroundBottomHsv = new engine.ColorHsv();
		engine.ColorHsv highlightHsv = new engine.ColorHsv();
		engine.ColorHsv highlightShiftedHsv = new engine.ColorHsv();
		mainHsv.setHsv(hue, saturation, brightness);
		mainHsv.updateRgb();
		float direction;
		if (DrawUtils.random.nextBoolean()) {
			direction = 1.0f;
		}
		else {
			direction = -1.0f;
		}
		// By default the accent sits 120 degrees away in either direction, which scheme 1 keeps.
		// Scheme 0 uses the complement, scheme 2 uses 90 degrees and scheme 3 shifts the
		// complement by 30. Every scheme rerolls the saturation and sets the brightness between
		// 0.65 and 1.
		float accentHue = 120.0f * direction + hue;
		int scheme = DrawUtils.random.nextInt(4);
		if (scheme == 0) {
			accentHue = hue + 180.0f;
			saturation = numeric.RandomSpread.sample(DrawUtils.random, 0.45f, 0.55f);
			brightness = DrawUtils.random.nextFloat() * 0.35000002f + 0.65f;
		}
		else if (scheme == 1) {
			saturation = numeric.RandomSpread.sample(DrawUtils.random, 0.45f, 0.55f);
			brightness = DrawUtils.random.nextFloat() * 0.35000002f + 0.65f;
		}
		else if (scheme == 2) {
			accentHue = 90.0f * direction + hue;
			saturation = numeric.RandomSpread.sample(DrawUtils.random, 0.45f, 0.55f);
			brightness = DrawUtils.random.nextFloat() * 0.35000002f + 0.65f;
		}
		else if (scheme == 3) {
			accentHue = direction * 30.0f + (180.0f + hue);
			saturation = numeric.RandomSpread.sample(DrawUtils.random, 0.45f, 0.55f);
			brightness = DrawUtils.random.nextFloat() * 0.35000002f + 0.65f;
		}
		// Accent hues from 155 to 200 degrees are kept darker. A brightness over 0.75 (or over 0.7
		// past 175 degrees) is redrawn down into 0.5 to 0.75 (or 0.45 to 0.7).
		float wrappedHue = util.MathUtil.wrap(accentHue, 360.0f);
		if (wrappedHue > 155.0f && wrappedHue <= 175.0f) {
			if (brightness > 0.75f) {
				brightness = 0.75f - DrawUtils.random.nextFloat() * 0.25f;
			}
		}
		else if (wrappedHue > 175.0f && wrappedHue < 200.0f) {
			if (brightness > 0.7f) {
				brightness = 0.7f - DrawUtils.random.nextFloat() * 0.25f;
			}
		}
		accentHsv.setHsv(wrappedHue, saturation, brightness);
		accentHsv.updateRgb();
		// On stage 0 the accent is always fully saturated and fully bright.
		if (GameState.stage.isZero()) {
			accentHsv.setHsv(wrappedHue, 1.0f, 1.0f);
			accentHsv.updateRgb();
		}
		float secondarySaturation = numeric.RandomSpread.sample(DrawUtils.random, 0.2f, 0.1f);
		float mainValue = mainHsv.value;
		// The secondary hue is the base plus 90 degrees in one direction, plus a jitter of -28 to
		// 28. With hue 300, direction 1 and jitter 10 it gives 400, which wraps to 40.
		float secondaryHue = direction * 90.0f + hue + (28 - DrawUtils.random.nextInt(57));
		if (secondaryHue > 360.0f) {
			secondaryHue -= 360.0f;
		}
		if (secondaryHue < 0.0f) {
			secondaryHue += 360.0f;
		}
		float secondaryValue;
		// The secondary brightness is the main brightness moved 0.5 toward the other end, then
		// pulled away from the extremes. A main value of 0.42 gives 0.92, which is lowered by 0.15
		// to 0.77. A main value of 0.55 gives 0.05, which is raised to 0.15.
		if (mainValue > 0.5f) {
			secondaryValue = mainValue - 0.5f;
		}
		else {
			secondaryValue = mainValue + 0.5f;
		}
		if (secondaryValue > 0.95f) {
			secondaryValue = (float) (secondaryValue - 0.2);
		}
		else if (secondaryValue > 0.9f) {
			secondaryValue = (float) (secondaryValue - 0.15);
		}
		else if (secondaryValue > 0.85f) {
			secondaryValue = (float) (secondaryValue - 0.1);
		}
		else if (secondaryValue > 0.8f) {
			secondaryValue = (float) (secondaryValue - 0.05);
		}
		else if (secondaryValue < 0.1f) {
			secondaryValue = (float) (secondaryValue + 0.1);
		}
		float clampedHue = secondaryHue > 360.0f || secondaryHue < 0.0f ? util.MathUtil.wrap(secondaryHue, 360.0f) : secondaryHue;
		float clampedSaturation = secondarySaturation > 1.0f || secondarySaturation < 0.0f ? util.MathUtil.wrap(secondarySaturation, 1.0f) : secondarySaturation;
		float clampedValue = secondaryValue > 1.0f || secondaryValue < 0.0f ? util.MathUtil.wrap(secondaryValue, 1.0f) : secondaryValue;
		// The hue field holds a fraction from 0 to 1, so the degree value is divided by 360 before
		// computeRgb.
		secondaryHsv.hue = clampedHue / 360.0f;
		secondaryHsv.saturation = clampedSaturation;
		secondaryHsv.value = clampedValue;
		secondaryHsv.computeRgb();
		float backgroundHue;
		float highlightHue;
		float backgroundSaturation;
		float highlightSaturation;
		float backgroundValue;
		float highlightValue;
		// Accent hues between 140 and 210 degrees get a background hue of 255 to 355 or 20 to 35
		// degrees. The highlight sits 25 to 49 or 25 to 60 degrees further on, and both share a
		// brightness of 0.8 to 0.9.
		if (wrappedHue > 140.0f && wrappedHue < 210.0f) {
			float valueRoll;
			if (DrawUtils.random.nextBoolean()) {
				backgroundHue = DrawUtils.random.nextInt(101) + 255.0f;
				highlightHue = 25.0f + backgroundHue + DrawUtils.random.nextInt(25);
				backgroundSaturation = numeric.RandomSpread.sample(DrawUtils.random, 0.2f, 0.25f);
				highlightSaturation = 0.15f + backgroundSaturation;
				valueRoll = DrawUtils.random.nextFloat();
			}
			else {
				backgroundHue = 20.0f + DrawUtils.random.nextInt(16);
				highlightHue = 25.0f + backgroundHue + DrawUtils.random.nextInt(36);
				backgroundSaturation = numeric.RandomSpread.sample(DrawUtils.random, 0.2f, 0.35f);
				highlightSaturation = 0.15f + backgroundSaturation;
				valueRoll = DrawUtils.random.nextFloat();
			}
			backgroundValue = valueRoll * 0.1f + 0.8f;
			highlightValue = backgroundValue;
		}
		else {
			// Otherwise the highlight hue is 140 to 170 degrees and the background 20 to 50
			// degrees above it. The pair shifts 30 degrees when the accent falls near it, and the
			// two hues may then swap.
			highlightHue = DrawUtils.random.nextInt(31) + 140.0f;
			backgroundHue = 20.0f + highlightHue + DrawUtils.random.nextInt(31);
			if (wrappedHue < highlightHue && wrappedHue + 40.0f > highlightHue || wrappedHue >= highlightHue && wrappedHue < backgroundHue) {
				highlightHue += 30.0f;
				backgroundHue += 30.0f;
			}
			else if (backgroundHue < wrappedHue && backgroundHue + 40.0f > wrappedHue || backgroundHue >= wrappedHue && 40.0f + backgroundHue < wrappedHue) {
				highlightHue -= 30.0f;
				backgroundHue -= 30.0f;
			}
			if (!DrawUtils.random.nextBoolean()) {
				float swap = highlightHue;
				highlightHue = backgroundHue;
				backgroundHue = swap;
			}
			backgroundSaturation = numeric.RandomSpread.sample(DrawUtils.random, 0.2f, 0.55f);
			backgroundValue = numeric.RandomSpread.sample(DrawUtils.random, 0.15f, 0.65f);
			highlightValue = numeric.RandomSpread.sample(DrawUtils.random, 0.15f, backgroundValue);
			highlightSaturation = backgroundSaturation + 0.15f;
		}
		// After this step the background is never more saturated or brighter than the highlight.
		if (backgroundSaturation > highlightSaturation) {
			float swap = highlightSaturation;
			highlightSaturation = backgroundSaturation;
			backgroundSaturation = swap;
		}
		if (backgroundValue > highlightValue) {
			float swap = highlightValue;
			highlightValue = backgroundValue;
			backgroundValue = swap;
		}
		backgroundTopHsv.setHsv(backgroundHue, backgroundSaturation, backgroundValue);
		// The bottom background is 15 degrees below the top, and the shifted highlight is 15
		// degrees above the highlight.
		backgroundBottomHsv.setHsv(backgroundHue - 15.0f, backgroundSaturation, backgroundValue);
		highlightHsv.setHsv(highlightHue, highlightSaturation, highlightValue);
		highlightShiftedHsv.setHsv(highlightHue + 15.0f, highlightSaturation, highlightValue);
		backgroundTopHsv.updateRgb();
		backgroundBottomHsv.updateRgb();
		highlightHsv.updateRgb();
		highlightShiftedHsv.updateRgb();
		horizonColor.set(mainHsv.red, mainHsv.green, mainHsv.blue, 1.0f);
		skyColor.set(secondaryHsv.red, secondaryHsv.green, secondaryHsv.blue, 1.0f);
		skyBaseColor.set(accentHsv.red, accentHsv.green, accentHsv.blue, 1.0f);
		bgTopColor.set(backgroundTopHsv.red, backgroundTopHsv.green, backgroundTopHsv.blue, 1.0f);
		bgBottomColor.set(backgroundBottomHsv.red, backgroundBottomHsv.green, backgroundBottomHsv.blue, 1.0f);
		accentColorA.set(highlightHsv.red, highlightHsv.green, highlightHsv.blue, 1.0f);
		accentColorB.set(highlightShiftedHsv.red, highlightShiftedHsv.green, highlightShiftedHsv.blue, 1.0f);
	}

	/**
	 * Maps curves 0 to 11 to a fixed libGDX Interpolation and any other value to linear. Each one
	 * returns start + (end - start) * f(alpha).
	 */
	private static float interpolate(float start, float end, float alpha, int curve) {
		if (curve == 0) {
			return Interpolation.circleIn.apply(start, end, alpha);
		}
		if (curve == 1) {
			return Interpolation.circleOut.apply(start, end, alpha);
		}
		if (curve == 2) {
			return Interpolation.exp5.apply(start, end, alpha);
		}
		if (curve == 3) {
			return Interpolation.exp10In.apply(start, end, alpha);
		}
		if (curve == 4) {
			return Interpolation.fade.apply(start, end, alpha);
		}
		if (curve == 5) {
			return Interpolation.fastSlow.apply(start, end, alpha);
		}
		if (curve == 6) {
			return Interpolation.pow2In.apply(start, end, alpha);
		}
		if (curve == 7) {
			return Interpolation.pow2InInverse.apply(start, end, alpha);
		}
		if (curve == 8) {
			return Interpolation.pow2Out.apply(start, end, alpha);
		}
		if (curve == 9) {
			return Interpolation.slowFast.apply(start, end, alpha);
		}
		if (curve == 10) {
			return Interpolation.smooth2.apply(start, end, alpha);
		}
		if (curve == 11) {
			return Interpolation.smoother.apply(start, end, alpha);
		}
		return Interpolation.linear.apply(start, end, alpha);
	}

	/**
	 * Resets the per-level state, starts new worker threads, trims or clears the object lists,
	 * builds a fresh palette and then chooses a stair generator. When keepPlayer is set and there
	 * are stairs to remove, the first preservedCount objects survive. Otherwise a new player at
	 * index 0 and an afterburn trail at index 1 are created. Returns the new player, or null when
	 * the old one was kept.
	 */
	public static Ball buildLevel(boolean keepPlayer) {
		int i = 0;
		state = 0;
		swapWriteIndex = 0;
		swapReadIndex = 1;
		resetStreak();
		workerDelta = 0.0f;
		stopWorkers();
		// stopWorkers above always leaves workerThreads null, so a new set of usedCores - 1 workers
		// starts on every build when there is more than one core. For example, 4 cores give 3
		// workers on slots 1 to 3.
		if (GameContext.usedCores > 1 && workerThreads == null) {
			int count = GameContext.usedCores - 1;
			workerCount = count;
			ThreadSyncLogger sync = StairLevel.workerSync;
			if (sync != null) {
				sync.reset(count);
			}
			else {
				StairLevel.workerSync = new ThreadSyncLogger(count);
			}
			workerThreads = new Thread[workerCount];
			for (int t = 0; t < workerCount; t++) {
				workerThreads[t] = new Thread(new UpdateWorker(t), "UpdateThread #" + t);
				workerThreads[t].setDaemon(true);
				workerThreads[t].start();
			}
		}
		ArrayList<GameBase> list = objects;
		int size = list.size();
		int createPlayer;
		// Trimming happens only when there are stairs beyond the preserved objects. Otherwise
		// everything is cleared and a new player is made, even when keepPlayer is true.
		if (size > StairLevel.preservedCount && keepPlayer) {
			int keep = StairLevel.preservedCount;
			for (; keep < size; size--) {
				objects.remove(keep);
			}
			createPlayer = 0;
		}
		else {
			list.clear();
			createPlayer = 1;
		}
		ArrayList<GameBase> extras = extraObjects;
		int extraSize = extras.size();
		// extraSize is never negative, so keepPlayer alone decides between disposing each box and
		// a plain clear.
		if (extraSize >= 0 && keepPlayer) {
			for (; extraSize > 0; extraSize--) {
				extraObjects.remove(0).dispose();
			}
		}
		else {
			extras.clear();
		}
		// Templates last for one build. The first SwingSegment loaded for each path in this build becomes
		// the template for the rest.
		templateCache.clear();
		lightDirection.set(1.11f, 1.55f, -1.0f).nor();
		StairLevel.ambientColor.set(0.5f, 0.5f, 0.5f);
		// Palette colours come from a clock-seeded generator, so they vary between builds, unlike
		// the stair layout seeded by the stage.
		DrawUtils.random.setSeed(System.currentTimeMillis());
		generatePalette();
		StairLevel.fogStrength = 1.0f;
		Color color = bgTopColor;
		StairLevel.ambientTint.set(color.r, color.g, color.b);
		fogDensity = 2.25f;
		StairLevel.fogDistance = 81.0f;
		// Fog must come after generatePalette because it reads accentColorA and horizonColor, and
		// computeAmbient reads the new skyBaseColor.
		computeFogColor();
		computeAmbient();
		DrawUtils.random.setSeed(System.currentTimeMillis());
		Ball player;
		if (createPlayer != 0) {
			player = new Ball();
			player.load(GameState.playerModelPath());
			player.setPosition(0.0f, 0.5f, 0.0f);
			player.index = GameState.skinIndex.get();
			player.setState(0);
			float[] values = player.timers;
			values[swapReadIndex] = values[swapWriteIndex] + 0.0f;
			ArrayList<GameBase> levelObjects = objects;
			levelObjects.add(0, player);
			GameBase afterburn = new AfterburnTrail();
			afterburn.load("objects/player-afterburn.object");
			afterburn.setPosition(0.0f, 0.5f, 0.0f);
			afterburn.index = 1;
			levelObjects.add(1, afterburn);
		}
		else {
			player = null;
		}
		// With classicRotation at 0 the advanced builder is always used. Otherwise
		// levelsUntilClassic counts down through normal builds: basic below stage 10, then basic
		// with odds of 1 in 4 and advanced otherwise. The count drops only past classicMinStage,
		// and when it reaches 0 the classic layout below runs and resets it to classicInterval.
		if (GameContext.classicRotation != 0) {
			if (GameContext.levelsUntilClassic > 0) {
				if (GameState.stage.get() < 10) {
					buildStairsBasic();
				}
				else if (DrawUtils.random.nextInt(4) == 1) {
					buildStairsBasic();
				}
				else {
					buildStairsAdvanced();
				}
				if (GameState.stage.get() > GameContext.classicMinStage) {
					GameContext.levelsUntilClassic--;
				}
			}
			else {
				// Classic layout, seeded with stage * 4 like the other builders, with short and
				// long flights that alternate, 0.3 apart. Its swing settings come straight from
				// the raw difficulty.
				long seed = GameState.stage.get() * 4;
				DrawUtils.random.setSeed(seed);
				ArrayList<GameBase> levelObjects = objects;
				StairLevel.preservedCount = levelObjects.size();
				stairBaseIndex = levelObjects.size();
				stairOffset = 0;
				float rawDifficulty = GameState.diskDifficulty.get();
				// The cast truncates toward zero, so -2.5 becomes -2 and 2.5 becomes 2.
				int difficultyLevel = (int) rawDifficulty;
				float difficulty = (rawDifficulty - -2.5f) / 5.0f;
				if (GameState.stage.get() == 0) {
					shadeSteps = true;
					hueStep = 0.045f;
					StairLevel.stepTurn = 0.0f;
					patternType = 0;
					StairLevel.patternStrength = 0.0f;
				}
				else if (GameState.stage.get() == 1) {
					shadeSteps = true;
					hueStep = 0.045f;
					StairLevel.stepTurn = 3.0f;
					patternType = 0;
					StairLevel.patternStrength = 0.0f;
				}
				else {
					shadeSteps = DrawUtils.random.nextFloat() > 0.1f;
					hueStep = DrawUtils.random.nextInt(7) * 0.01f + 0.025f;
					StairLevel.stepTurn = DrawUtils.random.nextFloat() > 0.35f ? 5.0f - DrawUtils.random.nextFloat() * 10.0f : 0.0f;
					patternType = 0;
					StairLevel.patternStrength = 0.0f;
				}
				int lengthRoll = DrawUtils.random.nextInt(3);
				int flightCount;
				if (lengthRoll == 0) {
					flightCount = DrawUtils.random.nextInt(3) + 3;
				}
				else if (lengthRoll == 1) {
					flightCount = DrawUtils.random.nextInt(3) + 5;
				}
				else {
					flightCount = DrawUtils.random.nextInt(3) + 7;
				}
				// The rolled 3 to 9 flights survive only from stage 15. Stages 0 and 1 get 6,
				// stages 2 to 4 get 5, stages 5 to 7 get 6 and stages 8 to 14 get 7.
				if (GameState.stage.get() >= 2) {
					if (GameState.stage.get() < 5) {
						flightCount = 5;
					}
					else if (GameState.stage.get() >= 8) {
						if (GameState.stage.get() < 15) {
							flightCount = 7;
						}
					}
					else {
						flightCount = 6;
					}
				}
				else {
					flightCount = 6;
				}
				int[] stepCounts = new int[flightCount];
				int[] leftFlags = new int[flightCount];
				int[] rightFlags = new int[flightCount];
				int[] sideWeights = { 10, 10, 15, 15, 8 };
				// longNext alternates the flights. After a long flight comes a short one from
				// randomRange(1, 4), and after a short one a long one from randomRange(21, 40).
				// With chance 0.2 a flight instead gets randomRange(9, 18), and longNext is set
				// from that count.
				boolean longNext = DrawUtils.random.nextBoolean();
				for (; i < flightCount; i++) {
					float roll = DrawUtils.random.nextFloat();
					if (roll > 0.8f) {
						longNext = (stepCounts[i] = DrawUtils.randomRange(9, 18)) > 4;
					}
					else if (longNext) {
						stepCounts[i] = DrawUtils.randomRange(1, 4);
						longNext = false;
					}
					else {
						stepCounts[i] = DrawUtils.randomRange(21, 40);
						longNext = true;
					}
					// Early stages shorten flights of more than one step, truncating the result. A
					// 30-step flight becomes 15 below stage 5, 19 below stage 8 and 25 below stage
					// 12.
					if (stepCounts[i] > 1) {
						if (GameState.stage.get() < 5) {
							stepCounts[i] /= 2;
						}
						else if (GameState.stage.get() < 8) {
							stepCounts[i] = (int) (stepCounts[i] * 0.65f);
						}
						else if (GameState.stage.get() < 12) {
							stepCounts[i] = (int) (stepCounts[i] * 0.85f);
						}
					}
					leftFlags[i] = 1 << DrawUtils.random.nextInt(2) << 8 | 1 << DrawUtils.pickWeightedInt(sideWeights);
					rightFlags[i] = 1 << DrawUtils.random.nextInt(2) << 8 | 1 << DrawUtils.pickWeightedInt(sideWeights);
				}
				// The first flight of stage 8 always has 16 steps.
				if (GameState.stage.get() == 8) {
					stepCounts[0] = 16;
				}
				StairLevel.totalStairs = 0;
				for (int flight = 0; flight < flightCount; flight++) {
					StairLevel.totalStairs += stepCounts[flight];
				}
				int style = DrawUtils.random.nextInt(8) + 1;
				if (GameState.stage.get() < 5) {
					int currentStage = GameState.stage.get();
					style = (new int[] { 4, 5, 1, 6, 7 })[currentStage];
					difficultyScaleA = 0.5f;
					difficultyScaleB = 2.0f;
				}
				StairLevel.stairStyle = style;
				// hard latches: once a flight rolls it, every later flight stays hard. The chance
				// per flight is difficulty / 5, which is 10% at difficulty 0.5.
				int hard = 0;
				// The same* flags start true and are rerolled per flight only when rawDifficulty
				// is above 0, with chance 30% each from 1 up and 50% between 0 and 1. At 0 or
				// below, both sides always match.
				boolean sameDelay = true;
				float y = 0.0f;
				int placed = 0;
				boolean sameAmplitude = true;
				boolean sameSpeed = true;
				boolean sameOffset = true;
				for (int flight = 0; flight < flightCount; flight++) {
					if (difficulty >= DrawUtils.random.nextFloat() * 5.0f) {
						hard = 1;
					}
					if (rawDifficulty >= 1.0f) {
						if (DrawUtils.random.nextFloat() < 0.3f) {
							sameSpeed = true;
						}
						else {
							sameSpeed = false;
						}
						if (DrawUtils.random.nextFloat() < 0.3f) {
							sameAmplitude = true;
						}
						else {
							sameAmplitude = false;
						}
						if (DrawUtils.random.nextFloat() < 0.3f) {
							sameOffset = true;
						}
						else {
							sameOffset = false;
						}
						if (DrawUtils.random.nextFloat() < 0.3f) {
							sameDelay = true;
						}
						else {
							sameDelay = false;
						}
					}
					else if (rawDifficulty > 0.0f) {
						sameSpeed = DrawUtils.random.nextBoolean();
						sameAmplitude = DrawUtils.random.nextBoolean();
						sameOffset = DrawUtils.random.nextBoolean();
						sameDelay = DrawUtils.random.nextBoolean();
					}
					float leftPhase = DrawUtils.random.nextFloat() * 0.5f;
					float rightPhase = 1.0f - leftPhase;
					float leftSpeed = numeric.RandomSpread.sample(DrawUtils.random, difficulty, 0.01f);
					float rightSpeed;
					if (sameSpeed) {
						rightSpeed = leftSpeed;
					}
					else {
						rightSpeed = numeric.RandomSpread.sample(DrawUtils.random, difficulty, 0.01f);
					}
					if (hard != 0) {
						leftSpeed *= 0.55f;
						rightSpeed *= 0.55f;
					}
					// Side bit 2 reverses the direction of that side's swing.
					if ((leftFlags[flight] & 2) != 0) {
						leftSpeed = -leftSpeed;
					}
					if ((rightFlags[flight] & 2) != 0) {
						rightSpeed = -rightSpeed;
					}
					RandomXS128 random = DrawUtils.random;
					// The amplitude runs from 0.05 to 0.05 * (difficultyLevel + 14) in steps of
					// 0.05, which is 0.05 to 0.80 at rawDifficulty 2.5. nextInt needs
					// difficultyLevel to be above -14.
					int amplitudeSteps = difficultyLevel + 14;
					float leftAmplitude = random.nextInt(amplitudeSteps) * 0.05f + 0.05f;
					float rightAmplitude;
					if (sameAmplitude) {
						rightAmplitude = leftAmplitude;
					}
					else {
						rightAmplitude = DrawUtils.random.nextInt(amplitudeSteps) * 0.05f + 0.05f;
					}
					if (leftAmplitude > 1.0f) {
						leftAmplitude = 1.0f;
					}
					if (rightAmplitude > 1.0f) {
						rightAmplitude = 1.0f;
					}
					float leftOffset;
					// The chance of zero offset is 0.26 - 0.1 * rawDifficulty: 0.51 at -2.5, 0.26
					// at 0 and 0.01 at 2.5.
					if (DrawUtils.random.nextFloat() < 0.26f - rawDifficulty * 0.1f) {
						leftOffset = 0.0f;
					}
					else {
						leftOffset = DrawUtils.random.nextFloat() * 0.15f;
					}
					float rightOffset;
					if (sameOffset) {
						rightOffset = leftOffset;
					}
					else {
						rightOffset = DrawUtils.random.nextFloat() * 0.15f;
					}
					// Swings under an amplitude of 0.35 with speed inside ±0.6 get 1.5 times the
					// speed.
					if (leftAmplitude < 0.35f && leftSpeed > -0.6f && leftSpeed < 0.6f) {
						leftSpeed *= 1.5f;
					}
					if (rightAmplitude < 0.35f && rightSpeed > -0.6f && rightSpeed < 0.6f) {
						rightSpeed *= 1.5f;
					}
					// delayBase falls from 2.125 at rawDifficulty -2.5 to 0.875 at 2.5. The spread
					// is zero until hard latches.
					float delayBase = 1.5f - 0.25f * rawDifficulty;
					float delaySpread = hard * (2.0f - difficulty);
					float leftDelay = numeric.RandomSpread.sample(DrawUtils.random, delayBase, delaySpread);
					float rightDelay;
					if (sameDelay) {
						rightDelay = leftDelay;
					}
					else {
						rightDelay = numeric.RandomSpread.sample(DrawUtils.random, delayBase, delaySpread);
					}
					// Positive delays are raised to at least 0.16, while zero or negative delays
					// are left as they are.
					if (leftDelay > 0.0f && leftDelay < 0.16f) {
						leftDelay = 0.16f;
					}
					if (rightDelay > 0.0f && rightDelay < 0.16f) {
						rightDelay = 0.16f;
					}
					// With almost no offset, a speed within 0.2 of zero moves 0.1 further away
					// while keeping its direction, and a delay over 0.94 is halved.
					if (leftOffset < 0.1f) {
						if (leftSpeed > 0.0f && leftSpeed < 0.2f) {
							leftSpeed += 0.1f;
						}
						if (leftSpeed < 0.0f && leftSpeed > -0.2f) {
							leftSpeed -= 0.1f;
						}
						if (leftDelay > 0.94f) {
							leftDelay *= 0.5f;
						}
					}
					if (rightOffset < 0.1f) {
						if (rightSpeed > 0.0f && rightSpeed < 0.2f) {
							rightSpeed += 0.1f;
						}
						if (rightSpeed < 0.0f && rightSpeed > -0.2f) {
							rightSpeed -= 0.1f;
						}
						if (rightDelay > 0.94f) {
							rightDelay *= 0.5f;
						}
					}
					// Hard flights with a wide swing on either side never move both sides the same
					// way at equal speed.
					if (hard != 0 && (leftAmplitude > 0.3f || rightAmplitude > 0.3f) && leftSpeed == rightSpeed) {
						rightSpeed = -leftSpeed;
					}
					boolean leftEnabled;
					boolean rightEnabled;
					// Hard flights whose combined amplitude exceeds 0.65 get 1.5 times the delay
					// and squeezeAtEdge on both sides.
					if (hard != 0 && leftAmplitude + rightAmplitude > 0.65f) {
						leftDelay *= 1.5f;
						rightDelay *= 1.5f;
						leftEnabled = true;
						rightEnabled = true;
					}
					else {
						leftEnabled = leftAmplitude > 0.35f ? true : DrawUtils.random.nextBoolean();
						if (!(rightAmplitude > 0.35f)) {
							rightEnabled = DrawUtils.random.nextBoolean();
						}
						else {
							rightEnabled = true;
						}
					}
					boolean leftInverted = DrawUtils.random.nextBoolean();
					boolean rightInverted = DrawUtils.random.nextBoolean();
					// Stage 8 slows every flight to 70% of its speed and offset. Its second flight
					// also multiplies the offsets by 0.05, lengthens the delays by 35% and fixes
					// the phases at 0 and 1.
					if (GameState.stage.get() == 8) {
						if (flight == 1) {
							leftOffset *= 0.05f;
							rightOffset *= 0.05f;
							leftDelay *= 1.35f;
							rightDelay *= 1.35f;
							leftPhase = 0.0f;
							rightPhase = 1.0f;
						}
						leftSpeed *= 0.7f;
						rightSpeed *= 0.7f;
						leftOffset *= 0.7f;
						rightOffset *= 0.7f;
					}
					// The variant is 1 for normal flights and 2 for hard ones.
					int variant = hard + 1;
					for (int step = 0; step < stepCounts[flight]; step++) {
						SwingSegment stair = new SwingSegment();
						DrawUtils.format("objects/stair-%02d-%03d.object", style, variant);
						HashMap<String, GameBase> cache = templateCache;
						if (cache.containsKey(DrawUtils.builder.toString())) {
							stair.copyFrom(cache.get(DrawUtils.builder.toString()));
						}
						else {
							stair.load(DrawUtils.builder.toString());
							cache.put(DrawUtils.builder.toString(), stair);
						}
						DrawUtils.builder.setLength(0);
						// Unlike the other builders, the first step of every flight is marked
						// first.
						if (step != 0) {
							stair.first = false;
						}
						else {
							stair.first = true;
						}
						int leftSideFlags = leftFlags[flight];
						int rightSideFlags = rightFlags[flight];
						int[] flags = stair.alignments;
						flags[0] = leftSideFlags;
						flags[1] = rightSideFlags;
						float[] phases = stair.edgeInsets;
						phases[0] = leftPhase;
						phases[1] = rightPhase;
						float[] speeds = stair.baseSpeeds;
						speeds[0] = leftSpeed;
						speeds[1] = rightSpeed;
						float[] amplitudes = stair.widthScales;
						amplitudes[0] = leftAmplitude;
						amplitudes[1] = rightAmplitude;
						float[] offsets = stair.swayOffsets;
						offsets[0] = leftOffset;
						offsets[1] = rightOffset;
						stair.setPauseLengths(leftDelay, rightDelay);
						boolean[] enabled = stair.squeezeAtEdge;
						enabled[0] = leftEnabled;
						enabled[1] = rightEnabled;
						boolean[] inverted = stair.wrapAtEdge;
						inverted[0] = leftInverted;
						inverted[1] = rightInverted;
						stair.setPosition(0.0f, y, 0.0f);
						y += -0.3f;
						stair.index = stairBaseIndex + placed;
						stair.setState(0);
						levelObjects.add(stair);
						placed++;
					}
				}
				GameBase finish = new SwingSegment();
				finish.load("objects/stair-finish.object");
				finish.setPosition(0.0f, y, 0.0f);
				float bottomY = y + -0.3f;
				finish.index = stairBaseIndex + totalStairs;
				finish.setState(0);
				levelObjects.add(finish);
				buildBoxes(1.35f, bottomY, 5);
				buildBoxes(-1.35f, bottomY, 4);
				DrawUtils.random.setSeed(System.currentTimeMillis());
				// The next classic layout comes after classicInterval more countdown builds.
				GameContext.levelsUntilClassic = GameContext.classicInterval;
			}
		}
		else {
			buildStairsAdvanced();
		}
		return player;
	}

	/**
	 * Derives fogColor from horizonColor and adjusts it to contrast with accentColorA, with hues
	 * in units of 0 to 1. A bright horizon (value over 0.68) drops to 0.6. A dark one under 0.3
	 * takes the accent's value plus 0.3, capped at 0.59.
	 */
	private static void computeFogColor() {
		engine.ColorHsv horizonHsv = new engine.ColorHsv();
		engine.ColorHsv accentHsv = new engine.ColorHsv();
		Color accent = accentColorA;
		accentHsv.setRgb(accent.r, accent.g, accent.b);
		accentHsv.computeHsv();
		Color horizon = horizonColor;
		horizonHsv.setRgb(horizon.r, horizon.g, horizon.b);
		horizonHsv.computeHsv();
		float value = horizonHsv.value;
		float horizonHue = horizonHsv.hue;
		float accentHue = accentHsv.hue;
		float accentValue = accentHsv.value;
		if (value > 0.68f) {
			horizonHsv.value = 0.6f;
		}
		else if (value < 0.3f && (horizonHsv.value = accentValue + 0.3f) > 0.6f) {
			horizonHsv.value = 0.59f;
		}
		// Keep the fog hue at least 0.18 away from the accent hue
		float hueDifference = accentHue - horizonHue;
		// For example, a horizon hue of 0.5 with an accent hue of 0.6 gives a difference of 0.1,
		// so the fog hue moves to 0.32.
		if (hueDifference < 0.18f && hueDifference > 0.0f) {
			float shifted = horizonHue - 0.18f;
			horizonHsv.hue = shifted;
			if (shifted < 0.0f) {
				horizonHsv.hue = shifted + 1.0f;
			}
		}
		else if (hueDifference > -0.18f && hueDifference < 0.0f) {
			float shifted = horizonHue + 0.18f;
			horizonHsv.hue = shifted;
			if (shifted > 1.0f) {
				horizonHsv.hue = shifted - 1.0f;
			}
		}
		horizonHsv.computeRgb();
		// Green is capped at 0.8 after the conversion back to RGB.
		if (horizonHsv.green > 0.8f) {
			horizonHsv.green = 0.8f;
		}
		fogColor.set(horizonHsv.red, horizonHsv.green, horizonHsv.blue, 1.0f);
	}

	public static void setViewOffset(float offset) {
		viewLimit = 600.0f;
		viewOffset = offset;
	}

	/**
	 * Clears workerTarget first, so any worker woken now skips its share. It then interrupts each
	 * thread and waits up to 40 ms for it, clearing the reference whether or not the thread has
	 * ended. workerCount is left as it is.
	 */
	private static void stopWorkers() {
		workerTarget = null;
		if (workerThreads != null) {
			int i = 0;
			while (true) {
				Thread[] threads = workerThreads;
				if (i >= threads.length) {
					break;
				}
				Thread thread = threads[i];
				if (thread != null) {
					thread.interrupt();
					try {
						workerThreads[i].join(40L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					workerThreads[i] = null;
				}
				i++;
			}
			workerThreads = null;
		}
	}

	/**
	 * Runs one frame. Update and render are split between the main thread and the workers.
	 * submit, extras, popups and afterburn run on the main thread alone.
	 */
	public static void update(float delta, BoardRenderer renderer) {
		int currentState = state;
		// Until state reaches 4, objects advance with delta 0, and the popups and afterburn stay
		// unchanged.
		if (currentState < 4) {
			delta = 0.0f;
		}
		// The main thread handles every (workerCount + 1)-th object, workers take the rest
		int step = workerCount + 1;
		int size = objects.size();
		// When sendWakeup fails, the workers take no share this frame, so a step of 1 makes the
		// main thread handle every object. With 3 workers, the main thread takes 0, 4, 8 and
		// worker 0 takes 1, 5, 9.
		if (workerCount > 0) {
			workerDelta = delta;
			workerTarget = renderer;
			if (!workerSync.sendWakeup()) {
				step = 1;
			}
		}
		for (int i = 0; i < size; i += step) {
			objects.get(i).update(delta);
		}
		for (int i = 0; i < size; i += step) {
			// Render slot 0 belongs to the main thread, and the workers pass their slot numbers 1
			// to workerCount.
			objects.get(i).render(0, delta, GameContext.perspectiveCamera);
		}
		if (workerCount > 0) {
			// A nonzero result from waitDone sends the sync logs to GameContext.reportError.
			// workerCount then becomes 0 and the threads stop, so later frames run on one thread
			// until the next buildLevel starts new workers.
			int errorCode = workerSync.waitDone();
			if (errorCode != 0) {
				try {
					int threadCount = workerCount;
					// With one worker, two sync slots are logged; with more workers, the first
					// three slots are logged.
					if (threadCount == 1) {
						String[] keys = { "errorCode", "thread_count", "thread_alive", "thread_interrupted", "synch0",
								"synch1" };
						Object[] values = new Object[6];
						values[0] = errorCode;
						values[1] = workerCount;
						values[2] = workerThreads[0].isAlive();
						values[3] = workerThreads[0].isInterrupted();
						values[4] = ThreadSyncLogger.dumpLog(0);
						values[5] = ThreadSyncLogger.dumpLog(1);
						GameContext.reportError("deadlock", keys, values);
					}
					else if (threadCount > 1) {
						String[] keys = { "errorCode", "thread_count", "thread_alive", "thread_interrupted", "synch0",
								"synch1", "synch2" };
						Object[] values = new Object[7];
						values[0] = errorCode;
						values[1] = workerCount;
						values[2] = workerThreads[0].isAlive();
						values[3] = workerThreads[0].isInterrupted();
						values[4] = ThreadSyncLogger.dumpLog(0);
						values[5] = ThreadSyncLogger.dumpLog(1);
						values[6] = ThreadSyncLogger.dumpLog(2);
						GameContext.reportError("deadlock", keys, values);
					}
				} catch (Exception e) {
					// reporting is best effort
				}
				workerCount = 0;
				stopWorkers();
			}
			workerDelta = 0.0f;
			workerTarget = null;
		}
		// submit runs on the main thread only after the workers have joined, over every object
		// in list order.
		for (int i = 0; i < size; i++) {
			objects.get(i).submit(delta, renderer);
		}
		int extraSize = extraObjects.size();
		for (int i = 0; i < extraSize; i++) {
			ArrayList<GameBase> list = extraObjects;
			list.get(i).render(0, delta, GameContext.perspectiveCamera);
			list.get(i).submit(delta, renderer);
		}
		int popupCount = popups.size();
		// Popups drift by offsetX and offsetY per second and fade by scaleY per second, never
		// below 0. zoom counts down the remaining life, and a popup is removed once it drops below
		// 0, with i stepped back so the next popup is not skipped.
		for (int i = 0; i < popupCount; i++) {
			ArrayList<ScorePopup> list = popups;
			ScorePopup popup = list.get(i);
			float x = popup.originX;
			popup.originX = popup.offsetX * delta + x;
			float y = popup.originY;
			popup.originY = popup.offsetY * delta + y;
			if ((popup.alpha -= popup.scaleY * delta) < 0.0f) {
				popup.alpha = 0.0f;
			}
			if (((popup.zoom -= delta) < 0.0f ? 0 : 1) == 0) {
				list.remove(i);
				popupCount--;
				i--;
			}
		}
		// At a level of 0.6 while active, the level drains at 0.3 per second and reaches zero
		// after 2 seconds. That ends the afterburn and stops the fire sound when sound is on.
		if (!afterburnActive) {
			if ((afterburnLevel -= decayRate * delta) < 0.0f) {
				afterburnLevel = 0.0f;
			}
		}
		else if ((afterburnLevel -= fastDecayRate * delta) < 0.0f) {
			afterburnLevel = 0.0f;
			afterburnActive = false;
			if (GameState.soundOn) {
				Sound sound = GameAssets.fireSound;
				if (sound != null) {
					sound.stop();
				}
			}
		}
		// The swap comes last, after every object has used this frame's slots.
		if (swapWriteIndex == 0) {
			swapWriteIndex = 1;
			swapReadIndex = 0;
		}
		else {
			swapWriteIndex = 0;
			swapReadIndex = 1;
		}
	}

	/**
	 * Rerolls the palette, fog and ambient values for the current layout from a clock seed, then
	 * calls reset on every object and box. It keeps the same order as buildLevel: palette, then
	 * fog, then ambient.
	 */
	public static void regeneratePalette() {
		DrawUtils.random.setSeed(System.currentTimeMillis());
		generatePalette();
		computeFogColor();
		computeAmbient();
		fogStrength = 1.0f;
		Color color = bgTopColor;
		StairLevel.ambientTint.set(color.r, color.g, color.b);
		fogDensity = 2.25f;
		StairLevel.fogDistance = 81.0f;
		ArrayList<GameBase> list = objects;
		int size = list.size();
		int i = 0;
		for (int j = 0; j < size; j++) {
			list.get(j).reset();
		}
		ArrayList<GameBase> extras = extraObjects;
		int extraSize = extras.size();
		for (; i < extraSize; i++) {
			extras.get(i).reset();
		}
	}

	/**
	 * Body of each worker thread, which owns slot index + 1 in the sync object; slot 0 is the main
	 * thread. Each round waits for a wakeup, updates and then renders every (workerCount + 1)-th
	 * object starting at index + 1, and then reports done. Any nonzero result from waitWakeup or
	 * awaitDone ends the loop and the thread.
	 */
	public static final class UpdateWorker implements Runnable {
		int index;

		public UpdateWorker(final int index) {
			this.index = index;
		}

		@Override
		public final void run() {
			try {
				int wakeup;
				do {
					wakeup = StairLevel.workerSync.waitWakeup(this.index + 1);
					StairLevel.workerSync.log(this.index + 1, "*** start working ***");
					// A null workerTarget, as set by stopWorkers, makes the round skip its share
					// but still report.
					if (wakeup == 0 && StairLevel.workerTarget != null) {
						StairLevel.workerSync.log(this.index + 1, "[beforeUpdate]");
						final int start = this.index + 1;
						// step and size are read again each round, so they match the values update
						// uses for that frame.
						final int step = StairLevel.workerCount + 1;
						final int size = StairLevel.objects.size();
						for (int i = start; i < size; i += step) {
							StairLevel.objects.get(i).update(StairLevel.workerDelta);
						}
						StairLevel.workerSync.log(this.index + 1, "[Update]");
						for (int i = start; i < size; i += step) {
							StairLevel.objects.get(i).render(start, StairLevel.workerDelta, GameContext.perspectiveCamera);
						}
						StairLevel.workerSync.log(this.index + 1, "[afterUpdate]");
					}
				} while (wakeup == 0 && StairLevel.workerSync.awaitDone(this.index + 1) == 0);
			}
			catch (Exception ex) {
				// An exception ends the thread, after its full stack trace is written to this
				// slot's sync log.
				String str = ex.toString() + "\n";
				final StackTraceElement[] stackTrace = ex.getStackTrace();
				if (stackTrace != null) {
					for (int i = 0; i < stackTrace.length; ++i) {
						str = str + stackTrace[i] + "\n";
					}
				}
				ex.printStackTrace();
				StairLevel.workerSync.log(this.index + 1, "Extra Thread [" + this.index + "]: Got Exception: " + str);
			}
			StairLevel.workerSync.log(this.index + 1, "Extra Thread [" + this.index + "]: exit");
		}
	}
}

/*
 * Holds the player's progress, settings and statistics in static fields that the rest of the game
 * reads and changes directly, and moves them to and from one libGDX Preferences store. save writes
 * every persisted field under its own key. It turns the session-mean window, the thirteen mission
 * counts and each skin mission into comma-separated strings, and load parses those same formats
 * back field by field in the same order. load also compares the local calendar day with the stored
 * lastDay to advance the day counters, then loads the chosen language and reports the outcome to
 * GameContext. The needsSave and saveInProgress flags are shared with callers: save clears them
 * only after a successful flush, and load sets needsSave when a new day changed the counters.
 */
package com.vellelia.game10;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.WindowedMean;

import app.text.LocalizedStrings;

/**
 * The player's progress and settings. Everything is static. The counters start at the values
 * that GameContext.onCreateCameras' first-run seeding turns into the real defaults (for example
 * stage -3 + 3 = 0, daysCount -3 + 4 = 1, skinsOwned 21 - 20 = 1, so skin 0 is owned). load()
 * then overwrites them with what save() stored in the libGDX preferences of an earlier run.
 */
public final class GameState {

    /**
     * Both save and load open the store through prefs() under this name; load treats a store
     * without the "version" key as a first run, so a store under a different name starts from the
     * seeded defaults.
     */
    static final String PREFS_NAME = "game10.save";

    /**
     * Negative until onCreateCameras seeds the defaults (0); load() sets 1 once it has run.
     */
    public static int loadState = -1;
    /**
     * Cleared by save only after a successful flush; nothing in this class sets it to true.
     */
    public static boolean saveInProgress = false;
    /**
     * Set by a failed save and by load when a new day changed the day counters, and cleared by a
     * successful save; load itself never writes.
     */
    public static boolean needsSave = false;

    public static boolean soundOn = true;
    public static boolean noAds = false;
    /**
     * Language table index, 0 to 5 (see LocalizedStrings.loadLanguage).
     */
    public static int language = 0;
    public static int vibroMode = 1;
    public static int limit = 0;

    /**
     * Saved and restored as plain longs, outside the SecureNumbers wrappers.
     */
    public static long runCount = 0L;
    public static long actionCount = 0L;
    /**
     * load sets runsToday back to 0 on the first load of a new calendar day.
     */
    public static int runsToday = 0;
    /**
     * Neither save nor load touches sessionStartTime, so it starts at 0 on every launch.
     */
    public static long sessionStartTime = 0L;

    public static int likeAttempts = 0;
    public static int likeInterval = 10;
    public static boolean likeRated = false;
    public static boolean shareClicked = false;

    /**
     * Persisted as a float; GiftScreen.reset sets it to 60 and a finished gift adds 540, giving
     * 600.
     */
    public static float freeGiftTimer = 60.0F;
    public static int freeGiftId = 0;
    public static int fireBallCount = 0;
    public static int lastWinStreak = 0;
    public static int lastLostStreak = 0;

    public static final SecureNumbers.SecureInt stage = new SecureNumbers.SecureInt(-3);
    /**
     * load adds 1 to daysCount on the first load of each later calendar day, never more than 1
     * however many days have passed.
     */
    public static final SecureNumbers.SecureInt daysCount = new SecureNumbers.SecureInt(-3);
    /**
     * daysInRow grows by 1 when the load day directly follows lastDay and falls back to 1 after
     * any gap.
     */
    public static final SecureNumbers.SecureInt daysInRow = new SecureNumbers.SecureInt(-4);
    public static final SecureNumbers.SecureInt winStreak = new SecureNumbers.SecureInt(-11);
    public static final SecureNumbers.SecureInt lostStreak = new SecureNumbers.SecureInt(-11);
    public static final SecureNumbers.SecureInt winLostFactor = new SecureNumbers.SecureInt(-11);
    /**
     * Starts at the SecureInt default; playerModelPath and the "skinIndex" save key both read it.
     */
    public static final SecureNumbers.SecureInt skinIndex = new SecureNumbers.SecureInt();

    public static final SecureNumbers.SecureLong score = new SecureNumbers.SecureLong(-3L);
    public static final SecureNumbers.SecureLong bestScore = new SecureNumbers.SecureLong(-3L);
    public static final SecureNumbers.SecureLong bestScoreToday = new SecureNumbers.SecureLong(-3L);
    public static final SecureNumbers.SecureLong lastScore = new SecureNumbers.SecureLong(-3L);
    public static final SecureNumbers.SecureLong coins = new SecureNumbers.SecureLong(-3L);
    /**
     * Skin bit sets: bit i stands for skin i.
     */
    public static final SecureNumbers.SecureLong skinsOwned = new SecureNumbers.SecureLong();
    /**
     * A long holds 64 bits, so the 20 skins fit with room to spare.
     */
    public static final SecureNumbers.SecureLong skinsAdUnlocked = new SecureNumbers.SecureLong();
    public static final SecureNumbers.SecureLong skinsCoinUnlocked = new SecureNumbers.SecureLong();

    /**
     * Level difficulty, kept within -2.5 to 2.5 by its callers, and the step that moves it.
     */
    public static final SecureNumbers.SecureFloat diskDifficulty = new SecureNumbers.SecureFloat();
    public static final SecureNumbers.SecureFloat speedFactor = new SecureNumbers.SecureFloat(0.1f);

    /**
     * Wins (+1) and losses (-1) of the last five games.
     */
    public static final WindowedMean sessionMean = new WindowedMean(5);
    /**
     * These two windows are neither saved nor loaded, unlike sessionMean, so they start empty on
     * each launch.
     */
    public static final WindowedMean blocksPerSecStat = new WindowedMean(5);
    public static final WindowedMean levelsPerSecStat = new WindowedMean(5);

    /**
     * load sizes missions with skinCount when it is still null; skinMissions has one row per skin,
     * with row 0 null for the skin owned from the start.
     */
    public static final int skinCount = 20;
    /**
     * One unlock condition per skin.
     */
    public static SkinMission[] missions;
    /**
     * Each skin's mission as {kind, target}, given to it at the first-run seeding through
     * SkinMission.setMode. Kinds: 0 days played, 1 days in a row, 2 levels passed, 3 times played,
     * 4 points scored, 5 levels in a row without a fail. Skin 0 is owned from the start.
     */
    static final int[][] skinMissions = {
            null, {2, 5}, {0, 2}, {3, 10}, {5, 3}, {4, 1000}, {1, 2}, {2, 10}, {3, 25}, {0, 3},
            {4, 2500}, {5, 5}, {2, 20}, {1, 3}, {3, 50}, {0, 5}, {4, 5000}, {5, 10}, {2, 40}, {1, 7}
    };
    /**
     * Done (+1) and failed (-1) timed missions by rule id 0 to 12.
     */
    public static final int[] missionDoneFailCounts = new int[13];

    /**
     * The day (days since the epoch, local time) of the last load.
     */
    static long lastDay = -1L;

    private GameState() {
    }

    public static int getDaysCount() {
        return daysCount.get();
    }

    /**
     * Skins 1, 8 and 10 to 19 are group 1, the ones Ball colours from their own mesh colours;
     * all others are group 0.
     */
    public static int getSkinGroup(int skin) {
        // Any other index, including negatives and 20 and above, falls into group 0.
        return skin == 1 || skin == 8 || (skin >= 10 && skin <= 19) ? 1 : 0;
    }

    public static String getSkinPath(int skin) {
        // The file number is the index plus one, padded to three digits: skin 0 maps to
        // objects/player-001.object and skin 19 to objects/player-020.object.
        return String.format("objects/player-%03d.object", skin + 1);
    }

    public static String playerModelPath() {
        return getSkinPath(skinIndex.get());
    }

    private static Preferences prefs() {
        // Gdx.app has to be set up before save or load runs; each of them calls this once per use.
        return Gdx.app.getPreferences(PREFS_NAME);
    }

    /**
     * Writes everything to the preferences and flushes them. Any failure leaves needsSave set so
     * the next save tries again.
     */
    public static void save() {
        try {
            final Preferences p = prefs();
            // load only checks that this key exists, never its value, to tell an earlier save from
            // a first run.
            p.putInteger("version", 1);
            p.putBoolean("soundOn", soundOn);
            p.putBoolean("noAds", noAds);
            // The language index is stored under the key "uiMode", and load reads the same key;
            // renaming it on one side alone would lose the setting.
            p.putInteger("uiMode", language);
            p.putInteger("vibroMode", vibroMode);
            p.putInteger("limit", limit);
            p.putLong("runCount", runCount);
            p.putLong("actionCount", actionCount);
            p.putInteger("runsToday", runsToday);
            p.putInteger("likeAttempts", likeAttempts);
            p.putInteger("likeInterval", likeInterval);
            p.putBoolean("likeRated", likeRated);
            p.putBoolean("shareClicked", shareClicked);
            p.putFloat("freeGiftTimer", freeGiftTimer);
            p.putInteger("freeGiftId", freeGiftId);
            p.putInteger("fireBallCount", fireBallCount);
            p.putInteger("lastWinStreak", lastWinStreak);
            p.putInteger("lastLostStreak", lastLostStreak);
            p.putInteger("stage", stage.get());
            p.putInteger("daysCount", daysCount.get());
            p.putInteger("daysInRow", daysInRow.get());
            p.putInteger("winStreak", winStreak.get());
            p.putInteger("lostStreak", lostStreak.get());
            p.putInteger("winLostFactor", winLostFactor.get());
            p.putInteger("skinIndex", skinIndex.get());
            p.putLong("score", score.get());
            p.putLong("bestScore", bestScore.get());
            p.putLong("bestScoreToday", bestScoreToday.get());
            p.putLong("lastScore", lastScore.get());
            p.putLong("coins", coins.get());
            p.putLong("skinsOwned", skinsOwned.get());
            p.putLong("skinsAdUnlocked", skinsAdUnlocked.get());
            p.putLong("skinsCoinUnlocked", skinsCoinUnlocked.get());
            p.putFloat("diskDifficulty", diskDifficulty.get());
            p.putFloat("speedFactor", speedFactor.get());
            // An empty window joins to "", which load skips, leaving its window as it was.
            p.putString("sessionMean", join(sessionMean.getWindowValues()));
            p.putLong("lastDay", lastDay);
            final StringBuilder counts = new StringBuilder();
            for (int i = 0; i < missionDoneFailCounts.length; i++) {
                // The thirteen counts become one string such as "0,1,-1,...", with no comma before
                // the first.
                counts.append(i == 0 ? "" : ",").append(missionDoneFailCounts[i]);
            }
            p.putString("missionDoneFailCounts", counts.toString());
            // While missions is still null no mission keys are written, and mission entries from
            // an earlier save stay in the store unchanged.
            if (missions != null) {
                for (int i = 0; i < missions.length; i++) {
                    final SkinMission m = missions[i];
                    if (m == null) continue;
                    // Five fields in the fixed order mode, unlockedBy, progress, target, done;
                    // load reads them back by position, so both sides must change together.
                    p.putString("mission." + i, m.mode + "," + m.unlockedBy + "," + m.progress.get() + ","
                            + m.target.get() + "," + m.done.get());
                }
            }
            // Only the flush writes the puts to storage; the flags below are cleared only after it
            // returns.
            p.flush();
            saveInProgress = false;
            needsSave = false;
        } catch (Exception e) {
            // Any exception from the puts or the flush lands here, so the save can be tried again
            // later.
            needsSave = true;
            e.printStackTrace();
        }
    }

    /**
     * Reads what save() stored; a value missing from the preferences keeps its current one, so
     * a first run keeps the seeded defaults. A new calendar day counts up daysCount, and
     * daysInRow when it follows the last day directly, and starts a new best-of-day. The
     * restored language is loaded.
     */
    public static void load() {
        final Preferences p = prefs();
        // found decides both whether the saved values are read and the first-run flag passed to
        // reportLoad.
        final boolean found = p.contains("version");
        if (found) {
            soundOn = p.getBoolean("soundOn", soundOn);
            noAds = p.getBoolean("noAds", noAds);
            // A purchase saved by removeAds keeps the game ad-free.
            if (noAds) GameContext.adFreeState.set(1920);
            language = p.getInteger("uiMode", language);
            vibroMode = p.getInteger("vibroMode", vibroMode);
            limit = p.getInteger("limit", limit);
            runCount = p.getLong("runCount", runCount);
            actionCount = p.getLong("actionCount", actionCount);
            runsToday = p.getInteger("runsToday", runsToday);
            likeAttempts = p.getInteger("likeAttempts", likeAttempts);
            likeInterval = p.getInteger("likeInterval", likeInterval);
            likeRated = p.getBoolean("likeRated", likeRated);
            shareClicked = p.getBoolean("shareClicked", shareClicked);
            freeGiftTimer = p.getFloat("freeGiftTimer", freeGiftTimer);
            freeGiftId = p.getInteger("freeGiftId", freeGiftId);
            fireBallCount = p.getInteger("fireBallCount", fireBallCount);
            lastWinStreak = p.getInteger("lastWinStreak", lastWinStreak);
            lastLostStreak = p.getInteger("lastLostStreak", lastLostStreak);
            stage.set(p.getInteger("stage", stage.get()));
            daysCount.set(p.getInteger("daysCount", daysCount.get()));
            daysInRow.set(p.getInteger("daysInRow", daysInRow.get()));
            winStreak.set(p.getInteger("winStreak", winStreak.get()));
            lostStreak.set(p.getInteger("lostStreak", lostStreak.get()));
            winLostFactor.set(p.getInteger("winLostFactor", winLostFactor.get()));
            skinIndex.set(p.getInteger("skinIndex", skinIndex.get()));
            score.set(p.getLong("score", score.get()));
            bestScore.set(p.getLong("bestScore", bestScore.get()));
            bestScoreToday.set(p.getLong("bestScoreToday", bestScoreToday.get()));
            lastScore.set(p.getLong("lastScore", lastScore.get()));
            coins.set(p.getLong("coins", coins.get()));
            skinsOwned.set(p.getLong("skinsOwned", skinsOwned.get()));
            skinsAdUnlocked.set(p.getLong("skinsAdUnlocked", skinsAdUnlocked.get()));
            skinsCoinUnlocked.set(p.getLong("skinsCoinUnlocked", skinsCoinUnlocked.get()));
            diskDifficulty.set(p.getFloat("diskDifficulty", diskDifficulty.get()));
            speedFactor.set(p.getFloat("speedFactor", speedFactor.get()));
            // The window is cleared first so it holds exactly the saved values; WindowedMean(5)
            // keeps at most the five newest.
            final String mean = p.getString("sessionMean", "");
            if (mean.length() > 0) {
                sessionMean.clear();
                for (String v : mean.split(",")) {
                    sessionMean.addValue(Float.parseFloat(v));
                }
            }
            lastDay = p.getLong("lastDay", lastDay);
            final String counts = p.getString("missionDoneFailCounts", "");
            if (counts.length() > 0) {
                final String[] parts = counts.split(",");
                // A shorter list leaves the remaining counts as they are, and entries beyond the
                // thirteenth are ignored.
                for (int i = 0; i < parts.length && i < missionDoneFailCounts.length; i++) {
                    missionDoneFailCounts[i] = Integer.parseInt(parts[i]);
                }
            }
            // The array is created here if the seeding has not made it; only indices with a stored
            // entry get a SkinMission, so the others stay null.
            if (missions == null) {
                missions = new SkinMission[skinCount];
            }
            for (int i = 0; i < missions.length; i++) {
                final String m = p.getString("mission." + i, null);
                if (m == null) continue;
                // Each entry must hold the five fields save wrote, since they are parsed by
                // position.
                final String[] f = m.split(",");
                if (missions[i] == null) missions[i] = new SkinMission();
                missions[i].mode = Integer.parseInt(f[0]);
                missions[i].unlockedBy = Integer.parseInt(f[1]);
                missions[i].progress.set(Long.parseLong(f[2]));
                missions[i].target.set(Integer.parseInt(f[3]));
                missions[i].done.set(Integer.parseInt(f[4]));
            }
        }
        // Adds the zone offset for the current instant, daylight saving included, to UTC
        // milliseconds before dividing into whole days. Example: at 23:30 UTC with an offset of +2
        // hours the local time is 01:30, so today is one more than the UTC day.
        final long today = java.util.concurrent.TimeUnit.MILLISECONDS.toDays(
                System.currentTimeMillis() + java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()));
        // lastDay is -1 until a load has stored a day, so a first run counts no new day. If the
        // clock shows an earlier day nothing changes here, but lastDay still moves back to today
        // below.
        if (lastDay >= 0 && today > lastDay) {
            daysCount.increment();
            // Example: lastDay 100 and today 101 adds one to daysInRow, while today 103 sets it to
            // 1; both cases add one to daysCount.
            if (today == lastDay + 1) {
                daysInRow.increment();
            } else {
                daysInRow.set(1);
            }
            runsToday = 0;
            bestScoreToday.set(0L);
            // load does not save, so this marks the changed counters for the next save.
            needsSave = true;
            GameContext.reportDay(daysCount.get());
            GameContext.reportDayRow(daysInRow.get());
        }
        // Set on every load, found or not, so the next day comparison starts from this load.
        lastDay = today;
        loadState = 1;
        // The language was loaded from the seeded language before this; the saved one replaces it.
        LocalizedStrings.loadLanguage(language);
        // Passes the first-run flag and, as a size figure, the length of the whole stored map's
        // string form, or 0 when nothing was saved.
        GameContext.reportLoad(true, !found, false, found ? p.get().toString().length() : 0);
    }

    /**
     * Writes the values in array order with commas between them; an empty array gives "".
     */
    private static String join(float[] values) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            sb.append(i == 0 ? "" : ",").append(values[i]);
        }
        return sb.toString();
    }
}

/*
 * Keeps the player's saved state in the key-value Storage: level statuses, a lives counter that
 * refills over time, a cubies balance, sound and music flags, and one-time bonus flags. Counters
 * use Integer.MIN_VALUE as a sentinel that bypasses all counting. refresh wipes Storage and
 * re-seeds a fresh profile, keeping only the two mute settings. The LoadState presets and
 * createTest build on refresh, replaying level wins along the chain from the root to reach a given
 * game stage. Overall progress is computed by walking the level tree from the root through won
 * levels.
 */
package com.bravetor.cruscubi.files;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.files.teacher.ProgressStatus;
import com.bravetor.cruscubi.inapp.InAppType;
import com.bravetor.cruscubi.levels.Bucket;
import com.bravetor.cruscubi.levels.Level;
import com.bravetor.cruscubi.levels.LevelStatus;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntSet;

import java.util.Date;

public class UserData {

    private static final String USER_ID = "USER_ID";
    private static final String IS_FREE = "IS_FREE";
    /**
     * Used as a prefix: each level's status is stored under this key joined with the level ID.
     */
    private static final String LEVEL = "LEVEL";
    private static final String LIVE = "LIVES";
    private static final String DATE = "DATE";
    private static final String CUBIES = "CUBIES";
    private static final String SOUNDS = "SOUNDS";
    private static final String MUSIC = "MUSIC";
    /**
     * Used as a prefix joined with an InAppType name, giving one flag per in-app type.
     */
    private static final String BONUS = "BONUS";

    /**
     * In test mode a full test profile is built. Otherwise storage is seeded only when USER_ID is
     * missing or blank, because refresh clears everything and would erase existing progress. The
     * final getAvailableLives applies any lives refilled since the last run.
     */
    public static void initialize() {
        if (Q.isTest()) {
            createTest();
        } else {
            if (Storage.STORAGE.getString(USER_ID) == null || "".equals(Storage.STORAGE.getString(USER_ID).trim())) {
                UserData.refresh("TEST_USER_ID", false);
            }
            getAvailableLives();
        }
    }

    /**
     * A non-null loadState must exactly match a LoadState constant name, or valueOf throws
     * IllegalArgumentException; null falls back to BEGINNING_SIMPLE.
     */
    public static void initialize(String loadState) {
        if (loadState != null) {
            LoadState.valueOf(loadState).run();
        } else {
            LoadState.BEGINNING_SIMPLE.run();
        }
    }

    /**
     * Each preset resets storage, sets a Progress stage, then replays a number of wins along the
     * chain that Progress.nextLevel returns, and may add cubies or override the points needed to
     * win. The Progress stage is set before the wins because levelWon reads starsEnabled from it
     * when choosing the stored status.
     */
    public enum LoadState implements Runnable {

        BEGINNING_SIMPLE{
            public void run() {
                UserData.refresh("TEST_USER_ID", false);
                Jsons.overridePointsToWin(5);
                getAvailableLives();
            }
        },
        BEGINNING {
            @Override
            public void run() {
                UserData.refresh("TEST_USER_ID", false);
                getAvailableLives();
            }
        },
        FIRST_BRANCH_FINISHED {
            @Override
            public void run() {
                UserData.refresh("TEST_USER_ID", false);

                Level level = Jsons.root();
                Progress.progress(ProgressStatus.BUCKET_AVAILABLE);
                // The fixed count relies on the chain having at least this many levels, since
                // finishLevel reads level.ID from whatever the previous call returned.
                for (int i = 0; i < 3; i++) {
                    level = finishLevel(level);
                }
                Jsons.overridePointsToWin(5);
                getAvailableLives();
            }
        },
        CUBI_ADDED {
            @Override
            public void run() {
                UserData.refresh("TEST_USER_ID", false);

                Level level = Jsons.root();
                Progress.progress(ProgressStatus.TREE_AVAILABLE);
                for (int i = 0; i < 4; i++) {
                    level = finishLevel(level);
                }
                Jsons.overridePointsToWin(3);
                getAvailableLives();
            }
        },
        STARS_INTRODUCED {
            @Override
            public void run() {
                UserData.refresh("TEST_USER_ID", false);

                Level level = Jsons.root();
                Progress.progress(ProgressStatus.STARS_TUTORIAL);
                for (int i = 0; i < 9; i++) {
                    level = finishLevel(level);
                }
                addCubies(10);
                getAvailableLives();
            }
        },
        BEFORE_HEARTS {
            @Override
            public void run() {
                UserData.refresh("TEST_USER_ID", false);

                Level level = Jsons.root();
                Progress.progress(ProgressStatus.STARS_AVAILABLE);
                for (int i = 0; i < 13; i++) {
                    level = finishLevel(level);
                }
                addCubies(10);
                getAvailableLives();
            }
        },
        HEARTS_TUTORIAL {
            @Override
            public void run() {
                UserData.refresh("TEST_USER_ID", false);

                Level level = Jsons.root();
                Progress.progress(ProgressStatus.HEARTS_TUTORIAL);
                for (int i = 0; i < 14; i++) {
                    level = finishLevel(level);
                }
                addCubies(10);
                getAvailableLives();
            }
        },
        ALL_OPENED {
            @Override
            public void run() {
                UserData.refresh("TEST_USER_ID", false);

                Level level = Jsons.root();
                Progress.progress(ProgressStatus.PLAY);
                for (int i = 0; i < 55; i++) {
                    level = finishLevel(level);
                }
                addCubies(10);
                getAvailableLives();
            }
        },
        ALL_OPENED_HARD {
            @Override
            public void run() {
                UserData.refresh("TEST_USER_ID", false);

                Level level = Jsons.root();
                Progress.progress(ProgressStatus.PLAY);
                for (int i = 0; i < 55; i++) {
                    level = finishLevel(level);
                }
                addCubies(10);

                Jsons.overridePointsToWin(100);

                getAvailableLives();
            }
        },
        ALL_OPENED_EASY {
            @Override
            public void run() {
                UserData.refresh("TEST_USER_ID", false);

                Level level = Jsons.root();
                Progress.progress(ProgressStatus.PLAY);
                // This loop stops when nextLevel returns null, so 300 only acts as an upper bound.
                for (int i = 0; i < 300; i++) {
                    level = finishLevel(level);
                    if (level == null) {
                        break;
                    }
                }
                addCubies(10);
                Jsons.overridePointsToWin(5);
                getAvailableLives();
            }
        },
        END {
            @Override
            public void run() {
                UserData.refresh("TEST_USER_ID", false);

                Level level = Jsons.root();
                Progress.progress(ProgressStatus.PLAY);
                for (int i = 0; i < 300; i++) {
                    level = finishLevel(level);
                    if (level == null) {
                        // i counts the calls before the one that returned null, so if only the
                        // root exists this prints 0 after one level was finished.
                        System.out.println("Max levels: " + i);
                        break;
                    }
                }
                addCubies(10);
                getAvailableLives();
            }
        },
        ALL {
            @Override
            public void run() {
                UserData.refresh("TEST_USER_ID", false);

                Progress.progress(ProgressStatus.PLAY);
                Level currentLevel = Jsons.root();
                int levelNumber = 0;
                do {
                    Level nextLevel = finishLevel(currentLevel);
                    if (nextLevel == null) {
                        System.out.println("Max levels: " + levelNumber);
                        break;
                    } else {
                        // When the chain moves into another bucket, that bucket must be a direct
                        // child of the current one; otherwise the walk aborts and names both level
                        // IDs.
                        if (nextLevel.BUCKET_ID != currentLevel.BUCKET_ID && !currentLevel.BUCKET.children.contains(nextLevel.BUCKET)) {
                            throw new RuntimeException("Parent: " + currentLevel.ID + ", child: " + nextLevel.ID);
                        }
                    }
                    currentLevel = nextLevel;
                    levelNumber++;
                } while (levelNumber < 300);
                // After the walk, every level still CLOSED is opened. Levels that were already won
                // keep their status because the private setter only raises a status.
                for (Level l : Jsons.levels()) {
                    if (UserData.levelStatus(l.ID) == LevelStatus.CLOSED) {
                        UserData.levelStatus(l.ID, LevelStatus.OPEN);
                    }
                }
                addCubies(10);
                getAvailableLives();
            }
        },
        ALL_BY_STEP {
            @Override
            public void run() {
                UserData.refresh("TEST_USER_ID", false);
                Progress.progress(ProgressStatus.PLAY);
                Level currentLevel = Jsons.root();
                int levelNumber = 0;
                do {
                    Level nextLevel = finishLevel(currentLevel);
                    if (nextLevel == null) {
                        // The pre-increment counts the final level as well, so a root-only tree
                        // prints 1 here where ALL would print 0.
                        System.out.println("Max levels: " + ++levelNumber);
                        break;
                    } else {
                        if (nextLevel.BUCKET_ID != currentLevel.BUCKET_ID && !currentLevel.BUCKET.children.contains(nextLevel.BUCKET)) {
                            throw new RuntimeException("Parent: " + currentLevel.ID + ", child: " + nextLevel.ID);
                        }
                    }
                    currentLevel = nextLevel;
                    levelNumber++;
                } while (levelNumber < 300);
                for (Level l : Jsons.levels()) {
                    if (UserData.levelStatus(l.ID) == LevelStatus.CLOSED) {
                        UserData.levelStatus(l.ID, LevelStatus.OPEN);
                    }
                }
                UserData.addCubies(10);
                getAvailableLives();
            }
        };


    }

    /**
     * The mute flags are read before clear and written back after it, because clear wipes them
     * with everything else. DATE is also cleared, so the closing getAvailableLives stamps it with
     * the current time. Opening the root level gives the new profile a starting point.
     */
    public static void refresh(String userId, boolean isFree) {
        boolean mute = mute();
        boolean muteMusic = muteMusic();
        Storage.STORAGE.clear();
        Storage.STORAGE.putString(USER_ID, userId);
        Storage.STORAGE.putBoolean(IS_FREE, isFree);
        Storage.STORAGE.putInteger(LIVE, Q.MAX_LIVES);
        mute(mute);
        muteMusic(muteMusic);
        levelStatus(Jsons.root().ID, LevelStatus.OPEN);
        getAvailableLives();
    }

    /**
     * Unlike the LoadState presets, the wins here are replayed before the Progress stage is set to
     * PLAY. The stored statuses therefore depend on whatever stage starsEnabled reports during the
     * replay. The elapsed milliseconds are logged.
     */
    private static void createTest() {
        long startTime = System.currentTimeMillis();
        UserData.refresh("TEST_USER_ID", true);
        Level currentLevel = Jsons.root();
        for (int i = 0;  i < 55; i++) {
            Level nextLevel = finishLevel(currentLevel);
            currentLevel = nextLevel;
        }
        Progress.progress(ProgressStatus.PLAY);
        addCubies(10);
        Gdx.app.log("Time ALL", String.valueOf(System.currentTimeMillis() - startTime));
    }

    public static boolean wasBonus(InAppType type) {
        // A missing key reads as false. Only refresh's clear removes a flag once giveBonus has set
        // it.
        Boolean bonus = Storage.STORAGE.getBoolean(BONUS + type.name());
        return bonus != null && bonus;
    }

    public static void giveBonus(InAppType type) {
        Storage.STORAGE.putBoolean(BONUS + type.name(), true);
    }

    /**
     * The prize count is level.ID % 4, which toStatus maps to a status. For example, ID 6 gives 2,
     * which maps to TWO_PRISE, and ID 8 gives 0, which maps to WIN. The returned next level may be
     * null at the end of the chain.
     */
    private static Level finishLevel(Level level) {
        UserData.levelWon(level, level.ID % 4);
        Progress.finishLevel(level);

        Level nextLevel = Progress.nextLevel(level);
        return nextLevel;
    }

    /**
     * A missing value, or a negative one other than the sentinel, is reset to Q.MAX_LIVES rather
     * than 0 and then read back.
     */
    private static int getLivesCount() {
        Integer lives = Storage.STORAGE.getInteger(LIVE);
        if (lives == null || (lives != Integer.MIN_VALUE && lives < 0)) {
            Storage.STORAGE.putInteger(LIVE, Q.MAX_LIVES);
            lives = Storage.STORAGE.getInteger(LIVE);
        }
        return lives;
    }

    public static boolean isInfiniteLives() {
        return isInfiniteLives(getLivesCount());
    }

    /**
     * The sentinel returns 1 without touching DATE. Lives are added one per whole TIME_FOR_LIVE
     * elapsed since DATE, and DATE moves forward by whole intervals so partial time carries over.
     * For example, with 2 lives and DATE 2.5 intervals ago, the loop runs twice, leaving 4 lives
     * and DATE half an interval ago. Storage is written only when the count changed.
     */
    public static int getAvailableLives() {
        int oldLives = getLivesCount();
        if (isInfiniteLives(oldLives)) {
            return 1;
        }
        Long livesDate = Storage.STORAGE.getLong(DATE);
        if (livesDate == null) {
            livesDate = new Date().getTime();
            Storage.STORAGE.putLong(DATE, livesDate);
        }
        long currentDate = new Date().getTime();

        // One life is restored every 30 minutes, up to 5
        int lives = oldLives;
        while (lives < Q.MAX_LIVES && livesDate + Q.TIME_FOR_LIVE <= currentDate) {
            livesDate += Q.TIME_FOR_LIVE;
            lives++;
        }
        if (lives != oldLives) {
            Storage.STORAGE.putInteger(LIVE, lives);
            // Once full, DATE becomes now, so time spent at full lives does not build up toward
            // the next refill.
            Storage.STORAGE.putLong(DATE, lives < Q.MAX_LIVES ? livesDate : currentDate);
        }
        return lives;
    }

    public static boolean hasLives() {
        return getAvailableLives() > 0;
    }

    /**
     * A sentinel argument makes lives unlimited, and once unlimited, further calls change nothing.
     * The total is floored at 0 but is not capped at Q.MAX_LIVES.
     */
    public static void addLives(int lives) {
        if (isInfiniteLives(lives)) {
            Storage.STORAGE.putInteger(LIVE, Integer.MIN_VALUE);
        } else {
            int oldLives = getLivesCount();
            if (isInfiniteLives(oldLives)) {
                return;
            }
            int newLives = oldLives + lives;
            newLives = newLives < 0 ? 0 : newLives;
            // Losing a life from full restarts the refill clock. Otherwise a DATE left over from
            // when lives filled up would make the lost life refill at once on the next
            // getAvailableLives.
            if (oldLives >= Q.MAX_LIVES && lives < 0) {
                Storage.STORAGE.putLong(DATE, new Date().getTime());
            }
            Storage.STORAGE.putInteger(LIVE, newLives);
        }
    }

    /**
     * getAvailableLives runs first, so DATE exists and has already been advanced. The time since
     * DATE is clamped to the range 0 to TIME_FOR_LIVE, so the result is never negative. For
     * example, if DATE is a third of an interval ago, two thirds of an interval remain.
     */
    public static long timeBeforeNextLive() {
        return isInfiniteLives() || getAvailableLives() >= Q.MAX_LIVES
            ? 0
            : Q.TIME_FOR_LIVE - Math.max(0, Math.min(Q.TIME_FOR_LIVE, new Date().getTime() - Storage.STORAGE.getLong(DATE)));
    }

    /**
     * The full refill time is DATE plus one interval per missing life. For example, with two lives
     * missing and DATE a quarter interval ago, 1.75 intervals remain.
     */
    public static long timeBeforeAllLives() {
        if (isInfiniteLives()) {
            return 0;
        }
        int lives = getAvailableLives();
        if (lives >= Q.MAX_LIVES) {
            return 0;
        }
        long livesDate = Storage.STORAGE.getLong(DATE);
        long currentDate = new Date().getTime();
        long allDate = livesDate + (Q.MAX_LIVES - lives) * Q.TIME_FOR_LIVE;
        return currentDate < allDate ? allDate - currentDate : 0;
    }

    /**
     * A missing balance is seeded as 0, and a negative one other than the sentinel is reset to 0.
     */
    private static int getCubiesCount() {
        Integer cubies = Storage.STORAGE.getInteger(CUBIES);
        if (cubies == null) {
            Storage.STORAGE.putInteger(CUBIES, 0);
            return 0;
        }
        if (cubies != Integer.MIN_VALUE && cubies < 0) {
            Storage.STORAGE.putInteger(CUBIES, 0);
            return 0;
        }
        return cubies;
    }

    public static boolean isInfiniteCubies() {
        return isInfiniteCubies(getCubiesCount());
    }

    /**
     * The sentinel is reported as 1, so callers that test for a positive balance still pass, but
     * the result is not a real count.
     */
    public static int getAvailableCubies() {
        int cubies = getCubiesCount();
        return isInfiniteCubies(cubies) ? 1 : cubies;
    }

    public static boolean hasCubi() {
        int cubies = getCubiesCount();
        return isInfiniteCubies(cubies) || cubies > 0;
    }

    /**
     * If either side is the sentinel, the balance becomes unlimited for good. Otherwise the sum is
     * floored at 0; for example, 3 plus -5 stores 0.
     */
    public static void addCubies(int cubies) {
        int oldCubies = getCubiesCount();
        if (isInfiniteCubies(cubies) || isInfiniteCubies(oldCubies)) {
            Storage.STORAGE.putInteger(CUBIES, Integer.MIN_VALUE);
        } else {
            int newCubies = oldCubies + cubies;
            newCubies = newCubies < 0 ? 0 : newCubies;
            Storage.STORAGE.putInteger(CUBIES, newCubies);
        }
    }

    /**
     * Every child is opened after the win. Because the setter only raises statuses, a weaker
     * replay never lowers a saved result and never closes or downgrades a child.
     */
    public static void levelWon(Level level, int prises) {
        LevelStatus status = toStatus(prises);
        // With stars disabled, every win is stored as three prizes whatever prises is.
        if (!Progress.progress().starsEnabled()) {
            status = LevelStatus.THREE_PRISE;
        }
        levelStatus(level.ID, status);
        for (Level l : level.CHILDREN) {
            levelStatus(l.ID, LevelStatus.OPEN);
        }
    }

    public static void mute(boolean mute) {
        // The stored flag is inverted: SOUNDS holds whether sound is on, so a missing key reads as
        // not muted.
        Storage.STORAGE.putBoolean(SOUNDS, !mute);
    }

    public static boolean mute() {
        Boolean b = Storage.STORAGE.getBoolean(SOUNDS);
        return b != null && !b;
    }

    public static void muteMusic(boolean muteMusic) {
        Storage.STORAGE.putBoolean(MUSIC, !muteMusic);
    }

    public static boolean muteMusic() {
        Boolean b = Storage.STORAGE.getBoolean(MUSIC);
        return b != null && !b;
    }

    /**
     * The new status is written under its enum name only when biggerThan reports it above the
     * saved one; a missing entry counts as CLOSED.
     */
    private static void levelStatus(int levelId, LevelStatus status) {
        LevelStatus savedStatus = levelStatus(levelId);
        if (status.biggerThan(savedStatus)) {
            Storage.STORAGE.putString(LEVEL + levelId, status.name());
        }
    }


    public static LevelStatus levelStatus(Level level) {
        return levelStatus(level.ID);
    }

    public static LevelStatus levelStatus(int levelId) {
        return loggedLevelStatus(levelId);
    }

    private static LevelStatus loggedLevelStatus(int levelId) {
        // A missing or empty entry means CLOSED. Any other stored text must be a LevelStatus name,
        // or valueOf throws.
        String lvl = Storage.STORAGE.getString(LEVEL + levelId);
        if (lvl == null || "".equals(lvl)) {
            return LevelStatus.CLOSED;
        }
        return LevelStatus.valueOf(lvl);
    }

    public static boolean isOpen(Level level) {
        return !levelStatus(level.ID).isClosed();
    }

    /**
     * A bucket counts as open exactly when its root level is not closed.
     */
    public static boolean isOpen(Bucket bucket) {
        return !levelStatus(bucket.root.ID).isClosed();
    }

    public static float getProgressInPercents(Level level) {
        return toPercents(levelStatus(level));
    }

    /**
     * Each level can score at most 100, so dividing by 100 times the level count gives a fraction
     * from 0 to 1, not a value from 0 to 100. For example, with 4 levels, one scoring 100 and one
     * scoring 73, the result is 173/400 = 0.4325. Levels not reached by the walk add nothing to
     * the top but still count in the divisor.
     */
    public static float getProgressInPercents() {
        return getProgressInPercents(Jsons.root(), new IntSet()) / (100.0F * Jsons.levelsSize());
    }

    /**
     * This is a depth-first walk. The visited set stops a level reachable from several parents
     * from being counted twice. Children are followed only from levels whose status is neither
     * CLOSED nor OPEN.
     */
    private static float getProgressInPercents(Level level, IntSet visited) {
        if (visited.contains(level.ID)) {
            return 0;
        }
        visited.add(level.ID);
        LevelStatus status = levelStatus(level.ID);
        float progress = toPercents(status);
        if (status != LevelStatus.CLOSED && status != LevelStatus.OPEN) {
            for (Level l : level.CHILDREN) {
                progress += getProgressInPercents(l, visited);
            }
        }
        return progress;
    }

    /**
     * Returns the total prize count across levels reached by the same walk; a plain WIN adds 0.
     */
    public static int getProgress() {
        return calculateProgress(Jsons.root(), new IntSet());
    }

    private static int calculateProgress(Level level, IntSet visited) {
        if (visited.contains(level.ID)) {
            return 0;
        }
        visited.add(level.ID);
        LevelStatus status = levelStatus(level.ID);
        int progress = toPrises(status);
        if (status != LevelStatus.CLOSED && status != LevelStatus.OPEN) {
            for (Level l : level.CHILDREN) {
                progress += calculateProgress(l, visited);
            }
        }
        return progress;
    }

    /**
     * Any count outside 1 to 3, including 0, yields a plain WIN.
     */
    private static LevelStatus toStatus(int prises) {
        switch (prises) {
            case 1 : return LevelStatus.ONE_PRISE;
            case 2 : return LevelStatus.TWO_PRISE;
            case 3 : return LevelStatus.THREE_PRISE;
        }
        return LevelStatus.WIN;
    }

    private static int toPrises(LevelStatus status) {
        switch (status) {
            case ONE_PRISE : return 1;
            case TWO_PRISE : return 2;
            case THREE_PRISE : return 3;
            default: return 0;
        }
    }

    /**
     * If isWin holds for the prize statuses, three prizes score 100, two score 90, one scores 73,
     * and a plain WIN scores 50.
     */
    private static float toPercents(LevelStatus status) {
        float p = 0;
        if (status.isWin()) {
            p+= 50;
        }
        if (status == LevelStatus.THREE_PRISE) {
            p+= 50;
        } else if (status == LevelStatus.TWO_PRISE) {
            p+= 40;
        } else if (status == LevelStatus.ONE_PRISE) {
            p+= 23;
        }
        return p;
    }

    // Integer.MIN_VALUE marks an unlimited supply
    private static boolean isInfiniteCubies(int cubies) {
        return Integer.MIN_VALUE == cubies;
    }
    private static boolean isInfiniteLives(int lives) {
        return Integer.MIN_VALUE == lives;
    }
}

/*
 * Stores the player's teaching progress, level position and rating bookkeeping in the shared
 * Storage under fixed string keys. The progress status only ever moves forward. When a level is
 * finished, the next level and its bucket are stored; among the level's children, ones found in
 * the LONGEST_PATH sequence of level IDs are preferred. Several tutorial milestones are fixed
 * positions in that sequence. The win streak is recorded only once hearts are enabled, and before
 * that point the rating status is reported as DISABLED.
 */
package com.bravetor.cruscubi.files.teacher;

import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.Storage;
import com.bravetor.cruscubi.levels.Bucket;
import com.bravetor.cruscubi.levels.Level;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Progress {
    public static final String RATING_TIMESTAMP = "RATING_TIMESTAMP";
    public static final String RATING = "RATING";
    public static final String WINS_STREAK = "WINS_STREAK";
    public static final String THANK_YOU = "THANK_YOU";
    private static final String ROSE_PRISE = "ROSE_PRISE";
    private static final String INITIAL_CUBIES = "INITIAL_CUBIES";
    private static final String NEXT_LEVEL = "NEXT_LEVEL";
    private static final String NEXT_BUCKET = "NEXT_BUCKET";
    private static final String BUCKET_TUTORIAL = "BUCKET_TUTORIAL";
    private static final String TEACHER_PROGRESS = "TEACHER_PROGRESS";
    private static final Storage STORAGE = Storage.STORAGE;
    public static final int FINAL_LEVEL_ID = 111;
    public static final int ROSE_LEVEL_ID = 184;

    /**
     * Only advances: a status whose ordinal is not above the stored one is ignored, so passing an
     * earlier stage never rolls progress back. Null is a no-op.
     */
    public static void progress(ProgressStatus status) {
        if (status == null) {
            return;
        }
        ProgressStatus currentProgress = progress();
        if (status.ordinal() > currentProgress.ordinal()) {
            STORAGE.putString(TEACHER_PROGRESS, status.name());
        }
    }

    /**
     * A missing or empty value means TUTORIAL. Any other value is parsed with valueOf, so a stored
     * name that is not a ProgressStatus constant throws IllegalArgumentException.
     */
    public static ProgressStatus progress() {
        String string = STORAGE.getString(TEACHER_PROGRESS);
        if (string == null || "".equals(string)) {
            return ProgressStatus.TUTORIAL;
        }
        return ProgressStatus.valueOf(string);
    }

    /**
     * Leaf levels and null leave both stored values untouched. The level ID and its bucket ID are
     * written together so that nextLevel and nextBucket stay in step.
     */
    public static void finishLevel(Level currentLevel) {
        if (currentLevel == null || currentLevel.CHILDREN.isEmpty()) {
            return;
        }
        Level next = nextLevel(currentLevel);
        if (next == null) {
            return;
        }
        STORAGE.putInteger(NEXT_LEVEL, next.ID);
        STORAGE.putInteger(NEXT_BUCKET, next.BUCKET.ID);
    }

    /**
     * Falls back to the root level from Jsons until finishLevel has stored a level.
     */
    public static int nextLevel() {
        if (STORAGE.getInteger(NEXT_LEVEL) == null) {
            return Jsons.root().ID;
        }
        return STORAGE.getInteger(NEXT_LEVEL);
    }

    /**
     * While progress is still TUTORIAL, the root's bucket is returned even if finishLevel already
     * stored another bucket.
     */
    public static int nextBucket() {
        if (progress() == ProgressStatus.TUTORIAL) {
            return Jsons.root().BUCKET.ID;
        }
        if (STORAGE.getInteger(NEXT_BUCKET) == null) {
            return Jsons.root().BUCKET.ID;
        }
        return STORAGE.getInteger(NEXT_BUCKET);
    }

    /**
     * This flag and the ones that follow share a pattern: the setter writes true, and the getter
     * treats a missing value as false, so each flag can only be switched on.
     */
    public static void initialCubiesAdded() {
        STORAGE.putBoolean(INITIAL_CUBIES, true);
    }

    public static boolean wasInitialCubies() {
        Boolean aBoolean = STORAGE.getBoolean(INITIAL_CUBIES);
        return aBoolean != null && aBoolean;
    }

    public static void rosePriseGiven() {
        STORAGE.putBoolean(ROSE_PRISE, true);
    }

    public static boolean wasRosePrise() {
        Boolean aBoolean = STORAGE.getBoolean(ROSE_PRISE);
        return aBoolean != null && aBoolean;
    }

    public static void thankYouShowed() {
        STORAGE.putBoolean(THANK_YOU, true);
    }

    public static boolean wasThankYou() {
        Boolean aBoolean = STORAGE.getBoolean(THANK_YOU);
        return aBoolean != null && aBoolean;
    }

    /**
     * Milestone levels are fixed indices into LONGEST_PATH; this one shares index 3 with
     * treeTutorialLevel.
     */
    public static int lastWithoutCubiesLevel() {
        return LONGEST_PATH[3];
    }

    public static int lastWithoutStarsLevel() {
        return LONGEST_PATH[8];
    }

    /**
     * Starts from the children of the level at LONGEST_PATH[8]. For each child's bucket, it
     * collects the levels that have no child inside that same bucket, which are the bucket's exit
     * levels. Children that share a bucket add the same levels again, and the Set drops the
     * duplicates.
     */
    public static Set<Level> lastWithoutHeartsLevel() {
        List<Level> children = Jsons.level(lastWithoutStarsLevel()).CHILDREN;
        Set<Level> levelSet = new HashSet<Level>();
        for (Level child : children) {
            Bucket bucket = child.BUCKET;
            // collect the levels of the bucket that have no children inside the same bucket
            for (Level bucketLevel : bucket.levels) {
                boolean add = true;
                for (Level levelChild : bucketLevel.CHILDREN) {
                    // The buckets are compared by reference, so this relies on every level of a
                    // bucket pointing to the same Bucket instance.
                    if (levelChild.BUCKET == bucket) {
                        add = false;
                    }
                }
                if (add) {
                    levelSet.add(bucketLevel);
                }
            }
        }
        return levelSet;
    }

    public static int swipeTutorialLevel() {
        return Jsons.root().ID;
    }

    public static int bucketTutorialLevel() {
        return LONGEST_PATH[0];
    }

    public static int treeTutorialLevel() {
        return LONGEST_PATH[3];
    }

    public static boolean wasBucketTutorial() {
        Boolean aBoolean = STORAGE.getBoolean(BUCKET_TUTORIAL);
        return aBoolean != null && aBoolean;
    }

    public static void bucketTutorialFinished() {
        STORAGE.putBoolean(BUCKET_TUTORIAL, true);
    }

    /**
     * Returns the first child that is on the teaching line, or else the first child, or null for a
     * leaf. Unlike finishLevel, it has no null check, so a null currentLevel throws
     * NullPointerException.
     */
    public static Level nextLevel(Level currentLevel) {
        if (currentLevel.CHILDREN.isEmpty()) {
            return null;
        }
        for (Level child : currentLevel.CHILDREN) {
            if (isInTeachingLine(child.ID)) {
                return child;
            }
        }
        return currentLevel.CHILDREN.get(0);
    }


    /**
     * The order matters: the milestone methods read fixed indices, so reordering or inserting
     * entries moves those tutorial levels.
     */
    private static final int[] LONGEST_PATH = {103, 120, 140, 166, 134, 104, 91, 70, 60, 135, 174, 175, 202, 203, 105, 121, 122, 123, 51, 41, 71, 42, 72, 61, 43, 11, 8, 0, 1, 12, 31, 73, 92, 106, 112, 52, 53, 32, 25, 13, 2, 79, 80, 62, 44, 26, 136, 141, 156, 185, 205, 113, 107, 114, 142, 206, 222, 232, 237, 244, 197, 219, 238, 214, 207, 186, 178, 169, 137, 239, 223, 208, 157, 115, 82, 46, 27, 16, 15, 45, 74, 54, 93, 81, 9, 14, 37, 33, 63, 75, 38, 28, 17, 170, 209, 224, 233, 94, 64, 34, 143, 179, 215, 245, 225, 246, 234, 240, 235, 3, 18, 4, 10, 19, 76, 65, 47, 48, 171, 180, 198, 199, 125, 126, 116, 127, 144, 145, 158, 172, 200, 181, 108, 117, 83, 77, 55, 66, 84, 85, 129, 128, 160, 159, 161, 146, 162, 130, 118, 109, 86, 87, 88, 89, 119, 131, 164, 163, 165, 187, 210, 226, 241, 250, 247, 227, 216, 220, 95, 67, 49, 29, 5, 6, 7, 20, 35, 30, 96, 97, 132, 133, 148, 147, 149, 173, 188, 150, 182, 151, 229, 228, 217, 211, 183, 230, 231, 212, 201, 189, 154, 191, 153, 190, 152, 90, 59, 102, 69, 101, 23, 24, 39, 40, 58, 22, 21, 36, 50, 57, 98, 68, 56, 99, 78, 100, 138, 110, 139, 111};
    /**
     * This is a sorted copy used only for membership tests, so LONGEST_PATH itself keeps its
     * order. The static block below sorts it during class initialisation, before any method can
     * call isInTeachingLine.
     */
    private static final int[] LONGEST_PATH_SORTED = Arrays.copyOf(LONGEST_PATH, LONGEST_PATH.length);

    static {
        Arrays.sort(LONGEST_PATH_SORTED);
    }

    /**
     * binarySearch returns a non-negative index only when the ID is present, and the result is
     * valid only because the array was sorted.
     */
    private static boolean isInTeachingLine(int id) {
        return Arrays.binarySearch(LONGEST_PATH_SORTED, id) >= 0;
    }

    /**
     * Overwrites any earlier status and stamps it with the current time.
     */
    public static void setRatingStatus(RatingStatus status) {
        STORAGE.putLong(RATING_TIMESTAMP, System.currentTimeMillis());
        STORAGE.putString(RATING, status.name());
    }

    /**
     * When rating is disabled, this returns DISABLED with the current time and writes nothing. If
     * either key is missing, it first stores NOT_SHOWED with the current time and re-reads both
     * keys, so the first call fixes the timestamp that later calls return.
     */
    public static RatingState getRatingStatus() {
        if (ratingDisabled()) {
            return new RatingState(RatingStatus.DISABLED, System.currentTimeMillis());
        }

        String ratingString = STORAGE.getString(RATING);
        Long timestamp = STORAGE.getLong(RATING_TIMESTAMP);
        if (ratingString == null || timestamp == null) {
            setRatingStatus(RatingStatus.NOT_SHOWED);
            ratingString = STORAGE.getString(RATING);
            timestamp = STORAGE.getLong(RATING_TIMESTAMP);
        }
        return new RatingState(RatingStatus.valueOf(ratingString), timestamp);
    }

    /**
     * A win adds one and a loss resets the streak to zero; for example, a stored 2 becomes 3 after
     * a win and 0 after a loss. Nothing is recorded before hearts are enabled.
     */
    public static void recordGameResult(boolean win) {
        if (ratingDisabled()) {
            return;
        }
        Integer streak = STORAGE.getInteger(WINS_STREAK);
        streak = streak == null ? 0 : streak;
        Integer newStreak = win ? streak + 1 : 0;
        STORAGE.putInteger(WINS_STREAK, newStreak);
    }

    public static int winsStreakLength() {
        Integer streak = STORAGE.getInteger(WINS_STREAK);
        if (streak == null) {
            return 0;
        }
        return streak;
    }

    /**
     * Rating stays disabled until progress reaches HEARTS_TUTORIAL.
     */
    public static boolean ratingDisabled() {
        return !progress().heartsEnabled();
    }

    public enum RatingStatus {
        NOT_SHOWED,
        RATED,
        SKIPPED,
        REJECTED,
        DISABLED
    }

    public static class RatingState {
        public final RatingStatus status;
        public final long timestamp;

        public RatingState(RatingStatus status, long timestamp) {
            this.status = status;
            this.timestamp = timestamp;
        }
    }
}

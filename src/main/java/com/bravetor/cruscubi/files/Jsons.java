/*
 * Loads level and bucket definitions from two bundled JSON files into static ID-keyed maps, then
 * links them into a graph. Each level gets its child levels and its bucket, and each bucket gets
 * its levels, child buckets and root level. initialize must run before any lookup, and calling it
 * again clears and rebuilds both maps from freshly parsed objects. Duplicate IDs and unknown
 * child, level or bucket IDs throw RuntimeException during loading. Lookups return null for IDs
 * not in the data.
 */
package com.bravetor.cruscubi.files;

import com.bravetor.cruscubi.levels.Bucket;
import com.bravetor.cruscubi.levels.Level;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Jsons {

    private static final Map<Integer, Level> LEVELS = new HashMap<>();
    private static final Map<Integer, Bucket> BUCKETS = new HashMap<>();

    public static void initialize() {

        long time = System.currentTimeMillis();

        LEVELS.clear();
        BUCKETS.clear();

        Json json = new Json();

        // The logged times here and below are cumulative since the start of initialize, not per
        // step.
        Gdx.app.log("TimeJSONSCreate", String.valueOf(System.currentTimeMillis() - time));


        // No element type is passed, so the loop relies on the parsed elements already being Level
        // objects.
        ArrayList<Level> levels = json.fromJson(ArrayList.class, Gdx.files.internal("levels/levels.json"));
        for (Level level : levels) {
            // Map.put returns the previous value for the ID, so a non-null result means a second
            // entry with the same ID.
            if (LEVELS.put(level.ID, level) != null) {
                throw new RuntimeException("Duplicate level ID: " + level.ID);
            }
        }

        Gdx.app.log("TimeJSONSLevels", String.valueOf(System.currentTimeMillis() - time));

        ArrayList<Bucket> buckets = json.fromJson(ArrayList.class, Gdx.files.internal("buckets/buckets.json"));
        for (Bucket bucket : buckets) {
            if (BUCKETS.put(bucket.ID, bucket) != null) {
                throw new RuntimeException("Duplicate bucket ID: " + bucket.ID);
            }
        }

        Gdx.app.log("TimeJSONSBuckets", String.valueOf(System.currentTimeMillis() - time));

        // Linking runs only after both maps are full, so a level may name a child or bucket
        // defined later in the file.
        for (Level level : levels) {

            for (int childId : level.CHILD_ID) {

                Level child = LEVELS.get(childId);

                if (child == null) {
                    throw new RuntimeException("Invalid level child id: " + childId + ", level: " + level.ID);
                }

                level.CHILDREN.add(child);
            }

            Bucket bucket = BUCKETS.get(level.BUCKET_ID);

            if (bucket == null) {
                throw new RuntimeException("Invalid level bucket id: " + level.BUCKET_ID + ", level: " + level.ID);
            }

            level.BUCKET = bucket;
        }

        for (Bucket bucket : buckets) {

            for (int levelID : bucket.levelsIDs) {

                Level level = LEVELS.get(levelID);

                if (level == null) {
                    throw new RuntimeException("Invalid level child id: " + levelID + ", bucket: " + bucket.ID);
                }

                bucket.levels.add(level);
            }

            for (int childrenID : bucket.childrenIDs) {

                Bucket child = BUCKETS.get(childrenID);

                if (child == null) {
                    throw new RuntimeException("Invalid bucket child id: " + childrenID + ", bucket: " + bucket.ID);
                }

                bucket.children.add(child);
            }

            // Unlike the other links, an unknown rootID is not rejected and leaves root null.
            bucket.root = LEVELS.get(bucket.rootID);

        }

        Gdx.app.log("TimeJSONS", String.valueOf(System.currentTimeMillis() - time));

    }

    /**
     * Overwrites the loaded value on every level; a later initialize restores the values from the
     * file.
     */
    public static void overridePointsToWin(int pointsToWin) {
        for (Level level : levels()) {
            level.POINTS_TO_WIN = pointsToWin;
        }
    }

    public static Level level(int id) {
        return LEVELS.get(id);
    }

    public static Level root() {
        // Returns the level stored under ID 103, or null if the data has none.
        return LEVELS.get(103);
    }

    public static Bucket bucket(int id) {
        return BUCKETS.get(id);
    }

    public static int levelsSize() {
        return LEVELS.size();
    }

    /**
     * A live view of the map, so it reflects later reloads and must not be iterated while
     * initialize runs.
     */
    public static Collection<Level> levels() {
        return LEVELS.values();
    }

    public static Collection<Bucket> buckets() {
        return BUCKETS.values();
    }

}

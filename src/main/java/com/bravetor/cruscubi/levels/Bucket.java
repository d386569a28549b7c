/*
 * Serializable grouping of levels with field coordinates, a root level and child buckets.
 * levelsIDs and childrenIDs sit beside the levels and children lists, which start empty. rotation
 * starts as VERTICAL.
 */
package com.bravetor.cruscubi.levels;

import java.io.Serializable;
import java.util.ArrayList;

public class Bucket implements Serializable{
    public int fieldX;
    public int fieldY;
    public int ID;
    public int rootID;
    public Level root;
    public int[] levelsIDs;
    public ArrayList<Level> levels = new ArrayList<Level>();
    public Rotation rotation = Rotation.VERTICAL;
    public int[] childrenIDs;
    public ArrayList<Bucket> children = new ArrayList<Bucket>();
    public enum Rotation {
        HORIZONTAL,
        VERTICAL,
        REVERSE,
        REVERSE_VERTICAL
    };

    public Bucket () {
    }

    public Bucket( int ID ) {
        this.ID = ID;
    }
}

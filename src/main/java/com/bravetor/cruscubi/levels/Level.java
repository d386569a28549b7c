/*
 * Serializable data for one level: prises, the oneStar, twoStar and threeStar grids, COLORS, the
 * SQUARES grid, POINTS_TO_WIN, child levels and the owning bucket. Child and bucket links exist
 * both as objects and as IDs (CHILD_ID, BUCKET_ID). CHILDREN starts empty, and BG_COLOR and
 * BUCKET_ID start at 0.
 */
package com.bravetor.cruscubi.levels;

import java.io.Serializable;
import java.util.ArrayList;

public class Level implements Serializable{

    /**
     * A grid of 15 rows by 10 columns; because it is static, every Level instance shares it.
     */
    public static final int[][] TEACHER = new int[][]{
            {-1,-1,-1, 0, 0, 0, 0,-1,-1,-1},
            {-1,-1, 0, 0, 0, 0, 0, 0,-1,-1},
            {-1, 0, 0,-100,-100,-100,-100, 0, 0,-1},
            { 0, 0, 0,-100,-100,-100,-100,-100, 0, 0},
            { 0, 0,-100,-100,-100,-100,-100,-100,-100, 0},
            { 0, 0,-100,-100,-100, 1, 1,-100,-100, 0},
            { 0,-100,-100,-100, 1, 1, 1,-100,-100, 0},
            { 0,-100,-100, 1, 1, 1,-100,-100,-100,0},
            { 0,-100,-100, 1, 1,-100,-100,-100,-100,0},
            { 0,-100,-100,-100,-100,-100,-100,-100, 0, 0},
            { 0, 0,-100,-100,-100,-100,-100,-100, 0, 0},
            { 0, 0, 0, 0,-100,-100,-100, 0, 0, 0},
            {-1, 0, 0, 0, 0,-100,-100, 0, 0,-1},
            {-1,-1, 0, 0, 0, 0, 0, 0,-1,-1},
            {-1,-1,-1, 0, 0, 0, 0,-1,-1,-1},
    };

    public Prise[] prises;
    public int[][] oneStar;
    public int[][] twoStar;
    public int[][] threeStar;
    public int[] COLORS;
    public int BG_COLOR = 0;
    public int[][] SQUARES;
    public int POINTS_TO_WIN;
    public ArrayList<Level> CHILDREN = new ArrayList<Level>();
    public int[] CHILD_ID;
    public int ID;
    public int fieldX;
    public int fieldY;
    public int BUCKET_ID = 0;
    public Bucket BUCKET;
}

/*
 * Static helpers: nested loops that pass each (x, y) cell to a callback and stop the whole walk
 * once it returns true, a per-row int grid copier, a two-decimal formatter, and small float
 * curves, interpolation and clamping for 0-to-1 values.
 */
package com.bravetor.cruscubi;

import java.text.NumberFormat;

public class U {
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();
    static {
        NUMBER_FORMAT.setMaximumFractionDigits(2);
    }
    public static void oldForEach(Compute compute, int xs, int ys) {
        for(int i = 0; i < ys; i ++) {
            for(int j = 0; j < xs; j++) {
                if(compute.compute(j, i)) return;
            }
        }
    }

    public static void oldForEach(Compute compute, int[][] grid) {
        oldForEach(compute, grid[0].length, grid.length);
    }

    /**
     * Column-major: x is the outer loop, unlike forEachRev, which finishes each row y before
     * moving to the next.
     */
    public static void forEach(Entry entry, int xs, int ys) {
        for(int i = 0; i < xs; i ++) {
            for(int j = 0; j < ys; j++) {
                if(entry.make(i, j)) return;
            }
        }
    }

    public static void forEachRev(Entry entry, int xs, int ys) {
        for(int i = 0; i < ys; i ++) {
            for(int j = 0; j < xs; j++) {
                if(entry.make(j, i)) return;
            }
        }
    }

    public static void copy(int[][] src, int[][] dst) {
        for(int i = 0; i < src.length; i ++) {
            // Each row copies src[0].length entries, so every src and dst row must be at least
            // that long.
            System.arraycopy(src[i], 0, dst[i],0, src[0].length);
        }
    }

    public static String format(final float floatValue) {
        return NUMBER_FORMAT.format(floatValue);
    }

    public static float roundFunction0to1(final float x){
        final float xClose = 1 - x;
        // Quarter-circle ease sqrt(1-(1-x)^2): x=0.5 gives sqrt(0.75) ≈ 0.866, while 0 and 1 map
        // to themselves.
        return (float) Math.sqrt(1 - xClose * xClose);
    }

    public static float difference(final float a, final float b) {
        return a > b ? a - b : b - a;
    }

    public static float intervalPosition(final float a, final float b, final float c) {
        // Inverse of intervalWeight: a=2, b=6, c=3 gives 0.25; when a equals b the float division
        // yields infinity or NaN.
        return (c-a)/(b-a);
    }

    public static float intervalWeight(final float a, final float b, final float next) {
        return a + (b - a) * next;
    }

    public static float normalizePercent(final float percent) {
        return (percent > 1) ? 1 : ((percent < 0) ? 0 : percent);
    }

    public static float squareFunction0to1(float x, float factor) {
        return x * x * factor + (1 - factor) * x;
    }

    public interface Entry {
        boolean make(int x, int y);
    }

    public interface Compute {
        boolean compute(int x, int y);
    }
}

/*
 * Draws a stretchable arrow out of three child actors: a fixed end piece, a fixed start piece and
 * a middle strip that is widened to fill whatever length goes beyond the two pieces together.
 * Every change of length or direction calls recalculatePositions. That method lays out all three
 * children for one of four orientations by setting their position, rotation and mirroring, so the
 * stored fields and the child layout stay in step.
 */
package com.bravetor.cruscubi.components.actors.teacher;

import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.files.Regions;

public class Arrow extends Actor {

    /**
     * Each constant selects one branch of recalculatePositions; the horizontal ones keep rotation
     * 0, and the vertical ones rotate every piece by 90 or -90 degrees.
     */
    public enum Direction {
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT,
        UP_TO_DOWN,
        DOWN_TO_UP
    }

    /**
     * Total drawn length; the constructor and length(float) keep it at or above MIN_LENGTH.
     */
    private float length = 0;
    private Direction direction = Direction.LEFT_TO_RIGHT;
    /**
     * end sits at the arrow's local origin in every direction, and the other two pieces are placed
     * relative to it.
     */
    private final Actor end = new Actor(Regions.region("arrow_end"));
    private final Actor middle = new Actor(Regions.region("arrow_middle"));
    private final Actor start = new Actor(Regions.region("arrow_start"));

    /**
     * Shortest possible arrow: the start and end pieces touching with no middle strip. It is
     * measured once in the constructor from the two pieces' sizes.
     */
    public final float MIN_LENGTH;

    public Arrow() {
        addChild(end);
        addChild(middle);
        addChild(start);
        // Needs the child actors already built with their regions; the same sum also becomes the
        // starting length.
        MIN_LENGTH = start.parentWidth() + end.parentWidth();
        length = MIN_LENGTH;
    }

    /**
     * Raises too-short values to MIN_LENGTH, so with MIN_LENGTH 90 a call with 40 stores 90. It
     * then lays the pieces out again at once and returns this for chaining.
     */
    public Arrow length(float length) {
        if (length < MIN_LENGTH) this.length = MIN_LENGTH;
        else this.length = length;
        recalculatePositions();
        return this;
    }

    public float length() {
        return this.length;
    }

    public Arrow direction(Direction direction) {
        // A null argument keeps the current direction, but the layout is still recomputed.
        if (direction != null) this.direction = direction;
        recalculatePositions();
        return this;
    }

    /**
     * Worked example for LEFT_TO_RIGHT, taking end as 50 wide, MIN_LENGTH as 90 and length as 200:
     * growLength is 110, middle starts at x 49 with width 111, and start lands at 0 + 50 + 110 =
     * 160.
     */
    public void recalculatePositions() {
        float growLength = length - MIN_LENGTH; // space what the arrow is longer, than minimal size; - left and right heads
        if (growLength < 0) growLength = 0;     // if we would like to set smaller size, we will get minimal size

        switch (direction) {
            case LEFT_TO_RIGHT -> {
                end       .x(0                                                    ).y(31                  ).rotation(0).reverseX(false).reverseY(false);
                // 1px dlhsie ma, aby zaplnil medzeru medzi tmp textureregion "trojuholnikom", ktory tam je kreslenim aliasing caru smerom k stredu;
                if (growLength > 0) { // middle ako vyplnovy obdlznik sa vykresli len ty, ked medzi koncami ma byt nejaky voci sebe odstup.
                    middle    .visible(true).x(end.parentWidth() - 1                                  ).y(end.y()             ).width(1 + growLength).rotation(0).reverseX(false).reverseY(false);
                } else {
                    // With no gap the strip is hidden rather than drawn with a width of 1 or less.
                    middle    .visible(false);
                }
                start     .x(end.x()    + end.parentWidth()          + growLength).y(0                                                     ).rotation(0).reverseX(false).reverseY(false);
            }
            case RIGHT_TO_LEFT -> {
                // Mirror of LEFT_TO_RIGHT: the same y offset of 31, but x grows to the left as
                // negative values and every piece is flipped with reverseX.
                end       .x(0                                                    ).y(31                  ).rotation(0).reverseX(true ).reverseY(false);
                if (growLength > 0) {
                    middle    .visible (true).x(- end.parentWidth() + 1 ).y(end.y()             ).width ( 1  +     growLength).rotation (0).reverseX (true ).reverseY (false);
                } else {
                    middle    .visible (false);
                }
                start     .x(- end.x() - end.parentWidth()          - growLength).y(0                                                    ).rotation(0).reverseX(true ).reverseY(false);
            }
            case DOWN_TO_UP -> {
                end       .x(0                                                    ).y(0                                                    ).rotation(90) .reverseX ( false).reverseY ( true);
                if (growLength > 0) {
                    // In the vertical cases the strip is one pixel longer than in the horizontal
                    // ones, width 2 + growLength, and it runs along y.
                    middle    .visible (true).x(0                                   ).y(end.parentWidth() - 1          ).width  ( 2  +     growLength).rotation (90) .reverseX ( false).reverseY ( true);
                } else {
                    middle    .visible (false);
                }
                // start moves along y by end's width plus growLength, at a fixed x offset of -31
                // here and +31 in UP_TO_DOWN.
                start     .x( -31                                                 ).y(end.y()     + end.parentWidth() + growLength).rotation(90) .reverseX ( false).reverseY ( true);
            }
            case UP_TO_DOWN -> {
                end       .x(0                                                    ).y(0                                                    ).rotation(-90).reverseX ( false).reverseY ( true);
                if (growLength > 0) {
                    middle    .visible (true).x(0                                   ).y(- end.parentWidth() + 1                                  ).width  ( 2  +     growLength).rotation(-90) .reverseX ( false).reverseY ( true);
                } else {
                    middle    .visible (false);
                }
                start     .x( 31                                                  ).y(- end.y() - end.parentWidth()          - growLength).rotation(-90) .reverseX ( false).reverseY ( true);
            }
            // Never reached: direction starts non-null, the setter ignores null, and all four
            // constants have their own case.
            default -> {}
        }
    }
}

package com.bravetor.cruscubi.components.actors.square;

/**
 * One line along the grid, in grid units.
 */
public class LineHolder {
    public final int x;
    public final int y;
    public final int length;
    public final boolean horizontal;

    public LineHolder(int x, int y, int length, boolean horizontal) {
        this.x = x;
        this.y = y;
        this.length = length;
        this.horizontal = horizontal;
    }
}

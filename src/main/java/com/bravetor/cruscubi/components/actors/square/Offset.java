/*
 * Three byte slots within an int, starting at bits 0, 8 and 16; left moves a value into its slot
 * and right moves it back out.
 */
package com.bravetor.cruscubi.components.actors.square;

public enum Offset {
    FIRST(0),
    SECOND(8),
    THIRD(16);

    private final int startFrom;

    Offset(int startFrom) {
        this.startFrom = startFrom;
    }

    public int startFrom() {
        return startFrom;
    }

    public int left(int src) {
        return src << startFrom;
    }

    public int right(int src) {
        return src >> startFrom;
    }
}

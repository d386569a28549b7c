/*
 * Eight directions, each holding one distinct bit of the low byte, so several can be OR-ed into a
 * single mask.
 */
package com.bravetor.cruscubi.components.actors.square;

public enum Direction {
    UP(0b00000001),
    DOWN(0b00000010),
    LEFT(0b00000100),
    RIGHT(0b00001000),
    UP_RIGHT(0b00010000),
    UP_LEFT(0b00100000),
    DOWN_RIGHT(0b01000000),
    DOWN_LEFT(0b10000000);

    private final int directionOffset;

    Direction(int directionOffset) {
        this.directionOffset = directionOffset;
    }

    public int directionOffset() {
        return directionOffset;
    }

    /**
     * Shifts this direction's bit into an Offset's byte slot; for example, RIGHT (8) with SECOND
     * (8) gives 2048.
     */
    public int left(Offset offset) {
        return directionOffset << offset.startFrom();
    }

    public int right(Offset offset) {
        return directionOffset >> offset.startFrom();
    }

}

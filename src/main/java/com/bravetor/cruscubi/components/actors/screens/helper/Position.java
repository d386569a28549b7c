/*
 * Holds an immutable float X and Y pair, as returned by BranchBucket.
 */
package com.bravetor.cruscubi.components.actors.screens.helper;

public class Position {
    public final float X;
    public final float Y;

    public Position(float x, float y) {
        X = x;
        Y = y;
    }
}

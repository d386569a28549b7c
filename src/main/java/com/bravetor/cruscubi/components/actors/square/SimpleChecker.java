/*
 * Passes when x or y is below zero, x exceeds sizeX - 1, y exceeds sizeY, or safeGet returns null
 * for the cell.
 */
package com.bravetor.cruscubi.components.actors.square;

import com.bravetor.cruscubi.components.Square;

public class SimpleChecker implements Checker {
    private final Squares squares;

    public SimpleChecker(Squares squares) {
        this.squares = squares;
    }

    @Override
    public boolean check(Square sqr, int x, int y) {
        return x < 0 || x > (squares.sizeX - 1) || y < 0 || y > (squares.sizeY) || squares.safeGet(x, y) == null;
    }
}

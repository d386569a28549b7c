/*
 * A Checker that passes only for an in-grid cell holding a BLACK square; off-grid cells, empty
 * cells and other statuses fail, and the bounds test guards the get calls.
 */
package com.bravetor.cruscubi.components.actors.square;

import com.bravetor.cruscubi.components.Square;

public class OuterChecker implements Checker {
    private final Squares squares;

    public OuterChecker(Squares squares) {
        this.squares = squares;
    }

    @Override
    public boolean check(Square sqr, int x, int y) {
        if (y >= 0 && y < squares.sizeY && x >= 0 && x < squares.sizeX) {
            if (squares.get(x, y) != null && squares.get(x, y).status == Square.BLACK) {
                return true;
            }
        }
        return false;
    }
}

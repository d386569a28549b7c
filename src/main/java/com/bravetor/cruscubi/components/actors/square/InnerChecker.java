/*
 * A Checker that fails only for an in-grid cell holding a square that is not FREE, not ADDED, not
 * removed and is inPosition; every other cell passes, including off-grid ones.
 */
package com.bravetor.cruscubi.components.actors.square;

import com.bravetor.cruscubi.components.Square;

public class InnerChecker implements Checker {
    private final Squares squares;

    public InnerChecker(Squares squares) {
        this.squares = squares;
    }

    @Override
    public boolean check(Square sqr, int x, int y) {
        // The bounds test comes first so that get is only called with coordinates inside the grid.
        if (y >= 0 && y < squares.sizeY && x >= 0 && x < squares.sizeX) {
            if (squares.get(x, y) != null && (squares.get(x, y).status != Square.FREE && squares.get(x, y).status != Square.ADDED && !squares.get(x, y).removed)) {
                if (squares.inPosition(squares.get(x, y))) {
                    return false;
                }
            }
        }

        return true;
    }
}

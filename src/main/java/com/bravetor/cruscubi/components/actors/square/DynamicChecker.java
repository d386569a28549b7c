/*
 * A Checker that passes when safeGet returns null for x, y, or when the square there is FREE,
 * ADDED or removed; the sqr argument is not used.
 */
package com.bravetor.cruscubi.components.actors.square;

import com.bravetor.cruscubi.components.Square;

public class DynamicChecker implements Checker {
    private final Squares squares;

    public DynamicChecker(Squares squares) {
        this.squares = squares;
    }

    @Override
    public boolean check(Square sqr, int x, int y) {
        Square square = squares.safeGet(x, y);
        return square == null || (square.status == Square.FREE || square.removed || square.status == Square.ADDED);
    }
}

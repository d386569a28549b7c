/*
 * Passes on the same bounds and emptiness tests as SimpleChecker, and also when the square at x, y
 * has a different level from sqr, so only an existing neighbour on the same level fails.
 */
package com.bravetor.cruscubi.components.actors.square;

import com.bravetor.cruscubi.components.Square;

public class SimpleWithLevelsChecker implements Checker {
    private final Squares squares;

    public SimpleWithLevelsChecker(Squares squares) {
        this.squares = squares;
    }

    @Override
    public boolean check(Square sqr, int x, int y) {
        return x < 0
                || x > (squares.sizeX - 1)
                || y < 0
                || y > (squares.sizeY)
                || squares.safeGet(x, y) == null
                || squares.safeGet(x, y).level != sqr.level;
    }
}

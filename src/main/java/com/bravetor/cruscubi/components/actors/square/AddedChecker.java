/*
 * A Checker that accepts every cell: check ignores the square, the coordinates and the stored
 * Squares, and always returns true.
 */
package com.bravetor.cruscubi.components.actors.square;

import com.bravetor.cruscubi.components.Square;

public class AddedChecker implements Checker {
    private final Squares squares;

    public AddedChecker(Squares squares) {
        this.squares = squares;
    }

    @Override
    public boolean check(Square sqr, int x, int y) {
        return true;
    }
}

/*
 * Contract for testing a square against the cell at x, y.
 */
package com.bravetor.cruscubi.components.actors.square;

import com.bravetor.cruscubi.components.Square;

public interface Checker {
    boolean check(Square sqr, int x, int y);
}

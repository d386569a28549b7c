/*
 * Pins up to three small stars onto board squares. Each Container pairs one fixed Star with an
 * optional Square. reset(list) binds the first three squares and shows their stars, and act moves
 * each star with its square every frame. resolveStar finds the star bound to a square by identity,
 * and reset() hides every star and unbinds its square.
 */
package com.bravetor.cruscubi.components.actors.stars;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actors.fullscreen.FullScreenActor;

import java.util.ArrayList;
import java.util.List;

public class SquaresStars extends FullScreenActor {

    /**
     * This shadow y offset is reapplied on every reset, because callers may change it.
     */
    public static final int SHADOW_OFFSET_ON_SQUARE = -25;

    private final List<Container> containers = new ArrayList<SquaresStars.Container>();

    public SquaresStars() {
        clickable(false);
        for (int i = 0; i < 3; ++i) {
            createContainer();
        }
    }

    /**
     * A star follows its square only while that square is not flagged removed; after that, the
     * star stays where it last was.
     */
    public void act(float delta) {
        for (Container container : containers) {
            if (container.square != null && !container.square.removed) {
                container.translateSquarePosition();
            }
        }
    }

    /**
     * Squares past the third are ignored. With fewer than three squares, the remaining containers
     * keep their previous state and are not hidden.
     */
    public void reset(List<Square> squares) {
        for (int i = 0; i < 3; i++) {
            if (i < containers.size() && i < squares.size()) {
                containers.get(i).reset(squares.get(i));
            }
        }
    }

    public void reset() {
        for (int i = 0; i < 3; i++) {
            containers.get(i).reset();
        }
    }

    /**
     * Passing null returns the star of the first unbound container. A square that is not bound
     * returns null.
     */
    public Star resolveStar(Square square) {
        for (Container container : containers) {
            if (container.square == square) {
                return container.star;
            }
        }
        return null;
    }

    private void createContainer() {
        Star star = new Star();
        star.shadowOffset(SHADOW_OFFSET_ON_SQUARE);
        star.visible(false);
        star.scale(Star.SMALL_STAR_SCALE);
        addChild(star);
        containers.add(new Container(star));
    }

    private class Container {
        private Square square;
        private final Star star;

        private Container(Star star) {
            this.star = star;
        }

        void reset(Square square) {
            star.visible(true);
            star.shadowOffset(SHADOW_OFFSET_ON_SQUARE);
            star.enableShadow();
            Action.clearActions(star);
            this.square = square;
            translateSquarePosition();
        }

        void reset() {
            star.visible(false);
            star.shadowOffset(SHADOW_OFFSET_ON_SQUARE);
            star.enableShadow();
            Action.clearActions(star);
            square = null;
        }

        /**
         * The square's y is flipped against the screen height, and half a square is added to reach
         * its centre. For example, with a square size of 100 and a height of 1000, a square at
         * (200, 300) puts the star at (250, 650).
         */
        void translateSquarePosition() {
            if (square != null) {
                star.x(square.x + Q.squareSize() * 0.5f);
                star.y(Q.height() - square.y - Q.squareSize() * 0.5f);
            }
        }
    }

}

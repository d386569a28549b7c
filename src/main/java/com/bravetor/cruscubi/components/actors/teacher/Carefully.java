/*
 * Plays a looping tutorial inside a window. A group of squares slides left onto a fixed grid, one
 * square becomes corrupted, a lost marker and a minus-one heart appear, and then everything fades
 * out before the next pass. pop builds the fixed grid and starts a Repeat of Linked steps. Each
 * step's reset prepares the scene for its part, and its act or percentAct animates it. The steps
 * share the window's fields, above all the detached list, whose index order later steps depend on.
 * The OK button, which hides the window, is revealed when the first fade-out begins.
 */
package com.bravetor.cruscubi.components.actors.teacher;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actions.animation.timed.AccelerateMove;
import com.bravetor.cruscubi.components.actions.animation.timed.Appear;
import com.bravetor.cruscubi.components.actions.animation.timed.Bulb;
import com.bravetor.cruscubi.components.actions.animation.timed.HideAndInvisible;
import com.bravetor.cruscubi.components.actions.animation.timed.Repeatable;
import com.bravetor.cruscubi.components.actions.control.Linked;
import com.bravetor.cruscubi.components.actions.control.Repeat;
import com.bravetor.cruscubi.components.actions.control.Timed;
import com.bravetor.cruscubi.components.actions.control.Wait;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.components.actors.square.Squares;
import com.bravetor.cruscubi.components.actors.store.Window;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.bravetor.cruscubi.levels.Level;

import java.util.ArrayList;

public class Carefully extends Window {

    public static final float HEIGHT = Q.squareSize() * 11;

    /**
     * Holds the four detached movable squares, filled by initMovable in a fixed order;
     * MovableMove.reset and CorruptSquare address them by index 0 to 3.
     */
    private ArrayList<Square> detached = new ArrayList<>();
    /**
     * Level whose COLORS palette colours both grids through color().
     */
    private Level source;
    private Squares movable;
    private Squares stable;
    private Actor lost;
    private Actor heartMovable;
    private Actor heartStable;
    private TextActor heartNumber;
    private TextActor carefully;
    private Arrow arrow;
    private final Button ok;

    public Carefully() {
        super();

        clickable(true);
        windowHeight(HEIGHT);
        alpha(0.8f, 0.5f);

        // Takes the first child of the first element returned by Progress.lastWithoutHeartsLevel,
        // so both collections must be non-empty; otherwise the iterator's next throws
        // NoSuchElementException.
        source = Progress.lastWithoutHeartsLevel().iterator().next().CHILDREN.iterator().next();
        movable = new Squares();
        // The movable grid is 7 by 4 cells and the stable grid 8 by 8; cells are filled only
        // through addMovable and addStable.
        movable.refresh(7, 4);
        whiteOverlay().addChild(movable);
        stable = new Squares();
        stable.refresh(8, 8);
        whiteOverlay().addChild(stable);
        lost = new Actor(Regions.region("lost"));
        whiteOverlay().addChild(lost);
        heartMovable = new Actor(Regions.region("heart_panel"));
        whiteOverlay().addChild(heartMovable);
        heartStable = new Actor(Regions.region("heart_panel"));
        whiteOverlay().addChild(heartStable);
        heartNumber = Controller.textMaker.normal("-1");
        whiteOverlay().addChild(heartNumber);
        carefully = Controller.textMaker.normal("Carefully!");
        whiteOverlay().addChild(carefully);

        arrow = new Arrow();
        arrow.direction(Arrow.Direction.LEFT_TO_RIGHT);
        whiteOverlay().addChild(arrow);

        ok = new Button(Regions.region("button_ok"), Regions.region("button_ok_pressed"), SoundType.buttonClick) {
            @Override public void click(float x, float y) {
                Carefully.this.hide();
            }
        };
        whiteOverlay().addChild(ok.centerX(Q.width() / 2f).centerY(Q.squareSize()));

        // Stays hidden until HideAll.reset first runs, so the window can be dismissed only after
        // one full pass of the animation.
        ok.visible(false).alpha(0);
    }

    @Override
    public Window pop() {
        super.pop();

        Controller.soundService.play(SoundType.tutorial);

        // The stable squares are laid out once per pop, while the movable ones are rebuilt by
        // AppearAll at the start of every pass.
        initStable();

        carefully.centerXToParentCenterX();
        carefully.centerY(10 * Q.squareSize());

        // tutorial logic;

        Action.clearActions(this, Repeatable.class);
        // Step order matters: ShowMinusOne places the heart relative to lost.y(), which
        // ShowLost.reset sets, and MovableMove.reset depends on AppearAll.reset having restored
        // posX values through initMovable.
        addAction(new Repeat(
                new Linked(
                        new AppearAll(0.3f),
                        new Wait(0.3f),
                        new MovableMove(),
                        new CorruptSquare(0.3f),
                        new ShowLost(0.3f),
                        new ShowMinusOne(0.3f),
                        new HideMinusOne(1f),
                        new HideAll(0.3f),
                        new Wait(0.3f)
                )
        ));

        return this;
    }

    private void initStable() {
        stable.x(Q.squareSize());
        // The vertical position depends on sizeY as set by refresh(8, 8); the movable grid is
        // later placed two squares to the right of this origin and two squares lower in y.
        stable.y((stable.sizeY + 1) * Q.squareSize());

        // Row 0 and column 0 use alpha 0.5, which gives those squares BLACK status when they are
        // created; the remaining cells form a staircase of full-alpha STATIC squares.
        addStable(0, 0, 0.5f);
        addStable(1, 0, 0.5f);
        addStable(2, 0, 0.5f);
        addStable(3, 0, 0.5f);

        addStable(4, 0, 0.5f);
        addStable(5, 0, 0.5f);
        addStable(6, 0, 0.5f);
        addStable(7, 0, 0.5f);

        addStable(0, 1, 0.5f);
        addStable(1, 1);
        addStable(2, 1);
        addStable(3, 1);

        addStable(0, 2, 0.5f);
        addStable(1, 2);
        addStable(2, 2);

        addStable(0, 3, 0.5f);
        addStable(1, 3);
        addStable(2, 3);

        addStable(0, 4, 0.5f);
        addStable(1, 4);
        addStable(2, 4);

        addStable(0, 5, 0.5f);
        addStable(1, 5);

        addStable(0, 6, 0.5f);
        addStable(1, 6);

        // Called after every cell is set, so the shadows match the final shape.
        stable.prepareShadows();
    }

    private void initMovable() {
        movable.x(stable.x() + Q.squareSize() * 2);
        movable.y(stable.y() - Q.squareSize() * 2);

        // Cleared because initMovable runs on every AppearAll.reset; this keeps the list at
        // exactly four entries.
        detached.clear();
        // The order of adds fixes the indices: 0 is cell (4,0), 1 is (5,1), 2 is (2,2) and 3 is
        // (2,3).
        detached.add(addMovable(4, 0, 1));
        addMovable(5, 0, 1);
        // Alpha 0 gives a new square ADDED status, so AppearAll leaves it invisible and
        // MovableMove fades it in while it slides.
        addMovable(6, 0, 0);
        detached.add(addMovable(5, 1, 1));
        addMovable(6, 1, 0);
        detached.add(addMovable(2, 2, 1));
        addMovable(3, 2, 0);
        detached.add(addMovable(2, 3, 1));
        addMovable(3, 3, 1);
        addMovable(4, 3, 0);
        movable.prepareShadows();
    }

    private Square addStable(int x, int y, float alpha) {
        return initSquare(x, y, stable, color(x, y, 2), alpha);
    }

    private Square addStable(int x, int y) {
        return addStable(x, y, 1);
    }

    private Square addMovable(int x, int y, float alpha) {
        return initSquare(x, y, movable, color(x, y, 1), alpha);
    }

    /**
     * Reuses the square already in the cell if there is one, so status is derived only on first
     * creation. Later calls reset alpha, corruption and pixel position but keep the original
     * status.
     */
    private Square initSquare(int posX, int posY, Squares squares, int color, float alpha) {
        Square s = squares.get(posX, posY);
        if (s == null) {
            // status derived from the requested alpha
            int status;
            // Alpha 0 gives ADDED, 0.5f gives BLACK and anything else gives STATIC; the callers
            // pass only the literals 0, 0.5f and 1.
            if (alpha == 0) status = Square.ADDED;
            else if (alpha == 0.5f) status = Square.BLACK;
            else status = Square.STATIC;
            s = new Square(color, status, posX, posY, 0, 0);
            squares.set(posX, posY, s);
        }
        s.alpha             = alpha;
        s.corruptedAlpha    = 0;
        // The pixel position is snapped to the cell, which undoes any slide offset left from the
        // previous pass.
        s.x                 = posX * Q.squareSize();
        s.y                 = posY * Q.squareSize();
        s.posX              = posX;
        s.posY              = posY;
        return s;
    }

    /**
     * Cycles through the palette along diagonals. With 4 colours, stable cell (1,2) uses index
     * (2+1+2) % 4 = 1, while the movable square at the same cell uses index 0 because its offset
     * is 1. An empty palette throws ArithmeticException.
     */
    private int color(int x, int y, int offset) {
        return source.COLORS[(y + x + offset) % source.COLORS.length];
    }

    private class AppearAll extends Timed {

        public AppearAll(float duration) {
            super(duration);
        }

        @Override
        public boolean percentAct(float alpha) {
            // Only STATIC squares fade in with the step's progress; ADDED ones stay at the alpha 0
            // set in reset.
            for (Square s : movable.squaresIterable()) {
                if (s.status == Square.STATIC) {
                    s.alpha = alpha;
                }
            }

            return false;
        }

        @Override
        public void reset() {
            super.reset();

            // Rebuilds the movable squares each pass, restoring the posX values, pixel positions
            // and corruption that MovableMove and CorruptSquare changed.
            initMovable();

            arrow.visible(false);
            heartNumber.visible(false);
            heartStable.visible(false);
            heartMovable.visible(false);
            lost.visible(false);
            // Replaces the alphas that initMovable just set, so every movable square starts this
            // pass invisible.
            for (Square s : movable.squaresIterable()) s.alpha = 0;
            Controller.glass.refreshLives();
        }
    }

    private class MovableMove extends Action {

        @Override
        public boolean act(float delta) {
            movable.prepareShadows();
            // Speed is 1080 pixels per second, scaled by the frame delta.
            float move = delta * 1080f;
            boolean moving = false;
            for (Square s : movable.squaresIterable()) {
                float posX = s.posX * Q.squareSize();
                // Squares approach their target from the right. When the remaining distance is no
                // more than one frame's step, the square snaps onto the target cell instead of
                // overshooting it.
                if (move < s.x - posX) {
                    s.x -= move;
                    moving = true;
                } else {
                    s.x = s.posX * Q.squareSize();
                }
                if (s.alpha < 1) {
                    // Alpha grows by 1080 / squareSize per second, so a square reaches full alpha
                    // after travelling one square width; with a square size of 90 that is 12 per
                    // second, or 1/12 s.
                    s.alpha += 1080f / Q.squareSize() * delta;
                    if (s.alpha > 1) {
                        s.alpha = 1;
                    }
                }
            }

            // Ends the step once no square moved during this frame.
            return !moving;
        }

        @Override
        public void reset() {
            for (Square s : movable.squaresIterable()) {
                // STATIC squares are fully shown; the rest start transparent and fade in during
                // the slide.
                if (s.status == Square.STATIC) s.alpha = 1;
                else s.alpha = 0;

                // Each non-detached square targets the cell one to its left while its pixel x
                // still holds the old cell, which is what makes it slide.
                if (!detached.contains(s)) --s.posX;
            }
            // The four detached squares get their own targets: index 0, from cell (4,0), moves to
            // column 1, three cells, and index 3, from (2,3), moves to column 0, two cells.
            detached.get(0).posX = 1;
            detached.get(1).posX = 1;
            detached.get(2).posX = 1;
            detached.get(3).posX = 0;
        }
    }

    private class CorruptSquare extends Timed {

        public CorruptSquare(float duration) {
            super(duration);
        }

        @Override
        public boolean percentAct(float percent) {
            // Raises the corruption of the square from cell (2,2) from 0 up to 0.5 over the step's
            // duration.
            detached.get(2).corruptedAlpha = percent * 0.5f;
            return false;
        }

        @Override
        public void reset() {
            super.reset();

            Controller.soundService.play(SoundType.closedClick);
        }
    }

    private class ShowLost extends Timed {

        public ShowLost(float duration) {
            super(duration);
        }

        @Override
        public boolean percentAct(float percent) {
            lost.alpha(percent);
            return false;
        }

        @Override
        public void reset() {
            super.reset();

            lost.visible(true);
            lost.alpha(0);
            // Places the marker three squares from the overlay origin on both axes; ShowMinusOne
            // positions the heart from this y.
            lost.x(Q.squareSize() * 3);
            lost.y(Q.squareSize() * 3);
            Controller.soundService.play(SoundType.lost);
        }
    }

    private class ShowMinusOne extends Action {

        private float time;

        public ShowMinusOne(float time) {
            super();
            this.time = time;
        }

        @Override
        public boolean act(float delta) {
            // Completes once the Appear action has brought the number to exactly alpha 1.
            return heartNumber.alpha() == 1;
        }

        @Override
        public void reset() {
            super.reset();

            heartMovable.removeAllActions();
            heartMovable.visible(true);
            heartMovable.alpha(0);
            // The heart panel is centred at seven squares in x and one and a half squares above
            // the lost marker in y.
            heartMovable.centerX(Q.squareSize() * 7).centerY(lost.y() + Q.squareSize() * 1.5f);
            heartMovable.addAction(new Bulb(time, 0.9f, 1f, 1.1f, 0, 0.5f));

            heartNumber.removeAllActions();
            heartNumber.visible(true);
            heartNumber.alpha(0);
            // The number is centred 30 pixels to the right of the panel's left edge, on the
            // panel's vertical centre.
            heartNumber.centerX(heartMovable.x() + 30).centerY(heartMovable.centerY());
            heartNumber.addAction(new Appear(time));
        }
    }

    private class HideMinusOne extends Action {

        private float time;

        public HideMinusOne(float time) {
            this.time = time;
        }

        @Override
        public boolean act(float delta) {
            // The step ends when heartMovable is no longer visible.
            return !heartMovable.visible();
        }

        @Override
        public void reset() {
            // Removes any actions still running from ShowMinusOne before the move and the fade
            // start.
            heartMovable.removeAllActions();
            // Both actors move four squares higher in y, and the move is given twice the fade
            // time.
            heartMovable.addAction(new AccelerateMove(heartMovable.centerX(), heartMovable.centerY() + Q.squareSize() * 4, time * 2, 0.5f));
            heartMovable.addAction(new HideAndInvisible(time));

            heartNumber.removeAllActions();
            heartNumber.addAction(new AccelerateMove(heartNumber.centerX(), heartNumber.centerY() + Q.squareSize() * 4, time * 2, 0.5f));
            heartNumber.addAction(new HideAndInvisible(time));
        }
    }

    private class HideAll extends Timed {

        public HideAll(float duration) {
            super(duration);
        }

        @Override
        public boolean percentAct(float percent) {
            // Fades from 1 to 0, but alphas only ever go down, so a part that is already dimmer
            // than the current level keeps its own alpha.
            float alpha = 1 - percent;

            if (arrow.alpha() > alpha) { arrow.alpha(alpha); }
            if (heartNumber.alpha() > alpha) { heartNumber.alpha(alpha); }
            if (heartStable.alpha() > alpha) { heartStable.alpha(alpha); }
            if (heartMovable.alpha() > alpha) { heartMovable.alpha(alpha); }
            if (lost.alpha() > alpha) { lost.alpha(alpha); }
            for (Square s : movable.squaresIterable()) {
                if (s.alpha > alpha) {
                    s.alpha = alpha;
                }
            }

            // When the fade reaches 0, the overlay parts are also hidden, so the next pass starts
            // with invisible actors.
            if (alpha == 0) {
                arrow.visible(false);
                heartNumber.visible(false);
                heartStable.visible(false);
                heartMovable.visible(false);
                lost.visible(false);
            }

            return false;
        }

        @Override
        public void reset() {
            super.reset();

            // Shows the OK button only on the first fade-out; later passes skip this because the
            // button is already visible.
            if (!ok.visible()) {
                ok.visible(true);
                ok.addAction(new Appear(0.3f));
            }
        }
    }
}

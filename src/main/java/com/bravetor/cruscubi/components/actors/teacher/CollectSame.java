/*
 * Tutorial window that loops a short demo: a swipe arrow, then two offset squares sliding into a
 * group of equal-valued squares, which fade out while a "+200" label rises and an upward arrow
 * grows. pop resets the demo, saves the current game progress and schedules both the looping
 * animation and the delayed OK button. Every frame goes through animate, which picks a phase from
 * percent and passes the same percent to the score and progress helpers. calculateProgress writes
 * the controller's global progress, so hide restores the value saved in pop before running the
 * close callback.
 */
package com.bravetor.cruscubi.components.actors.teacher;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actions.animation.timed.Appear;
import com.bravetor.cruscubi.components.actions.animation.timed.Repeatable;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.components.actors.square.Squares;
import com.bravetor.cruscubi.components.actors.store.Window;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.sound.SoundType;

public class CollectSame extends Window {

    /**
     * Measured in square sizes: at the start of a cycle the two moving squares sit 5 squares left
     * of their grid slots.
     */
    private static final float SQUARES_OFFSET = 5f;
    /**
     * Length of one demo cycle, in the same unit as the Delayed durations; the OK button waits for
     * the start delay plus one cycle.
     */
    private static final float TIME = 2.5f;
    private static final float ARROW_MAX_LENGTH = Q.squareSize() * 4;

    private final TextActor collectSame;
    private final TextActor colorTogether;
    private final Squares squares;
    private final Arrow arrow;
    private final Button ok;
    private final TextActor score;
    /**
     * Fixed once in the constructor, so changing the window height afterwards would not update the
     * progress arrow's reach.
     */
    private final float progressArrowMaxLength;
    private final Arrow progressArrow;
    private Runnable onClose;
    /**
     * Game progress captured in pop; it is written back during the first .6 of every cycle and in
     * hide, so the demo's value of .7 does not outlast the window.
     */
    private float oldProgress = 0;

    public CollectSame(Runnable onClose) {

        this.clickable(true);
        this.windowHeight(1000);
        alpha(0.7f, 0.5f);

        // depends on the window height set above
        progressArrowMaxLength = Q.height() - y() - this.whiteOverlay().height() - this.whiteOverlay().y() -
                Q.squareSize() * 2 - 40;

        collectSame = Controller.textMaker.normal("Collect same");
        this.whiteOverlay().addChild(collectSame.x(160).y(825));

        colorTogether = Controller.textMaker.normal("color together");
        this.whiteOverlay().addChild(colorTogether.x(120).y(725));

        this.squares = new Squares();
        this.whiteOverlay().addChild(squares.x(648).y(596));

        // Must run after squares is created, since it fills that grid.
        initSquares();

        this.arrow = new Arrow();
        this.whiteOverlay().addChild(this.arrow.x(278).y(375));

        this.progressArrow = new Arrow();
        this.progressArrow.direction(Arrow.Direction.DOWN_TO_UP);
        this.whiteOverlay().addChild(
                this.progressArrow.x(Q.squareSize() * 8 + 80).y(1020));

        ok = new Button(Regions.region("button_ok"),
                Regions.region("button_ok_pressed"), SoundType.buttonClick) {
            @Override
            public void click(float x, float y) {
                CollectSame.this.hide();
            }
        };
        this.whiteOverlay().addChild(ok.centerX(Q.width() / 2).centerY(120));
        // Kept hidden and transparent until the delayed action in pop shows it, so the player sees
        // at least one full cycle first.
        ok.visible(false).alpha(0);

        // Only the text is set here; calculateScore sets position and alpha each frame.
        score = Controller.textMaker.normal("+200");
        this.whiteOverlay().addChild(score);

        this.onClose = onClose;
    }

    @Override
    public Window pop() {
        super.pop();

        Controller.soundService.play(SoundType.tutorial);

        // Saved before the first animate call, because calculateProgress overwrites the
        // controller's progress.
        oldProgress = Controller.getProgress();

        arrow.alpha(0);
        score.alpha(0);
        squares.alpha(0);
        // Drops any Appear left running from an earlier pop before a new one starts.
        squares.removeAllActions();
        squares.addAction(new Appear(.3f));

        // Draws the last-phase state so the .3 wait shows the cycle's starting picture: at 1f the
        // squares are fully visible at their offset start, and both the score and the progress
        // arrow have alpha 0.
        animate(1f);

        this.addAction(new Delayed(.3f) {
            @Override
            public void act() {
                CollectSame.this.addAction(new Repeatable(TIME) {
                    @Override
                    public boolean percentAct(float percent) {
                        CollectSame.this.animate(percent);

                        return false;
                    }
                });
            }
        });

        // Fires at the same moment the first Repeatable cycle ends, since both wait .3 plus TIME.
        this.addAction(new Delayed(.3f + TIME) {
            @Override
            public void act() {
                CollectSame.this.ok.visible(true);
                ok.addAction(new Appear(.3f));
            }
        });

        return this;
    }

    @Override
    public void hide() {
        super.hide();

        // Restored before the callback runs, so the callback sees the real progress.
        Controller.setProgress(oldProgress);

        onClose.run();
    }

    /**
     * percent is the fraction of the cycle from 0 to 1, as Repeatable passes it. Below .3 the
     * arrow plays while the squares wait offset. From .3 to .6 they slide in, from .6 to .7 they
     * fade out, and from .7 to .9 they stay hidden. From .9 they fade back in at the offset start.
     */
    private void animate(float percent) {
        if(percent < .3f) {
            // Rescales this phase to 0..1 for the arrow; for example, percent .15 gives .5.
            calculateArrow(percent / .3f);
            squares.get(0, 1).alpha = 1f;
            squares.get(1, 1).alpha = 1f;
            squares.get(1, 0).alpha = 1f;
            squares.get(2, 0).alpha = 1f;
            squares.get(0, 1).x = Q.squareSize() * 0 - Q.squareSize() * SQUARES_OFFSET;
            squares.get(1, 0).x = Q.squareSize() * 1 - Q.squareSize() * SQUARES_OFFSET;
        } else if(percent < .6f) {
            arrow.alpha(0);
            squares.get(0, 1).alpha = 1f;
            squares.get(1, 1).alpha = 1f;
            squares.get(1, 0).alpha = 1f;
            squares.get(2, 0).alpha = 1f;
            // Runs from 1 down to 0 across the phase; at percent .45 remaining is .5, so square
            // (0,1) sits 2.5 squares left of its slot.
            float remaining = 1f - (percent - .3f) / .3f;
            squares.get(0, 1).x = Q.squareSize() * 0 - Q.squareSize() * SQUARES_OFFSET * remaining;
            squares.get(1, 0).x = Q.squareSize() * 1 - Q.squareSize() * SQUARES_OFFSET * remaining;
        } else if(percent < .7f) {
            arrow.alpha(0);
            // At percent .65 this gives .5, halfway through the fade-out.
            float alpha = 1f - (percent - .6f) / .1f;
            squares.get(0, 1).alpha = alpha;
            squares.get(1, 1).alpha = alpha;
            squares.get(1, 0).alpha = alpha;
            squares.get(2, 0).alpha = alpha;
            // Snapped to the exact slot so the fade-out starts with no offset left over.
            squares.get(0, 1).x = Q.squareSize() * 0;
            squares.get(1, 0).x = Q.squareSize() * 1;
        } else if(percent < .9f) {
            arrow.alpha(0);
            squares.get(0, 1).alpha = 0;
            squares.get(1, 1).alpha = 0;
            squares.get(1, 0).alpha = 0;
            squares.get(2, 0).alpha = 0;
        } else {
            arrow.alpha(0);
            // At percent .95 the squares are half faded in.
            float alpha = (percent - .9f) / .1f;
            squares.get(0, 1).alpha = alpha;
            squares.get(1, 1).alpha = alpha;
            squares.get(1, 0).alpha = alpha;
            squares.get(2, 0).alpha = alpha;
            squares.get(0, 1).x = Q.squareSize() * 0 - Q.squareSize() * SQUARES_OFFSET;
            squares.get(1, 0).x = Q.squareSize() * 1 - Q.squareSize() * SQUARES_OFFSET;
        }
        calculateScore(percent);

        calculateProgress(percent);
    }

    /**
     * The arrow fades in at MIN_LENGTH over the first 20%, grows linearly over the next 60%, then
     * fades out at full length; at percent .5 the length is MIN_LENGTH plus half of (maxLength -
     * MIN_LENGTH).
     */
    private void calculateArrow(Arrow arrow, float maxLength, float percent) {
        if(percent < .2f) {
            arrow.length(arrow.MIN_LENGTH);
            arrow.alpha(percent / .2f);
        } else if(percent < .8f) {
            arrow.length((maxLength - arrow.MIN_LENGTH) * ((percent - .2f) / .6f) + arrow.MIN_LENGTH);
            arrow.alpha(1);
        } else {
            arrow.length(maxLength);
            arrow.alpha(1 - (percent - .8f) / .2f);
        }
    }

    private void calculateArrow(float percent) {
        this.calculateArrow(arrow, ARROW_MAX_LENGTH, percent);
    }

    private void calculateProgressArrow(float percent) {
        this.calculateArrow(progressArrow, progressArrowMaxLength, percent);
    }

    /**
     * Hidden before .6. The label fades in over .1 at 3.5 squares high, then rises 2 squares by
     * the end of the cycle and fades out from .8 on. At percent .85, y is 4.5 squares and alpha is
     * .75.
     */
    private void calculateScore(float percent) {
        if(percent < .6f) {
            score.alpha(0);
            return;
        }
        score.x(Q.squareSize() * 6);
        if(percent < .7f) {
            score.y(Q.squareSize() * 3.5f);
            score.alpha((percent - .6f) / .1f);
        } else {
            score.y(Q.squareSize() * 3.5f + Q.squareSize() * 2 * (percent - .7f) / .3f);
            if(percent >= .8f) {
                score.alpha(1 - (percent - .8f) / .2f);
            }
        }
    }

    private void calculateProgress(float percent) {
        // Resetting each frame before .6 puts progress back to the saved value when a new cycle
        // starts.
        if(percent < .6f) {
            Controller.setProgress(oldProgress);
            this.progressArrow.alpha(0);
            return;
        } else if(percent < .9f) {
            // The progress arrow plays its whole fade-grow-fade sequence within this .3 window; at
            // percent .75 it gets .5.
            Controller.setProgress(.7f);
            this.calculateProgressArrow((percent - .6f) / .3f);
        } else {
            this.progressArrow.alpha(0);
        }
    }

    /**
     * Builds a 3x3 grid with cell (0,0) left empty; five cells share the value 13, and (0,1) and
     * (1,0) are the two that animate slides.
     */
    private void initSquares() {
        squares.refresh(3,3);

        squares.set(0, 2, new Square(1, Square.STATIC, 0, 2, Q.squareSize() * 0, Q.squareSize() * 2));
        squares.set(1, 2, new Square(4, Square.STATIC, 1, 2, Q.squareSize() * 1, Q.squareSize() * 2));
        squares.set(2, 2, new Square(13, Square.STATIC, 2, 2, Q.squareSize() * 2, Q.squareSize() * 2));

        // Some squares are created 10 units right of their slot. After prepareShadows, (2,0) and
        // (1,1) are reset to their exact slots, and animate sets x for (0,1) and (1,0) every
        // frame.
        squares.set(0, 1, new Square(13, Square.STATIC, 0, 1, Q.squareSize() * 0 + 10, Q.squareSize() * 1));
        squares.set(1, 1, new Square(13, Square.STATIC, 1, 1, Q.squareSize() * 1 + 10, Q.squareSize() * 1));
        squares.set(2, 1, new Square(16, Square.STATIC, 2, 1, Q.squareSize() * 2, Q.squareSize() * 1));

        squares.set(1, 0, new Square(13, Square.STATIC, 1, 0, Q.squareSize() * 1 + 10, Q.squareSize() * 0));
        squares.set(2, 0, new Square(13, Square.STATIC, 2, 0, Q.squareSize() * 2 + 10, Q.squareSize() * 0));

        squares.prepareShadows();
        squares.get(2, 0).x = Q.squareSize() * 2;
        squares.get(1, 1).x = Q.squareSize() * 1;

        // Makes every square opaque before any animation sets individual alphas.
        for(Square square : squares.squaresIterable()) {
            square.alpha = 1;
        }
    }


}

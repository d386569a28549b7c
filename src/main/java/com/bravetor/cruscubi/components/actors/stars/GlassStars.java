/*
 * A full-screen, unclickable layer holding three GlassStars numbered 1 to 3. popStar reveals them
 * in order as they are earned and counts each call. showWinStars then plays their win flights one
 * after another; as each lands it hides that glass star and calls Controller.replaceStar with its
 * number. disappear resets the count and hides every star.
 */
package com.bravetor.cruscubi.components.actors.stars;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actors.fullscreen.FullScreenActor;

import java.util.ArrayList;
import java.util.List;

public class GlassStars extends FullScreenActor {

    protected final List<GlassStar> stars = new ArrayList<GlassStar>();
    /**
     * count is the number of popStar calls since the last disappear. It can pass 3, and
     * showWinStars then does nothing.
     */
    protected int count = 0;

    public GlassStars() {
        clickable(false);
        createStar(firstX(), firstY(), 1);
        createStar(secondX(), secondY(), 2);
        createStar(thirdX(), thirdY(), 3);
    }

    public void disappear() {
        Action.clearActions(this);
        count = 0;
        for (GlassStar star : stars) {
            star.disappear();
        }
    }

    /**
     * count rises even past 3, so extra calls are counted but show nothing.
     */
    public void popStar(float fromX, float fromY) {
        if (count < 3) {
            stars.get(count).appear(fromX, fromY);
        }
        ++count;
    }

    /**
     * Returns the total duration in seconds, or 0 when count is outside 1 to 3.
     */
    public float showWinStars() {
        if (count < 1 || count > 3)
            return 0;

        Action.clearActions(this);

        stars.get(0).showWin();
        // Star i (0-based) starts at i*0.5s and lands 0.8s later, so it is swapped at
        // (i+1)*0.5+0.3. For example, the second star starts at 0.5s and is swapped at 1.3s.
        addAction(new Delayed(GlassStar.winMoveTime() + GlassStar.winPopTime()) {
            public void act() {
                stars.get(0).visible(false);
                Controller.replaceStar(1);
            }
        });

        if (count > 1) {
            addAction(new Delayed(GlassStar.winMoveTime()) {
                public void act() {
                    stars.get(1).showWin();
                }
            });
            addAction(new Delayed(GlassStar.winMoveTime() * 2 + GlassStar.winPopTime()) {
                public void act() {
                    stars.get(1).visible(false);
                    Controller.replaceStar(2);
                }
            });
        }

        if (count > 2) {
            addAction(new Delayed(GlassStar.winMoveTime() * 2) {
                public void act() {
                    stars.get(2).showWin();
                }
            });
            addAction(new Delayed(GlassStar.winMoveTime() * 3 + GlassStar.winPopTime()) {
                public void act() {
                    stars.get(2).visible(false);
                    Controller.replaceStar(3);
                }
            });
        }

        // With three stars this gives 3*0.5+0.3 = 1.8, the moment the last swap fires.
        return count * GlassStar.winMoveTime() + GlassStar.winPopTime();
    }

    /**
     * The list order and starNum must agree, since GlassStar uses starNum for its target and
     * sound.
     */
    private void createStar(float x, float y, int starNum) {
        GlassStar star = new GlassStar(x, y, starNum);
        star.shadowOffset(0);
        star.visible(false);
        star.scale(Star.SMALL_STAR_SCALE);
        addChild(star);
        stars.add(star);
    }

    /**
     * Positions lie on a circle one square in radius, centred 9 squares across and one square up.
     */
    private static float offsetX(double angle) {
        return Q.squareSize() * 9 + ((float) Math.cos(angle)) * Q.squareSize();
    }

    private static float offsetY(double angle) {
        return Q.squareSize() + ((float) Math.sin(angle)) * Q.squareSize();
    }

    /**
     * The three angles near π (π+0.8, π+0.15 and π−0.5) spread the stars over the circle's left
     * side.
     */
    public static float firstX() {
        return offsetX(Math.PI + 0.8f);
    }

    public static float firstY() {
        return offsetY(Math.PI + 0.8f);
    }

    public static float secondX() {
        return offsetX(Math.PI + 0.15f);
    }

    public static float secondY() {
        return offsetY(Math.PI + 0.15f);
    }

    public static float thirdX() {
        return offsetX(Math.PI - 0.5);
    }

    public static float thirdY() {
        return offsetY(Math.PI - 0.5);
    }

}

/*
 * A star that flies from the point where it was earned to a fixed slot on the progress display
 * and, on a win, on to the matching win star, playing a sound for each. appear pops the star to
 * PROGRESS_STAR_SCALE and then moves it to its slot. showWin moves it onto the actor from
 * Controller.currentStarActor(starNum) and then keeps it there. disappear fades and hides it. The
 * static helpers map a level status or a star count to an overlay value that falls by 0.25 with
 * each star earned.
 */
package com.bravetor.cruscubi.components.actors.stars;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.actions.animation.timed.AccelerateMove;
import com.bravetor.cruscubi.components.actions.animation.timed.AccelerateMoveTo;
import com.bravetor.cruscubi.components.actions.animation.timed.Bulb;
import com.bravetor.cruscubi.components.actions.animation.timed.KeepToTarget;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actions.control.Linked;
import com.bravetor.cruscubi.components.actions.control.Wait;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.levels.LevelStatus;

public class GlassStar extends Star {

    /**
     * The overlay value runs from 0.75 with no stars down to 0 with three.
     */
    public static final float CORRUPTED_NONE = 0.75f;
    public static final float CORRUPTED_ONE = 0.5f;
    public static final float CORRUPTED_TWO = 0.25f;
    public static final float CORRUPTED_THREE = 0;

    public static final float PROGRESS_STAR_SCALE = 0.47f;

    /**
     * This is the slot that appear sends the star to. It is fixed at construction.
     */
    protected final float glassCenterX;
    protected final float glassCenterY;
    /**
     * starNum is 1-based. It picks the target actor and the sound in showWin, and values other
     * than 1 to 3 play no sound.
     */
    protected final int starNum;

    public GlassStar(float glassCenterX, float glassCenterY, int starNum) {
        this.glassCenterX = glassCenterX;
        this.glassCenterY = glassCenterY;
        this.starNum = starNum;
    }

    public void disappear() {
        Action.hide(this, 0.3f);
        // The delay matches the 0.3s hide, so the actions are cleared and the star made invisible
        // only after the fade. Clearing also stops any move still running.
        addAction(new Delayed(0.3f) {
            public void act() {
                GlassStar.this.removeAllActions();
                GlassStar.this.visible(false);
            }
        });
    }

    public void appear(float fromX, float fromY) {
        enableShadow();
        centerX(fromX).centerY(fromY);
        alpha(1);
        visible(true);
        // This also drops a pending Delayed left by an earlier disappear, which would otherwise
        // hide the star again during the new appearance.
        removeAllActions();
        addAction(Bulb.pop(0.5f, 0.4f, PROGRESS_STAR_SCALE, 0.5f));
        // The move starts 0.5s later, so the star pops in place first and then travels to its
        // slot.
        addAction(new Delayed(0.5f) {
            public void act() {
                GlassStar.this.addAction(new AccelerateMove<GlassStar>(glassCenterX, glassCenterY, 0.5f, 0.5f));
            }
        });
        Controller.soundService.play(SoundType.starReceived);
    }

    public void showWin() {
        disableShadow();
        alpha(1);
        visible(true);
        scale(PROGRESS_STAR_SCALE);
        removeAllActions();
        float moveTimeWithPopTime = winMoveTime() + winPopTime();
        // With a 0.5s move and a 0.3s pop, the Bulb spans 0.8s and gets the ratio 0.625, the share
        // of that time taken by the move.
        float moveTimeRatio = winMoveTime() / moveTimeWithPopTime;
        addAction(new AccelerateMoveTo<GlassStar>(Controller.currentStarActor(starNum), 0, 0, winMoveTime(), 0.5f));
        addAction(new Bulb(winMoveTime() + winPopTime(), scaleX(), 1f, 1.1f, 1f, moveTimeRatio));
        // KeepToTarget takes over only after a Wait as long as the move, using the same zero
        // offsets.
        addAction(new Linked<GlassStar>(new Wait(winMoveTime()), new KeepToTarget(Controller.currentStarActor(starNum), 0, 0)));
        switch (starNum) {
            case 1:
                Controller.soundService.play(SoundType.firstStar);
                break;
            case 2:
                Controller.soundService.play(SoundType.secondStar);
                break;
            case 3:
                Controller.soundService.play(SoundType.thirdStar);
                break;
        }
    }

    /**
     * GlassStars also uses this duration and winPopTime to schedule the stars one after another.
     */
    public static float winMoveTime() {
        return 0.5f;
    }

    public static float winPopTime() {
        return 0.3f;
    }

    /**
     * Any status other than the three prize values returns CORRUPTED_NONE.
     */
    public static float corruptedOverlay(LevelStatus levelStatus) {
        switch (levelStatus) {
            case ONE_PRISE:
                return CORRUPTED_ONE;
            case TWO_PRISE:
                return CORRUPTED_TWO;
            case THREE_PRISE:
                return CORRUPTED_THREE;
            default:
                return CORRUPTED_NONE;
        }
    }

    /**
     * A count outside 0 to 3 also returns CORRUPTED_NONE. For example, 2 returns 0.25.
     */
    public static float corruptedOverlay(int starNum) {
        switch (starNum) {
            case 0:
                return CORRUPTED_NONE;
            case 1:
                return CORRUPTED_ONE;
            case 2:
                return CORRUPTED_TWO;
            case 3:
                return CORRUPTED_THREE;
        }
        return CORRUPTED_NONE;
    }

}

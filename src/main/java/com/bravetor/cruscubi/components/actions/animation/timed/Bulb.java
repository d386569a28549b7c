/*
 * Grows the target in three stages, then settles. First it fades from alphaFrom to 1 while scaling
 * from scaleFrom to scaleTo. Next it pushes the scale from scaleTo toward scaleOver. Last it
 * brings it back, ending at scaleTo, alpha 1 and done. A missing target finishes at once.
 */
package com.bravetor.cruscubi.components.actions.animation.timed;

import com.bravetor.cruscubi.U;
import com.bravetor.cruscubi.components.actions.control.Timed;

public class Bulb extends Timed {

    private final float scaleFrom;
    private final float scaleTo;
    private final float scaleOver;
    private final float alphaFrom;

    private final float STAGE_SHOW_AND_INCREASE;
    private final float STAGE_INCREASE;
    private final float STAGE_DECREASE;

    public Bulb(float duration, float scaleFrom, float scaleTo, float scaleOver, float alphaFrom, float percentFrom){
        super(duration);
        this.scaleFrom=scaleFrom;
        this.scaleTo=scaleTo;
        this.scaleOver=scaleOver;
        this.alphaFrom=alphaFrom;
        this.STAGE_SHOW_AND_INCREASE = percentFrom;
        // The second and third stages split the remaining span in half. With percentFrom 0.4 the
        // boundary is 0.7, so percent 0.55 feeds 0.5 to roundFunction0to1, and so does 0.85 in the
        // last stage.
        this.STAGE_INCREASE = (percentFrom+1f)/2f;
        this.STAGE_DECREASE = 1f;
    }

    @Override
    public boolean percentAct(float percent) {
        if(target()==null) {
            return true;
        } else {
            float x = target().centerX();
            float y = target().centerY();
            // In each stage the centre read before scale() is written back after it, so it ends
            // where it was.
            if (percent < STAGE_SHOW_AND_INCREASE) {
                float y1 = U.squareFunction0to1(percent/ STAGE_SHOW_AND_INCREASE, 0.5f);
                target().alpha(U.intervalWeight(alphaFrom, 1f, y1));
                target().scale(U.intervalWeight(scaleFrom, scaleTo, y1));
                target().centerX(x);
                target().centerY(y);
                return false;
            } else if (percent < STAGE_INCREASE) {
                target().alpha(1f);
                float y1 = U.roundFunction0to1((percent-STAGE_SHOW_AND_INCREASE)/(STAGE_INCREASE - STAGE_SHOW_AND_INCREASE));
                target().scale(U.intervalWeight(scaleTo, scaleOver, y1));
                target().centerX(x);
                target().centerY(y);
                return false;
            } else if (percent < STAGE_DECREASE) {
                target().alpha(1f);
                // Here the argument runs from 1 down to 0, the reverse of stage two's 0 to 1.
                float y1 = U.roundFunction0to1( (STAGE_DECREASE-percent)/(STAGE_DECREASE- STAGE_INCREASE));
                target().scale(U.intervalWeight(scaleTo, scaleOver, y1));
                target().centerX(x);
                target().centerY(y);
                return false;
            } else  {
                target().scale(scaleTo);
                target().alpha(1f);
                target().centerX(x);
                target().centerY(y);
                return true;
            }
        }
    }

    /**
     * With percentFrom 0 the first stage is empty, so the run starts at scaleTo and overshoots for
     * the first half.
     */
    public static Bulb pop(float duration, float scaleFrom, float scaleTo, float scaleOver) {
        return new Bulb(duration, scaleFrom, scaleTo, scaleOver, 1f, 0f);
    }
}

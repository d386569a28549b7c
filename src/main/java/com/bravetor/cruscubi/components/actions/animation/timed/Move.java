/*
 * Moves the target's centre in a straight line from where it was when attached to a fixed end
 * point. Each frame passes start, end and percent to U.intervalWeight per axis.
 */
package com.bravetor.cruscubi.components.actions.animation.timed;

import com.bravetor.cruscubi.U;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.control.Timed;

public class Move<OWNER extends Actor> extends Timed<OWNER> {

    private float startCenterX = 0;
    private float startCenterY = 0;

    private final float endCenterX;
    private final float endCenterY;

    public Move(float endCenterX, float endCenterY, float duration) {
        super(duration);
        this.endCenterX=endCenterX;
        this.endCenterY=endCenterY;
    }

    @Override
    public void target(OWNER target){
        super.target(target);
        // The start is read here, so the target must be set before the first percentAct. A null
        // target keeps the previous start.
        if(target!=null) {
            startCenterX = target.centerX();
            startCenterY = target.centerY();
        }

    }

    @Override
    public boolean percentAct(float percent) {
        if(percent<1f) {
            float centerX = U.intervalWeight(startCenterX, endCenterX, percent);
            float centerY = U.intervalWeight(startCenterY, endCenterY, percent);
            target().centerX(centerX).centerY(centerY);
            return false;
        } else {
            // A percent at or past 1 snaps the centre exactly onto the end point and finishes.
            target().centerX(endCenterX).centerY(endCenterY);
            return true;
        }

    }
}

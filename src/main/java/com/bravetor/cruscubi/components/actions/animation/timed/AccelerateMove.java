/*
 * Moves the target's centre from its position at attach time to a fixed point. The centre
 * accelerates uniformly until t1, then brakes uniformly to rest at percent 1. Each axis passes
 * start, end and the shared progress to U.intervalWeight.
 */
package com.bravetor.cruscubi.components.actions.animation.timed;

import com.bravetor.cruscubi.U;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.control.Timed;

public class AccelerateMove<OWNER extends Actor> extends Timed<OWNER> {

    private float startCenterX = 0;
    private float startCenterY = 0;

    private final float endCenterX;
    private final float endCenterY;

    private final float t1;
    private final float t2;
    private final float a1;
    private final float a2;

    public AccelerateMove(float endCenterX, float endCenterY, float duration, float t1) {
        super(duration);
        this.endCenterX=endCenterX;
        this.endCenterY=endCenterY;

        this.t1=t1;
        this.t2=1f-t1;
        // The denominator reduces to t1, so a1 = 2/t1 and a2 = -2/(1-t1), and speed falls to 0
        // exactly at percent 1. With t1 = 0.5, percents 0.25, 0.5 and 0.75 give progress 0.125,
        // 0.5 and 0.875. A t1 of 0 makes progress NaN.
        this.a1=2f/(t1*t1 + t1*(1f-t1));
        this.a2=-a1*t1/(1f-t1);
    }

    @Override
    public void target(OWNER target){
        super.target(target);
        // The start is fixed when the target is set, so later moves before the first frame don't
        // change it.
        if(target!=null) {
            startCenterX = target.centerX();
            startCenterY = target.centerY();
        }
    }

    @Override
    public boolean percentAct(float percent) {
        if(percent<1f) {
            float progress;
            if(percent<t1) {
                progress = a1* percent *percent/2f;
            } else {
                progress = a1*t1*t1/2 + a1*t1*(percent-t1)+ a2*(percent-t1)*(percent-t1)/2;
            }
            float centerX = U.intervalWeight(startCenterX, endCenterX, progress );
            float centerY = U.intervalWeight(startCenterY, endCenterY, progress );
            target().centerX(centerX).centerY(centerY);
            return false;
        } else {
            // Snapping to the end point keeps float error in progress from leaving the target short.
            target().centerX(endCenterX).centerY(endCenterY);
            return true;
        }

    }
}

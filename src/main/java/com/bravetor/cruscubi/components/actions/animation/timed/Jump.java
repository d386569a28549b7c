/*
 * Moves the target's y away from its attach-time value and back over one duration, following a
 * cosine curve.
 */
package com.bravetor.cruscubi.components.actions.animation.timed;

import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.control.Timed;

public class Jump<OWNER extends Actor> extends Timed<OWNER> {

    private float startY = 0;
    private final float height;

    public Jump(float duration, float height) {
        super(duration);
        this.height=height;
    }

    @Override
    public void target(OWNER target){
        super.target(target);
        if(target!=null) {
            startY = target.y();
        }
    }

    @Override
    public boolean percentAct(float percent) {
        if(target()==null) {
            return true;
        }
        if(percent<1f) {
            // (1 - cos 2πp)/2 runs 0 → 1 → 0, so the offset peaks at height at percent 0.5 and is
            // half of that at 0.25 and 0.75.
            float drop = (float)(height*(1-Math.cos(2*Math.PI*percent))/2f);
            target().y(startY + drop);
            return false;
        } else {
            // The final frame restores the starting y exactly.
            target().y(startY);

            return true;
        }

    }
}

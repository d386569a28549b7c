/*
 * Animates scale over a Timed duration, with the two end scales fixed at construction.
 */
package com.bravetor.cruscubi.components.actions.animation.timed;

import com.bravetor.cruscubi.U;
import com.bravetor.cruscubi.components.actions.control.Timed;

public class Scaling extends Timed {

    private final float fromScale;
    private final float toScale;

    public Scaling(float duration, float fromScale, float toScale) {
        super(duration);
        this.fromScale=fromScale;
        this.toScale=toScale;
    }

    @Override
    public boolean percentAct(float percent) {
        // Scales linearly from fromScale to toScale about the target's centre. The last frame sets
        // toScale exactly and finishes.
        float x = target().centerX();
        float y = target().centerY();
        // Both branches write back the centre read before scale() was called, so these reads must
        // stay ahead of the scale change. Fresh reads after it would be taken from the resized
        // target.
        if(percent<1f) {
            float scale = U.intervalWeight(fromScale, toScale, percent);
            target().scale(scale);
            target().centerX(x);
            target().centerY(y);
            return false;
        } else {
            target().scale(toScale);
            target().centerX(x);
            target().centerY(y);
            return true;
        }
    }
}

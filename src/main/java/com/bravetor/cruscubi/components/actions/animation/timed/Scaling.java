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
        // Scales linearly from fromScale to toScale. The last frame sets toScale exactly and
        // finishes.
        if(percent<1f) {
            float scale = U.intervalWeight(fromScale, toScale, percent);
            target().centerX();
            target().centerY();
            target().scale(scale);
            return false;
        } else {
            target().scale(toScale);
            return true;
        }
    }
}

/*
 * Sets alpha to percent each call, fading in linearly. It never reports completion itself.
 */
package com.bravetor.cruscubi.components.actions.animation.timed;

import com.bravetor.cruscubi.components.actions.control.Timed;

public class Appear extends Timed {
    public Appear(float duration) {
        super(duration);
    }

    @Override
    public boolean percentAct(float percent) {
        target().alpha(percent);
        return false;
    }
}

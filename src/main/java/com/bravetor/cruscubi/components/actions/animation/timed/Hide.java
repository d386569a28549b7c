/*
 * Sets alpha to 1 - percent each call, fading out linearly. It never reports completion itself.
 */
package com.bravetor.cruscubi.components.actions.animation.timed;

import com.bravetor.cruscubi.components.actions.control.Timed;

public class Hide extends Timed {
    public Hide(float duration) {
        super(duration);
    }

    @Override
    public boolean percentAct(float percent) {
        target().alpha(1f-percent);
        return false;
    }
}

/*
 * Fades the target out as alpha 1 - percent. It clears visible only on a call where percent is
 * exactly 1f, and it returns false throughout.
 */
package com.bravetor.cruscubi.components.actions.animation.timed;

import com.bravetor.cruscubi.components.actions.control.Timed;

public class HideAndInvisible extends Timed {
    public HideAndInvisible(float duration) {
        super(duration);
    }

    @Override
    public boolean percentAct(float percent) {
        target().alpha(1f-percent);
        if (percent==1f) {
            target().visible(false);
        }
        return false;
    }
}

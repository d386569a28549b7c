/*
 * A Delayed action whose no-argument act clears the target's visible flag.
 */
package com.bravetor.cruscubi.components.actions.animation;

import com.bravetor.cruscubi.components.actions.control.Delayed;

public class InvisibleAction extends Delayed {
    public InvisibleAction(float delay) {
        super(delay);
    }

    @Override
    public void act() {
        target().visible(false);
    }
}

/*
 * A Delayed action whose no-argument act sets the target visible.
 */
package com.bravetor.cruscubi.components.actions.animation;

import com.bravetor.cruscubi.components.actions.control.Delayed;

public class VisibleAction extends Delayed {
    public VisibleAction(float delay) {
        super(delay);
    }

    @Override
    public void act() {
        target().visible(true);
    }
}

/*
 * Fades the target in by speed*delta per call. Once a step would reach 1, it sets alpha to exactly
 * 1 and finishes.
 */
package com.bravetor.cruscubi.components.actions.animation;

import com.bravetor.cruscubi.components.actions.control.SpeedAction;

public class ShowAction extends SpeedAction {
    public ShowAction(float speed) {
        super(speed);
    }

    @Override
    public boolean act(float delta) {
        if (target().alpha()+speed*delta<1f) {
            target().alpha(target().alpha()+speed*delta);
            return false;
        } else {
            target().alpha(1);
            return true;
        }
    }
}

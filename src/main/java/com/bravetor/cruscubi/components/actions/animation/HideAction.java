/*
 * Fades the target's alpha by speed*delta per call. A step that would reach or pass zero sets
 * alpha to 0 and finishes.
 */
package com.bravetor.cruscubi.components.actions.animation;

import com.bravetor.cruscubi.components.actions.control.SpeedAction;

public class HideAction extends SpeedAction {
    public HideAction(float speed) {
        super(speed);
    }

    @Override
    public boolean act(float delta) {
        // A missing target finishes at once.
        if (target()==null) {
            return true;
        }
        if (target().alpha()>speed*delta) {
            target().alpha(target().alpha()-speed*delta);
            return false;
        } else {
            target().alpha(0f);
            return true;
        }
    }
}

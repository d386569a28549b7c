/*
 * Base for the up and down moves, holding the public stop coordinate that subclasses clamp y at.
 */
package com.bravetor.cruscubi.components.actions.animation;

import com.bravetor.cruscubi.components.actions.control.SpeedAction;

public abstract class MoveAction extends SpeedAction {

    public float stop=0;

    public MoveAction(float speed, float stop) {
        super(speed);
        this.stop = stop;
    }
}

/*
 * Slides the target down by speed*delta per call. Once a step would pass stop, it sets y to stop
 * exactly and finishes.
 */
package com.bravetor.cruscubi.components.actions.animation;

public class DownAction extends MoveAction {
    public DownAction(float speed) {
        // With no stop given, the floor is the lowest float.
        super(speed, -Float.MAX_VALUE);
    }

    public DownAction(float speed, float stop) {
        super(speed, stop);
    }

    @Override
    public boolean act(float delta) {
        if (target().y() - speed * delta < stop) {
            target().y(stop);
            return true;
        } else {
            target().y(target().y() - speed * delta);
            return false;
        }
    }
}

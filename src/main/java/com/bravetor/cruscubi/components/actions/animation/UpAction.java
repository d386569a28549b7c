/*
 * Raises y by speed*delta per call. Once a step would pass stop, it sets y to stop and finishes.
 */
package com.bravetor.cruscubi.components.actions.animation;

public class UpAction extends MoveAction {

    public UpAction(float speed, float stop) {
        super(speed, stop);
    }

    @Override
    public boolean act(float delta) {
        if (target().y()+speed*delta>stop) {
            target().y(stop);
            return true;
        } else {
            target().y(target().y()+speed * delta);
            return false;
        }
    }

}

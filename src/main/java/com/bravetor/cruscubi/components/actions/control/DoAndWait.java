/*
 * Calls the subclass act() on the first step after a reset, then finishes once more than
 * timeToWait of delta has built up on later steps.
 */
package com.bravetor.cruscubi.components.actions.control;

import com.bravetor.cruscubi.components.Action;

public abstract class DoAndWait extends Action{
    private final float timeToWait;
    private float currentTime = 0;
    private boolean done = false;

    public DoAndWait(float timeToWait){
        this.timeToWait = timeToWait;
        reset();
    }

    @Override
    public boolean act(float delta) {
        if(!done){
            done = true;
            act();
            // The firing step adds no time and returns false, so the wait only starts counting on
            // the next call.
            return false;
        }
        currentTime += delta;
        return currentTime > timeToWait;
    }

    @Override
    public void reset() {
        currentTime = 0;
        done = false;
    }

    public abstract void act();
}

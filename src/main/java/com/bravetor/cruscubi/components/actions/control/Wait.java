/*
 * Does nothing but finish once accumulated delta passes timeToWait; reset sets the elapsed time
 * back to zero.
 */
package com.bravetor.cruscubi.components.actions.control;

import com.bravetor.cruscubi.components.Action;

public class Wait extends Action{
    private final float timeToWait;
    private float currentTime = 0;

    public Wait(float timeToWait){
        this.timeToWait = timeToWait;
        reset();
    }

    @Override
    public boolean act(float delta) {
        currentTime += delta;
        // The test is strict, so with timeToWait 0 any positive delta finishes on the first step.
        return currentTime > timeToWait;
    }

    @Override
    public void reset() {
        currentTime = 0;
    }
}

/*
 * Counts down timeToAct, calls the subclass act() when the countdown runs out and reloads it, so
 * act(float) returns true only on each firing step.
 */
package com.bravetor.cruscubi.components.actions.control;

import com.bravetor.cruscubi.components.Action;

public abstract class Delayed extends Action{
    private final float timeToAct;
    private float currentTime = 0;

    public Delayed(float timeToWait){
        this.timeToAct = timeToWait;
        reset();
    }

    @Override
    public boolean act(float delta) {
        // The step fires when delta would take the countdown below zero: timeToAct 1 with steps of
        // 0.4 goes 1, 0.6, 0.2 and fires on the third call.
        if( currentTime - delta < 0){
            currentTime = timeToAct;
            act();
            return true;
        }
        currentTime -= delta;
        return false;
    }

    @Override
    public void reset() {
        currentTime = timeToAct;
    }

    public abstract void act();
}

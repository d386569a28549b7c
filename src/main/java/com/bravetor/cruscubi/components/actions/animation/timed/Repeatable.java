/*
 * Loops percentAct over a fixed period. Time accumulates delta and wraps by modulo, and reset
 * starts the cycle over from 0.
 */
package com.bravetor.cruscubi.components.actions.animation.timed;

import com.bravetor.cruscubi.components.Action;

public abstract class Repeatable extends Action {

    private float currentTime = 0;
    private final float period;

    public Repeatable(float period) {
        this.period = period;
    }

    @Override
    public boolean act(float delta) {
        currentTime += delta;
        // Exactly one period isn't wrapped, so percent can be 1. With period 2, a time of 2.5
        // wraps to 0.5, giving percent 0.25.
        if (currentTime > period) {
            currentTime%=period;
        }
        return percentAct(currentTime/period);
    }

    public abstract boolean percentAct(float percent);

    @Override
    public void reset() {
        this.currentTime=0;
    }
}

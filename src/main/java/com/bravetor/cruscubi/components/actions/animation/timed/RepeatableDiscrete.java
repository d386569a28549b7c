/*
 * Calls discreteAct each time accumulated time passes the period and returns its result. Other
 * calls return false.
 */
package com.bravetor.cruscubi.components.actions.animation.timed;

import com.bravetor.cruscubi.components.Action;

public abstract class RepeatableDiscrete extends Action {

    private float currentTime = 0;
    private final float period;

    public RepeatableDiscrete(float period) {
        this.period = period;
    }

    @Override
    public boolean act(float delta) {
        currentTime += delta;
        // A delta spanning several periods still fires once, because the modulo drops the extra
        // whole periods. With period 1, a delta of 2.5 leaves 0.5.
        if (currentTime > period) {
            currentTime%=period;
            return discreteAct();
        }
        return false;
    }

    public abstract boolean discreteAct();

    @Override
    public void reset() {
        this.currentTime=0;
    }
}

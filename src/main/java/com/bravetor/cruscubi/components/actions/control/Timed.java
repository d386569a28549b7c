/*
 * Spreads a subclass's work over maxTime by passing percentAct the elapsed fraction of that time,
 * capped at 1.
 */
package com.bravetor.cruscubi.components.actions.control;

import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Actor;

public abstract class Timed <OWNER extends Actor> extends Action<OWNER> {
    private final float maxTime;
    private float currentTime = 0;

    public Timed(float maxTime){
        this.maxTime = maxTime;
    }

    @Override
    public boolean act(float delta) {
        currentTime += delta;
        // True from percentAct ends the action early; otherwise it ends once the elapsed time
        // reaches maxTime. With maxTime 2, elapsed 0.5 passes 0.25 and elapsed 2.3 passes 1.
        if( percentAct(currentTime > maxTime ? 1 : currentTime / maxTime)) return true;
        return currentTime >= maxTime;
    }

    @Override
    public void reset() {
        currentTime = 0;
    }

    public abstract boolean percentAct(float percent);
}

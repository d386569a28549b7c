/*
 * Repeats one child action without end: each time the child finishes it is reset, and act itself
 * never reports completion.
 */
package com.bravetor.cruscubi.components.actions.control;

import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Actor;

public class Repeat<OWNER extends Actor> extends Action<OWNER> {
    private final Action<OWNER> action;

    public Repeat(Action<OWNER> action ){
        this.action = action;
    }

    @Override
    public boolean act(float delta) {
        if(action.act(delta)){
            action.reset();
        }
        // Because this always returns false, a Linked or Parallel holding it never sees it finish.
        return false;
    }

    @Override
    public void reset() {
        action.reset();
    }

    @Override
    public void target(OWNER actor){
        super.target(actor);
        action.target(actor);
    }
}

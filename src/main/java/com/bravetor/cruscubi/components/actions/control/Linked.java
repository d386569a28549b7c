/*
 * Steps its child actions one at a time in order, all aimed at the same target actor, and finishes
 * when the last child's act returns true.
 */
package com.bravetor.cruscubi.components.actions.control;

import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Actor;

public class Linked<OWNER extends Actor> extends Action<OWNER> {
    private final Action<OWNER>[] actions;
    private int currentAction = 0;

    public Linked(Action<OWNER> ...actions){
        this.actions = actions;
    }

    @Override
    public boolean act(float delta) {
        if(actions[currentAction].act(delta)){
            ++currentAction;
            // After the last child finishes, currentAction equals actions.length, so reset() has
            // to run before act is called again.
            if( currentAction >= actions.length){
                return true;
            }
            // Each later child is reset just before its first step, so a reused child starts
            // fresh.
            actions[currentAction].reset();
        }
        return false;
    }

    @Override
    public void reset() {
        currentAction = 0;
        // Only the first child is reset here; the others are reset as the chain reaches them.
        actions[currentAction].reset();
    }

    @Override
    public void target(OWNER actor){
        super.target(actor);
        for( Action<OWNER> action : actions){
            action.target(actor);
        }
    }
}

/*
 * Steps every unfinished child with the same delta on each frame, and finishes once all of them
 * have finished. The finished flags record which children already returned true, so they are not
 * stepped again until reset() clears the flags.
 */
package com.bravetor.cruscubi.components.actions.control;

import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Actor;

public class Parallel<OWNER extends Actor> extends Action<OWNER> {
    private final Action<OWNER> [] actions;
    private final boolean[] finished;

    public Parallel(Action<OWNER>... actions){
        this.actions = actions;
        this.finished =  new boolean[actions.length];
        for( int i = 0; i < finished.length; ++i){
            finished[i] = false;
        }
    }

    @Override
    public boolean act(float delta) {
        // active records whether any child was unfinished at the start of this step, so true comes
        // one step after the last child finishes: children finishing on frames 2 and 3 make this
        // return true on frame 4.
        boolean active = false;
        for (int i = 0; i < finished.length; ++i){
            if(!finished[i]){
                if(actions[i].act(delta)) {
                    finished[i] = true;
                }
                active = true;
            }
        }
        return !active;
    }

    @Override
    public void reset() {
        for( Action<OWNER> action : actions){
            action.reset();
        }
        // Cleared flags let every child run again on the next act.
        for( int i = 0; i < finished.length; ++i){
            finished[i] = false;
        }
    }

    @Override
    public void target(OWNER actor){
        super.target(actor);
        for( Action<OWNER> action : actions){
            action.target(actor);
        }
    }
}

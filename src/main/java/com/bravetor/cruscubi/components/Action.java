/*
 * Base for per-tick behaviours run on an Actor, plus static helpers that replace one action of a
 * pair with the other. An Actor owns an action through target: Actor.addAction sets it and calls
 * reset, Actor.doAct calls act each tick and removes the action once act returns true, and
 * removeAction clears the target again. Each helper first clears any action of either class in its
 * pair, so a show and a hide, for example, never run together, and then adds the new one.
 */
package com.bravetor.cruscubi.components;

import com.bravetor.cruscubi.components.actions.animation.DownAction;
import com.bravetor.cruscubi.components.actions.animation.HideAction;
import com.bravetor.cruscubi.components.actions.animation.InvisibleAction;
import com.bravetor.cruscubi.components.actions.animation.ShowAction;
import com.bravetor.cruscubi.components.actions.animation.UpAction;
import com.bravetor.cruscubi.components.actions.animation.VisibleAction;

public abstract class Action<OWNER extends Actor> {

    /**
     * Null until Actor.addAction sets it, and null again after removeAction or removeAllActions;
     * Actor.doAct skips any action whose target is not the actor being ticked.
     */
    private OWNER target;

    public Action() {
    }

    public OWNER target() {
        return target;
    }

    public void target(OWNER target) {
        this.target = target;
    }

    /**
     * Called by Actor.addAction on every attach, including a move from another actor, so state
     * that must restart belongs here.
     */
    public void reset() {
    }

    /**
     * Returning true ends the action: the owning actor removes it and clears its target.
     */
    public abstract boolean act(float delta);

    /* animation */


    public static void hide(Actor actor, float speed) {
        clearActions(actor, ShowAction.class, HideAction.class);
        actor.addAction(new HideAction(speed));
    }

    public static void show(Actor actor, float speed) {
        clearActions(actor, ShowAction.class, HideAction.class);
        actor.addAction(new ShowAction(speed));
    }

    public static void up(Actor actor, float speed, float stop) {
        clearActions(actor, UpAction.class, DownAction.class);
        actor.addAction(new UpAction(speed, stop));
    }

    public static void down(Actor actor, float speed, float stop) {
        clearActions(actor, UpAction.class, DownAction.class);
        actor.addAction(new DownAction(speed, stop));
    }


    public static void invisible(Actor actor, float delay) {
        clearActions(actor, VisibleAction.class, InvisibleAction.class);
        actor.addAction(new InvisibleAction(delay));
    }

    public static void visible(Actor actor, float delay) {
        clearActions(actor, VisibleAction.class, InvisibleAction.class);
        actor.addAction(new VisibleAction(delay));
    }

    /**
     * With no classes every action goes; otherwise only actions whose exact runtime class is
     * listed are removed, so subclasses survive (clearExtended matches them). Removing inside the
     * loop is allowed because a CopyOnWriteArrayList iterator walks a snapshot.
     */
    public static void clearActions(Actor actor, Class... classes) {
        if (classes == null || classes.length == 0) {
            //noinspection unchecked
            for (Action action : actor.getActions()) {
                actor.removeAction(action);
            }
        } else {
            //noinspection unchecked
            for (Action action : actor.getActions()) {
                for (Class type : classes) {
                    if (action.getClass() == type) {
                        actor.removeAction(action);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Matches type and every subtype, unlike the exact class test in clearActions.
     */
    public static void clearExtended(Actor actor, Class<?> type) {
        //noinspection unchecked
        for (Action action : actor.getActions()) {
            if (type.isAssignableFrom(action.getClass())) {
                actor.removeAction(action);
            }
        }
    }
}

/*
 * Plays a three-phase popup on the actor passed in, not on target(). timeState grows by
 * delta*speed through a fade-in, a hold at full alpha, and a fade-out while y moves by up to
 * DISAPPEAR_DISTANCE. The two factories share the constructor and differ in phase lengths,
 * distance and detaching.
 */
package com.bravetor.cruscubi.components.actions.animation;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.control.SpeedAction;

public class ShowAndDisappearAction extends SpeedAction {

    private Actor actor;

    private float STATE_APPEAR = 0.15f; // 0 - STATE_APPEAR
    private float STATE_SHOW = STATE_APPEAR + 0.4f; // STATE_APPEAR - STATE_SHOW
    private float STATE_DISAPPEAR = STATE_SHOW + 2f; // STATE_SHOW - STATE_DISAPPEAR

    private float DISAPPEAR_DISTANCE = Q.squareSize()*3;

    private boolean detachAfterEnd = true;

    private float timeState=0;
    private float initY=0;

    /**
     * Reached only through the factories. y is captured here, and the fade-out phase rewrites y
     * from it, so any later move of the actor is overwritten.
     */
    private ShowAndDisappearAction (float speed, Actor actor) {
        super(speed);
        this.actor=actor;
        this.initY=actor.y();
    }

    /**
     * Maps x onto 0..1 across xMin..xMax. For example, timeState 1.55 in the number's fade-out
     * (0.55 to 2.55) gives 0.5, so alpha is 0.5 and y is raised by half the distance.
     */
    private float translate(float x, float xMin, float xMax) {
        return (x-xMin)/(xMax-xMin);
    }

    @Override
    public boolean act(float delta) {
        timeState+=delta*speed;
        if(timeState<=STATE_APPEAR) {
            this.actor.alpha(translate(timeState, 0f, STATE_APPEAR));
            return false;
        } else if(timeState<=STATE_SHOW) {
            this.actor.alpha(1f);
            return false;
        } else if(timeState<=STATE_DISAPPEAR) {
            this.actor.alpha(1f-translate(timeState,STATE_SHOW, STATE_DISAPPEAR));
            this.actor.y(initY + translate(timeState, STATE_SHOW, STATE_DISAPPEAR)*DISAPPEAR_DISTANCE );
            return false;
        } else  {
            this.actor.alpha(0f);
            if(detachAfterEnd) {
              this.actor.detachSelf();
            }
            return true;
        }
    }

    public static ShowAndDisappearAction forNumber(float speed, Actor actor){
        return new ShowAndDisappearAction(speed, actor);
    }

    /**
     * Gives a longer fade-in and hold, then a short fade-out with no movement. The actor stays
     * attached at alpha 0.
     */
    public static ShowAndDisappearAction forCombo(float speed, Actor actor){
        ShowAndDisappearAction action = new ShowAndDisappearAction(speed, actor);
        action.STATE_APPEAR = 0.3f; // 0 - STATE_APPEAR
        action.STATE_SHOW = action.STATE_APPEAR + 1.5f; // STATE_APPEAR - STATE_SHOW
        action.STATE_DISAPPEAR = action.STATE_SHOW + 0.5f; // STATE_SHOW - STATE_DISAPPEAR
        action.DISAPPEAR_DISTANCE = 0;
        action.detachAfterEnd = false;
        return action;
    }

}

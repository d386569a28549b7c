/*
 * Pins the target's centre to another actor's centre plus an offset on every call. act always
 * returns false, so it never finishes by itself.
 */
package com.bravetor.cruscubi.components.actions.animation.timed;

import com.bravetor.cruscubi.components.Action;
import com.bravetor.cruscubi.components.Actor;

public class KeepToTarget extends Action {

    private final Actor targetActor;
    private final float transformX;
    private final float transformY;

    public KeepToTarget(Actor actor, float transformX, float transformY) {
        this.targetActor=actor;
        this.transformX=transformX;
        this.transformY=transformY;
    }

    private float targetCenterX() {
        // Takes the other actor's centre from its parent's space to stage space, then into the
        // target's parent's space. This lets the two actors have different parents and keeps the
        // target in step as either parent moves.
        return target().parent().stageToLocalX(targetActor.parent().localToStageX(targetActor.centerX())) + transformX;
    }

    private float targetCenterY() {
        return target().parent().stageToLocalY(targetActor.parent().localToStageY(targetActor.centerY())) + transformY;
    }

    @Override
    public boolean act(float delta) {
        target().centerX(targetCenterX()).centerY(targetCenterY());
        return false;
    }
}

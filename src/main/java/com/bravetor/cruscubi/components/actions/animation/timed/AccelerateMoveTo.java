/*
 * Uses the same accelerate-then-brake curve as AccelerateMove. Here the destination is another
 * actor's centre plus a fixed offset, recomputed on every call, so the path bends if that actor
 * moves. The start is still captured when the target is set.
 */
package com.bravetor.cruscubi.components.actions.animation.timed;

import com.bravetor.cruscubi.U;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.control.Timed;

public class AccelerateMoveTo<OWNER extends Actor> extends Timed<OWNER> {

    private float startCenterX = 0;
    private float startCenterY = 0;

    private final Actor actor;
    private final float transformX;
    private final float transformY;

    private final float t1;
    private final float t2;
    private final float a1;
    private final float a2;

    public AccelerateMoveTo(Actor actor, float transformX,  float transformY, float duration, float t1) {
        super(duration);
        this.actor=actor;
        this.transformX=transformX;
        this.transformY=transformY;

        this.t1=t1;
        this.t2=1f-t1;
        this.a1=2f/(t1*t1 + t1*(1f-t1));
        this.a2=-a1*t1/(1f-t1);
    }

    @Override
    public void target(OWNER target){
        super.target(target);
        if(target!=null) {
            startCenterX = target.centerX();
            startCenterY = target.centerY();
        }
    }

    private float targetCenterX() {
        // Converts the other actor's centre from its parent's space to stage space, then into the
        // target's parent's space, so the two actors can sit under different parents. Both parents
        // are dereferenced.
        return target().parent().stageToLocalX(actor.parent().localToStageX(actor.centerX())) +transformX;
    }

    private float targetCenterY() {
        return target().parent().stageToLocalY(actor.parent().localToStageY(actor.centerY())) +transformY;
    }

    @Override
    public boolean percentAct(float percent) {
        if(percent<1f) {
            float progress;
            if(percent<t1) {
                progress = a1* percent *percent/2f;
            } else {
                // Past t1, progress is the distance covered up to t1, plus travel at peak speed
                // a1*t1, minus the braking term. At percent 1 this sums to t1 + 2(1-t1) - (1-t1) =
                // 1.
                progress = a1*t1*t1/2 + a1*t1*(percent-t1)+ a2*(percent-t1)*(percent-t1)/2;
            }
            float centerX = U.intervalWeight(startCenterX, targetCenterX(), progress );
            float centerY = U.intervalWeight(startCenterY, targetCenterY(), progress );
            target().centerX(centerX).centerY(centerY);
            return false;
        } else {
            // The last frame lands on the destination as it is now, even if it moved since the
            // previous frame.
            target().centerX(targetCenterX()).centerY(targetCenterY());
            return true;
        }

    }
}

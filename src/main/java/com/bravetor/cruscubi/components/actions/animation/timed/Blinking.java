/*
 * Repeats a fade each period, with alpha going 0 to 1 over the first half and back to 0 over the
 * second. For example, percent 0.75 gives 0.5.
 */
package com.bravetor.cruscubi.components.actions.animation.timed;

public class Blinking extends Repeatable {
    public Blinking(float period) {
        super(period);
    }

    @Override
    public boolean percentAct(float percent) {
        // Without a target nothing is drawn, but the action keeps running.
        if(target()!=null) {
            if (percent<.5f) {
                target().alpha(percent * 2);
            } else {
                float visibility=(1f-percent) * 2;
                if (visibility>1f){
                    visibility=1;
                }
                if (visibility<0) {
                    visibility=0;
                }
                target().alpha(visibility);
            }
        }
        return false;
    }

}

/*
 * Runs a timed fade across the grid's columns. Each call advances currentTime by delta/time, and
 * every non-null square in a column gets that column's alpha once currentTime passes the column's
 * threshold.
 */
package com.bravetor.cruscubi.components.actions.animation;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actions.control.SpeedAction;
import com.bravetor.cruscubi.components.actors.square.Squares;

public class IntroSwipeAction extends SpeedAction {
    private final Squares squares;
    private float currentTime=0f;

    public IntroSwipeAction(Squares squares, float time){
        super(1/time);
        this.squares=squares;
    }

    @Override
    public boolean act(float delta) {
        currentTime+=speed*delta;
        if(currentTime<1f) {
            setShadowOffset(currentTime);
            return false;
        } else {
            setShadowOffset(1f);
            return true;
        }
    }

    private void setShadowOffset(float offset) {
        for(int x=5;x< Q.sizeX();x++){
            // Columns start later the smaller x is. At offset 1, column 9 gets alpha 1, column 8
            // gets 0.75 and column 6 gets 0.25, while column 5 is skipped because calc is 0, not
            // above it.
            float calc = offset-(9-x)/4f;
            if(calc>0) {
                for(int y=0; y< Q.sizeY(); y++){
                    Square square =squares.get(x,y);
                    if(square!=null) {
                        square.alpha =calc;
                    }
                }
            }
        }
    }
}

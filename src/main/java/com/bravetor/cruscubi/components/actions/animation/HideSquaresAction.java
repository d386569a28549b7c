package com.bravetor.cruscubi.components.actions.animation;

import com.bravetor.cruscubi.components.Square;
import com.bravetor.cruscubi.components.actions.control.SpeedAction;

import java.util.List;

public class HideSquaresAction extends SpeedAction {

    private final List<Square> squares;

    public HideSquaresAction(float speed, List<Square> squares) {
        super(speed);
        this.squares=squares;
    }

    @Override
    public boolean act(float delta) {
        // stillFading is set while any square still had alpha left to remove. The action finishes
        // only when every square is at 0, and an empty list finishes on the first call.
        boolean stillFading=false;
        for(Square square : squares) {
            if(square.alpha<this.speed*delta) {
                square.alpha=0;
            } else {
                square.alpha-=this.speed*delta;
                stillFading=true;
            }
        }
        return !stillFading;
    }
}

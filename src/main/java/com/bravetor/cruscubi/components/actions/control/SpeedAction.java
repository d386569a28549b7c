/*
 * Abstract action that only holds a public, changeable speed value set by its constructor.
 */
package com.bravetor.cruscubi.components.actions.control;

import com.bravetor.cruscubi.components.Action;

public abstract class SpeedAction extends Action {
    public float speed = 1;

    public SpeedAction(float speed){
        this.speed = speed;
    }
}

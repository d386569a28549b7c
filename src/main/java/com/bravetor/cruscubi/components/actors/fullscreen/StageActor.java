/*
 * Base for screen-level actors: an optional Background child, several empty lifecycle hooks, and
 * back(), which returns false unless a subclass handles it.
 */
package com.bravetor.cruscubi.components.actors.fullscreen;

import java.util.Map;

public class StageActor extends FullScreenActor {

    private final Background background;

    public StageActor(Background background) {
        super(null);
        this.background = background;
        addChild(background);
    }

    public StageActor() {
        background = null;
    }

    public StageActor setBG(int color) {
        // Works only with the Background constructor; the no-argument one leaves background null.
        background.changeColor(color);
        return this;
    }

    public boolean back() {
        return false;
    }

    public void menu() {

    }

    public void before(Map<String, Object> params) {
    }

    public void after() {
    }

    public void deactivationStarted() {
    }

    public void activationFinished() {
    }
}

/*
 * normalize() places the actor at the origin, sizes it to Q.width() by Q.height() and sets scale
 * to 1; it runs on construction, can be called again later, and returns the actor for chaining.
 */
package com.bravetor.cruscubi.components.actors.fullscreen;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * An Actor that covers the whole screen, sized to the current
 * screen dimensions
 */
public class FullScreenActor extends Actor {

    public FullScreenActor() {
        this(null);
        normalize();
    }

    public FullScreenActor(TextureRegion region) {
        super(region);
        clickable(true);
        normalize();
    }

    public FullScreenActor normalize() {
        x(0);
        y(0);
        width(Q.width());
        height(Q.height());
        scaleX(1);
        scaleY(1);
        return this;
    }
}

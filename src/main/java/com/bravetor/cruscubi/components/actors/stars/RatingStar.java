/*
 * An empty star outline with a filled star child over it; the fill stays hidden until
 * toggle(true), and the actor is clickable so subclasses can take touches.
 */
package com.bravetor.cruscubi.components.actors.stars;

import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.files.Regions;

public class RatingStar extends Actor {

    private final Actor star = new Actor(Regions.region("star_big"));

    public RatingStar() {
        super(Regions.region("star_big_empty"));
        addChild(star);
        star.centerXToParentCenterX().y(8f).visible(false);
        clickable(true);
    }

    public void toggle(boolean on) {
        star.visible(on);
    }
}

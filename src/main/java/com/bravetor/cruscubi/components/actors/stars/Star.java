/*
 * A star image over a half-transparent shadow. The actor takes the star's size, and the shadow is
 * scaled so its width matches the star's; shadowOffset moves the shadow vertically, and
 * enableShadow and disableShadow show or hide it.
 */
package com.bravetor.cruscubi.components.actors.stars;

import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.files.Regions;

public class Star extends Actor {

    public static final float SMALL_STAR_SCALE = 0.4f;

    protected final Actor shadow = new Actor(Regions.region("star_big_shadow"));
    protected final Actor star = new Actor(Regions.region("star_big"));

    public Star() {
        width(star.parentWidth()).height(star.parentHeight());
        // The same factor is used on both axes to keep the shadow's shape. For example, a star 200
        // wide and a shadow 250 wide give 0.8.
        final float shadowScale = star.parentWidth() / shadow.parentWidth();
        shadow.scaleX(shadowScale);
        shadow.scaleY(shadowScale);
        shadow.alpha(0.5f);
        // The shadow is added before the star so that it lies behind it.
        addChild(shadow);
        addChild(star);
    }

    public void shadowOffset(float shadowOffset) {
        shadow.y(shadowOffset);
    }

    public void disableShadow() {
        shadow.visible(false);
    }

    public void enableShadow() {
        shadow.visible(true);
    }

}

/*
 * A two-state switch whose on and off images sit in one container, with only one of them visible.
 * A release on the actor flips the state, shows the matching image, calls the subclass's toggle
 * and logs an analytics event with the name and the new value.
 */
package com.bravetor.cruscubi.components.actors;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.analytics.AnalyticsProperty;
import com.bravetor.cruscubi.components.Actor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public abstract class Toggle extends Actor {
    protected boolean toggle = true;
    protected String name;
    protected final Actor on;
    protected final Actor off;

    protected final Actor toggleActor;

    public Toggle(TextureRegion on, TextureRegion off, String name) {
        clickable(true);
        this.on = new Actor(on);
        this.off = new Actor(off).visible(false);
        this.name = name;
        toggleActor = new Actor();
        toggleActor.addChild(this.on);
        toggleActor.addChild(this.off);
        addChild(toggleActor);
        // The actor takes the off image's size, and the state starts true with the on image
        // showing.
        width(this.off.parentWidth());
        height(this.off.parentHeight());
    }

    public void setToggleAlpha(float a) {
        toggleActor.alpha(a);
    }

    public void setImageAlpha(float a) {
        on.alpha(a);
        off.alpha(a);
    }

    @Override
    public boolean touchDown(float x, float y) {
        if (!visible()) {
            return false;
        }
        return true;
    }

    @Override
    public void touchUp(float x, float y) {
        if (hit(x, y)) {
            toggle = ! toggle;
            refreshToggle(toggle);
            toggle(toggle);
            Controller.analytics.event("TOGGLE"  , AnalyticsProperty.p("NAME", name), AnalyticsProperty.p("VALUE", String.valueOf(toggle)));
        } else {
            // A release outside the actor keeps the state and only re-applies its images.
            refreshToggle(toggle);
        }
    }

    public void refreshToggle(boolean state) {
        // Also sets the field, so callers can sync the display from saved state without triggering
        // toggle() or analytics.
        toggle = state;
        on.visible(state);
        off.visible(!state);
    }

    public abstract void toggle(boolean state);
}

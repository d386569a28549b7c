/*
 * Full-screen modal base: a white band that holds the content, with darkened areas and shadow
 * lines above and below it, popped and hidden through fade actions. Subclasses add content to
 * whiteOverlay and size the band with windowHeight or zone. They then use pop and hide or back to
 * show and close it, and the duration of both animations is ANIMATION_TIME.
 */
package com.bravetor.cruscubi.components.actors.store;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.animation.timed.Appear;
import com.bravetor.cruscubi.components.actions.animation.timed.HideAndInvisible;
import com.bravetor.cruscubi.files.Regions;

public class Window extends Actor {
    /**
     * Duration of the appear and hide animations; StoreActor also waits this long before acting on
     * a hidden window.
     */
    public static final float ANIMATION_TIME = 0.3f;
    private final Actor topBlack = new Actor(Regions.region("black_square"));
    private final Actor downBlack = new Actor(Regions.region("black_square"));
    private final BlackLine topBlackLine = new BlackLine().orientation(BlackLine.ShadowDirection.UP);
    private final BlackLine downBlackLine = new BlackLine();
    private final Actor white = new Actor(Regions.region("white_square"));
    private final Actor whiteOverlay = new Actor().clickable(true);

    public Window() {
        super();
        addChild(white);
        addChild(topBlack);
        addChild(topBlackLine);
        addChild(downBlack);
        addChild(downBlackLine);
        addChild(whiteOverlay);
        clickable(true);
        visible(false);
        width(Q.width());
        height(Q.height());
    }

    /**
     * Places the white band between y down and y up. The black areas fill the space from up to the
     * top and from 0 to down, and each gets a shadow line along the edge that faces the band.
     */
    protected Window zone(float down, float up){
        white.width(Q.width());
        white.height(up - down);
        white.x(0).y(down);
        whiteOverlay.x(white.x()).y(white.y()).width(white.width()).height(white.height());
        topBlack.width(Q.width());
        topBlack.height(Q.height() - up);
        topBlack.x(0).y(up);
        topBlackLine.width(Q.width());
        topBlackLine.x(topBlack.x()).y(topBlack.y());
        downBlack.width(Q.width());
        downBlack.height(down);
        downBlack.x(0).y(0);
        downBlackLine.width(Q.width());
        downBlackLine.x(downBlack.x()).y(downBlack.parentHeight() - downBlackLine.parentHeight());
        return this;
    }

    /**
     * A black alpha of exactly 0 hides the shade areas and their lines instead of drawing them
     * fully transparent.
     */
    protected Window alpha(float white, float black) {
        this.white.alpha(white);
        if (black == 0f) {
            topBlack.visible(false);
            topBlackLine.visible(false);
            downBlack.visible(false);
            downBlackLine.visible(false);
        } else {
            topBlack.visible(true);
            topBlackLine.visible(true);
            downBlack.visible(true);
            downBlackLine.visible(true);
            topBlack.alpha(black);
            topBlackLine.alpha(black);
            downBlack.alpha(black);
            downBlackLine.alpha(black);
        }
        return this;
    }

    public Window pop() {
        // Removes a hide that may still be running, so its invisible step cannot fire after the
        // window has reappeared.
        removeAllActions();
        visible(true);
        addAction(new Appear(ANIMATION_TIME));
        return this;
    }

    public void hide() {
        removeAllActions();
        addAction(new HideAndInvisible(ANIMATION_TIME));
    }

    protected Actor whiteOverlay() {
        return whiteOverlay;
    }

    /**
     * Centres a band of the given height: on a 1000-high screen a height of 400 gives zone(300,
     * 700).
     */
    protected void windowHeight(float height){
        float downUp = (Q.height() - height) / 2;
        zone(downUp, height + downUp);
    }

    public boolean back() {
        // Only a visible window with alpha above 0 counts as open. The true result tells the
        // caller the back action was used.
        if (visible() && alpha() > 0f) {
            hide();
            return true;
        }
        return false;
    }
}

/*
 * Draws a strip as wide as the screen from the "inner_shadow2" region, with its height taken from
 * that region. The orientation chosen through the chainable orientation call decides whether it is
 * drawn as is (DOWN, the default) or turned 180 degrees (UP).
 */
package com.bravetor.cruscubi.components.actors.store;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.files.Regions;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BlackLine extends Actor {
    private final TextureRegion line = Regions.region("inner_shadow2");
    /**
     * Only UP and DOWN are handled in drawElse, so this field picks between the two draw calls.
     */
    private ShadowDirection shadowDirection = ShadowDirection.DOWN;

    public BlackLine() {
        super();
        height((float) line.getRegionHeight());
        width(Q.width());
    }

    public BlackLine orientation(ShadowDirection shadowDirection) {
        this.shadowDirection = shadowDirection;
        return this;
    }

    @Override
    public void drawElse() {
        if (shadowDirection == ShadowDirection.DOWN) {
            // The region is stretched to the actor's stage size, unrotated, at the current stage
            // alpha.
            draw(
                    line,
                    getStageX(),
                    getStageY(),
                    getStageWidth(),
                    getStageHeight(),
                    0,
                    getStageAlpha()
            );
        } else if (shadowDirection == ShadowDirection.UP) {
            // rotated by 180 degrees around the opposite corner
            draw(
                    line,
                    getStageX() + getStageWidth(),
                    getStageY() + getStageHeight(),
                    getStageWidth(),
                    getStageHeight(),
                    180,
                    getStageAlpha()
            );
        }
    }

    public enum ShadowDirection {
        UP,
        DOWN;
    }
}

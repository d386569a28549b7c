/*
 * A full-screen background that switches between the given texture variants and can add a black
 * rectangle child at 0.6 alpha.
 */
package com.bravetor.cruscubi.components.actors.fullscreen;

import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.files.Regions;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Background extends FullScreenActor {

    private final TextureRegion[] regions;

    public Background(boolean addTopBlackRectangle, TextureRegion... regions) {
        super(regions[0]);
        this.regions = regions;
        this.clickable(false);
        if (addTopBlackRectangle) {
            Actor black = new Actor(Regions.region("black_square"));
            black.width(Q.width());
            // The rectangle's height is the screen height minus Q.squareSize() times Q.sizeY().
            black.height(Q.height() - Q.squareSize() * Q.sizeY());
            black.y(0);
            black.alpha(0.6f);
            addChild(black);
        }
    }

    public void changeColor(int index) {
        // Index 0 or any index past the end falls back to the first region; with three regions,
        // changeColor(5) shows regions[0].
        if (index < regions.length && index != 0) {
            region(regions[index]);
        } else {
            region(regions[0]);
        }
    }
}

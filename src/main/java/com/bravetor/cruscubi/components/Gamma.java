/*
 * Loads 18 atlas regions named by a prefix followed by 0 to 17, returns them by colour index, and
 * maps NO_COLOR and every other index to fixed regions from Regions.
 */
package com.bravetor.cruscubi.components;

import com.bravetor.cruscubi.files.Regions;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Gamma {

    public static final int NO_COLOR = 18;
    public static final int WHITE = 19;
    private final TextureRegion[] REGIONS = new TextureRegion[18];


    public Gamma(TextureAtlas atlas, String prefix) {
        // findRegion returns null for a missing name, and getRegion passes that null on.
        for (int i = 0; i < REGIONS.length; i++)
            REGIONS[i] = atlas.findRegion(prefix + i);
    }

    public TextureRegion getRegion(int index) {
        if (index < REGIONS.length && index >= 0)
            return REGIONS[index];
        if (index == NO_COLOR)
            return Regions.region("base18");
        if (index == WHITE)
            return Regions.region("white_square");
        // Every index from neither range, negative or above 19, gets the same region as WHITE.
        return Regions.region("white_square");
    }
}

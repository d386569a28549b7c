/*
 * Loads eight texture regions named by appending a digit to a base name and returns one for each
 * Direction. The digits follow a numeric keypad layout: 8 is up, 2 is down, 7 is up-left, 3 is
 * down-right, and 5 is never loaded.
 */
package com.bravetor.cruscubi.components.actors.square;

import com.bravetor.cruscubi.files.Regions;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class OuterEffect {
    private final TextureRegion region1, region2, region3, region4, region6, region7, region8, region9;

    public OuterEffect(String inputName) {
        region1 = Regions.region(inputName + "1");
        region2 = Regions.region(inputName + "2");
        region3 = Regions.region(inputName + "3");
        region4 = Regions.region(inputName + "4");

        region6 = Regions.region(inputName + "6");
        region7 = Regions.region(inputName + "7");
        region8 = Regions.region(inputName + "8");
        region9 = Regions.region(inputName + "9");
    }

    public TextureRegion provide(Direction direction) {
        switch (direction) {
            case UP:
                return region8;
            case UP_RIGHT:
                return region9;
            case RIGHT:
                return region6;
            case DOWN_RIGHT:
                return region3;
            case DOWN:
                return region2;
            case DOWN_LEFT:
                return region1;
            case LEFT:
                return region4;
            case UP_LEFT:
                return region7;
        }
        // A switch statement does not count as exhaustive in Java, so a throw or return is
        // required here; every current constant returns above.
        throw new IllegalArgumentException("Invalid direction got: " + direction);
    }

    /**
     * The height of the DOWN region serves as the base size for this effect.
     */
    public float defaultSize() {
        return region2.getRegionHeight();
    }
}

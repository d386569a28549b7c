/*
 * Three empty star outlines, each with a filled star above it, arranged in a shallow arc around
 * the screen centre. reset hides the filled stars. replaceStar shows one by number, and getStar
 * returns it. resetOnFinal shows all three at once, each with a Bulb animation and its own sound,
 * starting at 0s, 0.5s and 1.0s.
 */
package com.bravetor.cruscubi.components.actors.stars;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.animation.timed.Bulb;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actions.control.Linked;
import com.bravetor.cruscubi.components.actors.square.Squares;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.sound.SoundType;

public class WinStars extends Actor {

    /**
     * Each outline sits 8 units below its filled star in y.
     */
    public static final float EMPTY_OFFSET = 8;

    private final Actor starEmpty1 = new Actor(Regions.region("star_big_empty"));
    private final Actor starEmpty2 = new Actor(Regions.region("star_big_empty"));
    private final Actor starEmpty3 = new Actor(Regions.region("star_big_empty"));

    private final Actor star1 = new Actor(Regions.region("star_big"));
    private final Actor star2 = new Actor(Regions.region("star_big"));
    private final Actor star3 = new Actor(Regions.region("star_big"));

    public WinStars() {
        addChild(starEmpty1.centerX(firstX()).centerY(firstY() - EMPTY_OFFSET));
        addChild(starEmpty2.centerX(secondX()).centerY(secondY() - EMPTY_OFFSET));
        addChild(starEmpty3.centerX(thirdX()).centerY(thirdY() - EMPTY_OFFSET));

        addChild(star1.centerX(firstX()).centerY(firstY()));
        addChild(star2.centerX(secondX()).centerY(secondY()));
        addChild(star3.centerX(thirdX()).centerY(thirdY()));
    }

    /**
     * The outlines stay visible, so only the empty shapes remain.
     */
    public void reset() {
        star1.visible(false);
        star2.visible(false);
        star3.visible(false);
        star1.removeAllActions();
        star2.removeAllActions();
        star3.removeAllActions();
    }

    public void resetOnFinal(Squares squares) {
        star1.removeAllActions();
        star2.removeAllActions();
        star3.removeAllActions();

        star1.visible(true);
        star2.visible(true);
        star3.visible(true);

        // The stars are made visible but fully transparent before their Bulb actions are added.
        star1.alpha(0f);
        star2.alpha(0f);
        star3.alpha(0f);

        Controller.soundService.play(SoundType.firstStarShort);
        star1.addAction(new Bulb(0.5f, GlassStar.PROGRESS_STAR_SCALE, 1.0f, 1.1f, 0, 0.5f));
        // Linked runs the Delayed first, so this star's sound and Bulb begin only after 0.5s. The
        // third star does the same after 1.0s.
        star2.addAction(new Linked<Actor>(new Delayed(0.5f) {
            public void act() {
                Controller.soundService.play(SoundType.secondStarShort);
            }
        }, new Bulb(0.5f, GlassStar.PROGRESS_STAR_SCALE, 1.0f, 1.1f, 0, 0.5f)));
        star3.addAction(new Linked<Actor>(new Delayed(1.0f) {
            public void act() {
                Controller.soundService.play(SoundType.thirdStarShort);
            }
        }, new Bulb(0.5f, GlassStar.PROGRESS_STAR_SCALE, 1.0f, 1.1f, 0, 0.5f)));
    }

    public void replaceStar(int starNum) {
        if (starNum == 1) star1.visible(true);
        if (starNum == 2) star2.visible(true);
        if (starNum == 3) star3.visible(true);
    }

    /**
     * Numbers other than 1 to 3 return null.
     */
    public Actor getStar(int starNum) {
        if (starNum == 1) return star1;
        if (starNum == 2) return star2;
        if (starNum == 3) return star3;
        return null;
    }

    /**
     * The middle star sits 0.2 squares higher in y than the outer two, which share one y.
     */
    public static float firstY() {
        return Q.height() - (Q.offsetY() + 4.8f) * Q.squareSize();
    }

    public static float secondY() {
        return Q.height() - (Q.offsetY() + 4.6f) * Q.squareSize();
    }

    public static float thirdY() {
        return firstY();
    }

    /**
     * The outer stars sit 1.8 squares either side of the centre. For example, a width of 720 and a
     * square size of 80 give x positions of 216, 360 and 504.
     */
    public static float firstX() {
        return Q.width() / 2 - Q.squareSize() * 1.8f;
    }

    public static float secondX() {
        return Q.width() / 2;
    }

    public static float thirdX() {
        return Q.width() / 2 + Q.squareSize() * 1.8f;
    }

}

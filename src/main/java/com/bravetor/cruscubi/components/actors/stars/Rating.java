/*
 * A rating prompt window with five touchable stars and a later button. Touching star n fills stars
 * 1 to n, records RATED, hides the window and sends a RATING analytics event with n. The fifth
 * star also calls Controller.redirectToRating. Pressing later sends rate 0 and records REJECTED if
 * the status was already SKIPPED, otherwise SKIPPED. pop clears every fill before showing the
 * window.
 */
package com.bravetor.cruscubi.components.actors.stars;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.analytics.AnalyticsProperty;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.components.actors.store.Window;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.files.teacher.Progress;

public class Rating extends Window {

    private final TextActor rateMePlease;
    private final RatingStar star1;
    private final RatingStar star2;
    private final RatingStar star3;
    private final RatingStar star4;
    private final RatingStar star5;
    private final Button later;

    public Rating() {
        windowHeight(Q.squareSize() * 6f);
        alpha(0.75f, 0.6f);

        rateMePlease = Controller.textMaker.normal("Rate me please!");
        whiteOverlay().addChild(rateMePlease);
        rateMePlease.centerXToParentCenterX().centerY(Q.squareSize() * 4.7f);

        // The width minus a 100-pixel margin on each side is split into five cells, and star k is
        // centred at (k−0.5) cells plus 100. For example, a width of 1280 gives cells of 216, with
        // star 1 at 208 and star 5 at 1072.
        final float starCellSize = (Q.width() - 200f) / 5f;

        star1 = new RatingStar() {
            public void touchUp(float x, float y) {
                Rating.this.starClicked(1);
                Controller.analytics.event("RATING", AnalyticsProperty.p("RATE", "1"));
            }
        };
        star1.scale(0.9f).centerX(starCellSize * 0.5f + 100f).centerY(Q.squareSize() * 3f);
        whiteOverlay().addChild(star1);

        star2 = new RatingStar() {
            public void touchUp(float x, float y) {
                Rating.this.starClicked(2);
                Controller.analytics.event("RATING", AnalyticsProperty.p("RATE", "2"));
            }
        };
        star2.scale(0.9f).centerX(starCellSize * 1.5f + 100f).centerY(Q.squareSize() * 3f);
        whiteOverlay().addChild(star2);

        star3 = new RatingStar() {
            public void touchUp(float x, float y) {
                Rating.this.starClicked(3);
                Controller.analytics.event("RATING", AnalyticsProperty.p("RATE", "3"));
            }
        };
        star3.scale(0.9f).centerX(starCellSize * 2.5f + 100f).centerY(Q.squareSize() * 3f);
        whiteOverlay().addChild(star3);

        star4 = new RatingStar() {
            public void touchUp(float x, float y) {
                Rating.this.starClicked(4);
                Controller.analytics.event("RATING", AnalyticsProperty.p("RATE", "4"));
            }
        };
        star4.scale(0.9f).centerX(starCellSize * 3.5f + 100f).centerY(Q.squareSize() * 3f);
        whiteOverlay().addChild(star4);

        star5 = new RatingStar() {
            public void touchUp(float x, float y) {
                Rating.this.starClicked(5);
                // Only the five-star choice redirects, and it does so after starClicked has
                // already hidden the window.
                Controller.redirectToRating();
                Controller.analytics.event("RATING", AnalyticsProperty.p("RATE", "5"));
            }
        };
        star5.scale(0.9f).centerX(starCellSize * 4.5f + 100f).centerY(Q.squareSize() * 3f);
        whiteOverlay().addChild(star5);

        later = new Button(Regions.region("button_later"), Regions.region("button_later_pressed"), SoundType.buttonClick) {
            public void click(float x, float y) {
                Controller.analytics.event("RATING", AnalyticsProperty.p("RATE", "0"));
                // Across two showings, later moves the status from SKIPPED to REJECTED. Any other
                // status, including RATED, becomes SKIPPED.
                if (Progress.getRatingStatus().status == Progress.RatingStatus.SKIPPED)
                    Progress.setRatingStatus(Progress.RatingStatus.REJECTED);
                else
                    Progress.setRatingStatus(Progress.RatingStatus.SKIPPED);
                Rating.this.hide();
            }
        };
        whiteOverlay().addChild(later);
        later.centerXToParentCenterX().centerY(Q.squareSize());

        alpha(0f);
    }

    /**
     * All fills are cleared so a choice from an earlier showing is not displayed.
     */
    public Window pop() {
        star1.toggle(false);
        star2.toggle(false);
        star3.toggle(false);
        star4.toggle(false);
        star5.toggle(false);
        return super.pop();
    }

    /**
     * Star k is filled when starNumber ≥ k. For example, 3 fills stars 1 to 3, and values below 1
     * fill none.
     */
    private void starClicked(int starNumber) {
        Progress.setRatingStatus(Progress.RatingStatus.RATED);
        star1.toggle(starNumber > 0);
        star2.toggle(starNumber > 1);
        star3.toggle(starNumber > 2);
        star4.toggle(starNumber > 3);
        star5.toggle(starNumber > 4);
        hide();
    }

}

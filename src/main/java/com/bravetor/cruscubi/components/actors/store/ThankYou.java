/*
 * Window shown after the last level is finished. It states the player's star progress out of three
 * stars per level and shows star and heart icons in the blank spaces left in the text. The
 * constructor stacks the text lines from the bottom of the white band, and pop fills in the
 * current numbers and lays out the star row again before the appear animation.
 */
package com.bravetor.cruscubi.components.actors.store;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.components.actors.stars.Star;
import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.sound.SoundType;

public class ThankYou extends Window {
    private final TextActor congratulations;
    private final TextActor youFinished;
    private final TextActor andGot;
    private final TextActor of;
    private final TextActor thankYou;
    private final Button ok;
    private final Actor star1;
    private final Actor star2;
	private final Actor heart;

    public ThankYou() {
		// White at 0.75 and black shades at 0.6; the alpha(0) at the end of the constructor makes
		// the whole window transparent until pop's Appear animation runs.
		alpha(0.75f, 0.6f);
        congratulations = Controller.textMaker.normal("Congratulations!",
                Q.width() - 100);
        youFinished = Controller.textMaker.normal(
				"You finished the last level", Q.width() - 100);
		andGot = Controller.textMaker.normalOfScale("and got",
				youFinished.scaleX());
		// The trailing spaces in this text and in the thank-you line leave room for the star and
		// heart icons placed in pop.
		of = Controller.textMaker.normalOfScale("of    !", youFinished.scaleX());
		thankYou = Controller.textMaker.normal("Thank you    !");

		// Lines are placed upward from y 300: and-got and of share y 500, the finished line is at
		// 600 and congratulations at 730.
		whiteOverlay().addChild(thankYou.y(300));
		whiteOverlay().addChild(andGot.y(thankYou.y() + 200));
		whiteOverlay().addChild(of.y(andGot.y()));
		whiteOverlay().addChild(youFinished.y(andGot.y() + 100));
		whiteOverlay().addChild(congratulations.y(youFinished.y() + 130));

		// 730 + 185 gives a band 915 high, which windowHeight centres on the screen.
		windowHeight(congratulations.y() + 185);

        ok = new Button(Regions.region("button_ok"),
                Regions.region("button_ok_pressed"), SoundType.buttonClick) {

            @Override
            public void click(float x, float y) {
				hide();
            }
        };

		star1 = new Star();
		star1.scale(0.5f);
		whiteOverlay().addChild(star1);

		star2 = new Star();
		star2.scale(star1.scaleX());
		whiteOverlay().addChild(star2);

		heart = new Actor(Regions.region("heart_store"));
		whiteOverlay().addChild(heart);

		whiteOverlay().addChild(ok.centerXToParentCenterX().centerY(120));
		alpha(0);
	}

	@Override
	public Window pop() {
		// Centring is done again here because the parent and text widths are final only once the
		// window is shown.
		congratulations.centerXToParentCenterX();
		youFinished.centerXToParentCenterX();
		thankYou.centerXToParentCenterX();
		heart.x(thankYou.x() + 640).centerY(thankYou.centerY());
		andGot.text("and got " + UserData.getProgress());
		// Three stars per level: with 20 levels this reads "of 60    !".
		of.text("of " + Jsons.levels().size() * 3 + "    !");

		// Total row width is and-got, one star and of, plus the two 10-unit gaps; half the spare
		// screen width is the left margin, so the row is centred.
		float width = andGot.parentWidth() + star1.parentWidth() + 20 + of.parentWidth();
		andGot.x((Q.width() - width) / 2);
		star1.x(andGot.x() + andGot.parentWidth() + 10).y(andGot.y() - 10);
		of.x(star1.x() + star1.parentWidth() + 10).y(andGot.y());
		// The second star sits at a fixed offset of 210 from the start of the of text, a little
		// lower than the text, like the first star.
		star2.x(of.x() + 210).y(star1.y());

		Controller.soundService.play(SoundType.win);

		return super.pop();
	}
}

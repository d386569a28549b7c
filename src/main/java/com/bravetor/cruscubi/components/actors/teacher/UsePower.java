/*
 * Shows a translucent white band reading "Click", with the cubi_store image, and "to use power!",
 * plus an upward arrow. show fades the overlay in, then after 0.3 s plays a sound and repeats a
 * one-second arrow cycle. hide cancels this and fades out.
 */
package com.bravetor.cruscubi.components.actors.teacher;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.animation.timed.Appear;
import com.bravetor.cruscubi.components.actions.animation.timed.HideAndInvisible;
import com.bravetor.cruscubi.components.actions.animation.timed.Repeatable;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.sound.SoundType;

public class UsePower extends Actor {
	private final Actor white = new Actor(Regions.region("white_square"));
	private final TextActor pressOn;
	private final Actor cubi;
	private final TextActor toUsePower;
	private final Arrow arrow;

	public UsePower() {
		white.x(0).y(69).width(Q.width()).height(270).alpha(0.7f);
		addChild(white);
		
		pressOn = Controller.textMaker.normal("Click");
		pressOn.x(360).y(229);
		addChild(pressOn);
		
		cubi = new Actor(Regions.region("cubi_store"));
		cubi.x(700).y(204);
		addChild(cubi);
		
		toUsePower = Controller.textMaker.normal("to use power!");
		toUsePower.x(150).y(129);
		addChild(toUsePower);
		
		arrow = new Arrow();
		arrow.direction(Arrow.Direction.DOWN_TO_UP);
		arrow.x(730-Q.squareSize()*3).y(360);
		addChild(arrow);
		
		visible(false);
		width(Q.width()).height(270);
	}

	public void show() {
		removeAllActions();
		visible(true);
		alpha(0);
		
		arrow.alpha(0);
		arrow.removeAllActions();
		
		addAction(new Appear(0.3f));
		addAction(new Delayed(0.3f) { @Override public void act() {
			Controller.soundService.play(SoundType.tutorialSmall);
			// One fade-in, grow and fade-out cycle per second.
			arrow.addAction(new Repeatable(1) {
				@Override
				public boolean percentAct(float percent) {
					processArrowAlphaAndLength(percent);
					return false;
				}
			});
		}});
		
	}
	
	private void processArrowAlphaAndLength(float percent) {
		// The target length is recomputed every frame from the overlay's current y and the band's
		// position and height, so it follows the overlay if it moves.
		float arrowTarget = Q.height()-y()-white.height()-white.y()-Q.squareSize()*2-40 ;
		if (percent<0.2f) {
			arrow.length(arrow.MIN_LENGTH);
			arrow.alpha(percent/0.2f);
		}
		else if (percent<0.8f) {
			arrow.length(arrow.MIN_LENGTH+(arrowTarget-arrow.MIN_LENGTH)*((percent-0.2f)/0.6f));
			arrow.alpha(1);
		}
		else {
			arrow.length(arrowTarget);
			arrow.alpha(1-(percent-0.8f)/0.2f);
		}
	}

	public void hide() {
		// Cancels the pending Delayed too, so a quick hide never starts the arrow.
		removeAllActions();
		addAction(new HideAndInvisible(0.3f));
	}
}

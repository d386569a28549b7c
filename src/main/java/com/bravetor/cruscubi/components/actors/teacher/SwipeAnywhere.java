/*
 * Shows a translucent white band reading "Swipe anywhere" with an arrow that cycles through four
 * swipe directions. show fades the overlay in over 0.3 s. After 0.3 s it plays a sound and starts
 * a Repeatable lasting ARROW_TIME on the arrow, which drives resolveArrowPosition. hide cancels
 * pending actions and fades the overlay out.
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

public class SwipeAnywhere extends Actor {
	/**
	 * The 4 s cycle is split into four 1 s quarters, one per direction.
	 */
	private float ARROW_TIME = 4;
	private float ARROW_LENGTH = Q.squareSize()*4;
	private final Actor white = new Actor(Regions.region("white_square"));
	private final TextActor swap;
	private final TextActor anywhere;
	
	private final Arrow arrow;

	public SwipeAnywhere() {
		white.x(0).y(69).width(Q.width()).height(270).alpha(0.7f);
		addChild(white);
		
		swap = Controller.textMaker.normal("Swipe");
		swap.x(370).y(229);
		addChild(swap);
		
		anywhere = Controller.textMaker.normal("anywhere");
		anywhere.x(250).y(129);
		addChild(anywhere);
		
		arrow = new Arrow();
		addChild(arrow);
		
		visible(false);
		width(Q.width()).height(270);
	}
	
	public void show() {
		removeAllActions();
		visible(true);
		alpha(0);
		
		// The arrow is hidden and its old Repeatable removed, so a repeated show does not stack
		// cycles.
		arrow.alpha(0);
		arrow.removeAllActions();
		
		addAction(new Appear(0.3f));
		addAction(new Delayed(0.3f) { @Override public void act() {
			Controller.soundService.play(SoundType.tutorialSmall);
			arrow.addAction(new Repeatable(ARROW_TIME) {
				@Override
				public boolean percentAct(float percent) {
					resolveArrowPosition(percent);
					return false;
				}
			});
		}});
		
	}

	private void resolveArrowPosition(float percent) {
		// Clamps overshoot so the last quarter ends at its final state.
		if (percent>1) percent = 1;
		float finalY = Q.squareSize()*(-1.2f);
		// Each quarter is remapped to 0..1; percent 0.6 falls in DOWN_TO_UP with (0.6 - 0.5) /
		// 0.25 = 0.4.
		if (percent<0.25f) {
			arrow.direction(Arrow.Direction.LEFT_TO_RIGHT);
			arrow.x(Q.squareSize()*3).y(finalY-Q.squareSize()*2.6f);
			processArrowAlphaAndLength(percent/0.25f);
		}
		else if (percent<0.5f) {
			arrow.direction(Arrow.Direction.RIGHT_TO_LEFT);
			arrow.x(Q.squareSize()*7).y(finalY-Q.squareSize()*2.6f);
			processArrowAlphaAndLength((percent-0.25f)/0.25f);
		}
		else if (percent<0.75f) {
			arrow.direction(Arrow.Direction.DOWN_TO_UP);
			arrow.x(Q.squareSize()*4.7f).y(finalY-Q.squareSize()*2.6f);
			processArrowAlphaAndLength((percent-0.5f)/0.25f);
		}
		else {
			arrow.direction(Arrow.Direction.UP_TO_DOWN);
			arrow.x(Q.squareSize()*5.28f).y(finalY+Q.squareSize()*1.5f);
			processArrowAlphaAndLength((percent-0.75f)/0.25f);
		}
	}
	
	/**
	 * Within a phase, the arrow fades in at minimum length during the first 20%, grows linearly
	 * until 80%, then fades out at full length; phase 0.5 gives MIN_LENGTH + (ARROW_LENGTH -
	 * MIN_LENGTH) * 0.5.
	 */
	private void processArrowAlphaAndLength(float percent) {
		if (percent<0.2f) {
			arrow.length(arrow.MIN_LENGTH);
			arrow.alpha(percent/0.2f);
		}
		else if (percent<0.8f) {
			arrow.length(arrow.MIN_LENGTH+(ARROW_LENGTH-arrow.MIN_LENGTH)*((percent-0.2f)/0.6f));
			arrow.alpha(1);
		}
		else {
			arrow.length(ARROW_LENGTH);
			arrow.alpha(1-(percent-0.8f)/0.2f);
		}
	}

	public void hide() {
		// Also cancels a pending Delayed, so hiding within 0.3 s never starts the arrow or the
		// sound.
		removeAllActions();
		addAction(new HideAndInvisible(0.3f));
	}
}

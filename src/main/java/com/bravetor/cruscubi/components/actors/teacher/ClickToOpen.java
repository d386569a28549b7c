/*
 * Shows a hint banner: a semi-transparent white strip with two text lines and a downward arrow
 * that pulses by fading in, growing and fading out. show fades the banner in and, after the same
 * 0.3 s, starts a repeating 1.5 s arrow animation driven by processArrowAlphaAndLength. hide fades
 * the whole banner out. The actor starts invisible, so nothing appears until show is called.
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

public class ClickToOpen extends Actor {

    /**
     * Length the arrow grows to, three and a half squares; a value below arrow.MIN_LENGTH would be
     * raised by Arrow.length.
     */
    private float ARROW_LENGTH = Q.squareSize() * 3.5f;

    private final Actor white;
    private final TextActor clickToOpen;
    private final TextActor nextPiece;
    private final Arrow arrow;

    public ClickToOpen() {
        this(false);
    }

    /**
     * If nearer, the arrow is placed further to the left.
     */
    public ClickToOpen(boolean nearer) {
        super();

        white = new Actor(Regions.region("white_square"));
        white.x(0).y(69).width(Q.width()).height(270).alpha(0.7f);
        addChild(white);
        clickToOpen = Controller.textMaker.normal("Click to open");
        clickToOpen.x(150).y(229);
        addChild(clickToOpen);
        nextPiece = Controller.textMaker.normal("next piece!");
        nextPiece.x(230).y(129);
        addChild(nextPiece);

        arrow = new Arrow();
        arrow.direction(Arrow.Direction.UP_TO_DOWN);
        // nearer places the arrow at x 480 instead of 690.
        if (nearer) arrow.x(480).y(40);
        else arrow.x(690).y(40);
        addChild(arrow);

        visible(false);
        width(Q.width()).height(270);
    }

    public void show() {
        // Clears running actions, including a pending hide or an earlier delayed start, so
        // repeated calls don't stack animations.
        removeAllActions();
        visible(true);
        alpha(0f);
        // The arrow starts transparent and without its old repeating animation, and stays that way
        // until the delayed action fires.
        arrow.alpha(0);
        arrow.removeAllActions();
        addAction(new Appear(0.3f));
        addAction(new Delayed(0.3f) {
            @Override
            public void act() {
                Controller.soundService.play(SoundType.tutorialSmall);
                arrow.addAction(new Repeatable(1.5f) {
                    @Override
                    public boolean percentAct(float percent) {
                        processArrowAlphaAndLength(percent);
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Splits each cycle into three phases: below 0.2 the arrow fades in at minimum length, below
     * 0.8 it grows linearly, and after that it fades out at full length. For example, percent 0.5
     * gives a growth factor of (0.5 - 0.2) / 0.6 = 0.5, halfway between MIN_LENGTH and
     * ARROW_LENGTH, and percent 0.9 gives alpha 0.5.
     */
    private void processArrowAlphaAndLength(float percent) {
        if (percent < 0.2f) {
            arrow.length(arrow.MIN_LENGTH);
            arrow.alpha(percent / 0.2f);
        } else if (percent < 0.8f) {
            arrow.length(arrow.MIN_LENGTH + (ARROW_LENGTH - arrow.MIN_LENGTH) * ((percent - 0.2f) / 0.6f));
            arrow.alpha(1);
        } else {
            arrow.length(ARROW_LENGTH);
            arrow.alpha(1 - (percent - 0.8f) / 0.2f);
        }
    }

    public void hide() {
        // Drops any show animation still running, so fading out starts at once.
        removeAllActions();
        addAction(new HideAndInvisible(0.3f));
    }
}

/*
 * Shows a "BONUS n" label with a heart or cubi panel beside it. pop fades both in, flies the panel
 * to the given end point, fades both out and refreshes the cubi and life counters. Both children
 * start hidden, and all timing is queued as actions from pop.
 */
package com.bravetor.cruscubi.components.actors.glass;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.animation.timed.AccelerateMove;
import com.bravetor.cruscubi.components.actions.animation.timed.Appear;
import com.bravetor.cruscubi.components.actions.animation.timed.Bulb;
import com.bravetor.cruscubi.components.actions.animation.timed.HideAndInvisible;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.sound.SoundType;

public class Bonus extends Actor {

    private final TextActor text = Controller.textMaker.normal("Bonus 1");
    private final Actor bonus;
    private final float endX;
    private final float endY;

    public Bonus(boolean heart, float endX, float endY) {
        addChild(text);
        text.visible(false);

        bonus = new Actor(Regions.region(heart ? "heart_panel" : "cubi_panel"));
        addChild(bonus);
        bonus.visible(false);

        this.endX = endX;
        this.endY = endY;
    }

    public void pop(int points) {
        text.visible(true);
        text.alpha(0);
        text.x(200);
        text.y(Q.height() - 375);
        // Earlier actions on the text, the panel and this actor are cleared first, so a repeated
        // pop restarts the sequence instead of overlapping it.
        text.removeAllActions();
        text.text("BONUS " + points);
        // Recomputes the text's size and position so the panel, placed 20 units right of the text,
        // follows the new string's width.
        text.updateStagePosition();

        bonus.visible(true);
        bonus.alpha(0);
        bonus.x(text.x() + text.parentWidth() + 20);
        bonus.centerY(text.y() + 50);
        bonus.removeAllActions();

        removeAllActions();

        text.addAction(new Appear(0.5f));
        bonus.addAction(new Bulb(0.5f, 0.7f, 1f, 1.1f, 0f, 0.5f));

        // Queued delays: at 0.5 s the sound plays and the flight starts; at 1 s the panel fades
        // and the counters refresh; at 1.5 s the text fades. Each of these animations lasts 0.5 s.
        addAction(new Delayed(0.5f) {
            @Override
            public void act() {
                Controller.soundService.play(SoundType.bonusReceived);
                bonus.addAction(
                        new AccelerateMove<>(
                                endX, endY,
                                0.5f, 0.5f
                        )
                );
            }
        });

        addAction(new Delayed(1f) {
            @Override
            public void act() {
                bonus.addAction(new HideAndInvisible(0.5f));
            }
        });

        addAction(new Delayed(1.5f) {
            @Override
            public void act() {
                text.addAction(new HideAndInvisible(0.5f));
            }
        });

        addAction(new Delayed(1f) {
            @Override
            public void act() {
                Controller.refreshCubies();
                Controller.refreshLives();
            }
        });

    }
}

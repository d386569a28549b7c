/*
 * A panel three squares tall that shows either an animated "Connecting to store" with cycling
 * dots, or a "Store is unavailable" message. An OK button runs the caller's callback.
 * setConnecting and setCantConnect switch between the two states. Each first clears the running
 * actions on all four children, so animations from the earlier state do not keep changing text or
 * alpha.
 */
package com.bravetor.cruscubi.components.actors.store;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.animation.timed.Appear;
import com.bravetor.cruscubi.components.actions.animation.timed.Hide;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actions.control.Repeat;
import com.bravetor.cruscubi.components.actions.control.Timed;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.sound.SoundType;

public class ConnectingToStore extends Actor {
    private final TextActor connecting, dots, cantConnect;
    private final Button ok;

    public ConnectingToStore(final Runnable okCallback) {
        super();
        width(Q.width()).height(Q.squareSize() * 3);
        // scale is computed for the full text, then the dots are drawn separately
        connecting = Controller.textMaker.normal("Connecting to store ...", Q.width() - 100);
        // The text is shortened after its scale is worked out, so the dots added next can take
        // that same scale.
        connecting.text("Connecting to store");
        addChild(connecting);
        // Stage positions are refreshed here, before parentWidth is read below to centre the pair.
        connecting.updateStagePosition();
        dots = Controller.textMaker.normalOfScale("...", connecting.scaleX());
        addChild(dots);
        dots.updateStagePosition();
        // The text, a 30 gap and the dots are centred together. For a width of 1080, text 600 and
        // dots 90, x = (1080 - 600 - 90 - 30) / 2 = 180, and the dots start at 180 + 600 + 30 =
        // 810.
        connecting
                .x((Q.width() - connecting.parentWidth() - dots.parentWidth() - 30) / 2)
                .centerY(Q.squareSize() * 2.7f);
        dots
                .x(connecting.x() + connecting.parentWidth() + 30)
                .y(connecting.y());

        cantConnect = Controller.textMaker.normal("Store is unavailable", Q.width() - 200);
        addChild(cantConnect);
        cantConnect.visible(false)
                .centerX(Q.width() / 2)
                .centerY(Q.squareSize() * 3)
                .updateStagePosition();
        ok = new Button(Regions.region("button_ok"), Regions.region("button_ok_pressed"), SoundType.buttonClick) {
            @Override
            public void click(float x, float y) {
                okCallback.run();
            }
        };
        addChild(ok.centerX(Q.width() / 2).centerY(Q.squareSize()));
        clickable(true);
    }

    public void setConnecting() {
        clearActions();
        cantConnect.visible(false);
        // The text starts transparent so that Appear fades it in from zero.
        connecting.alpha(0);
        connecting.addAction(new Appear(0.3f));
        dots.visible(true);
        dots.alpha(0);
        // The dots restart at a single dot each time the connecting state is entered.
        dots.text(".");
        dots.updateStagePosition();
        dots.addAction(new Appear(0.3f));
        // The looping animation starts only after 0.3 seconds, once the fade-in of the dots has
        // run.
        dots.addAction(new Delayed(0.3f) {
            @Override
            public void act() {
                // Each one-second cycle goes like this: up to 0.2 one dot fades in, then two dots,
                // then from 0.5 three dots, and from 0.8 the three dots fade out. At percent 0.9,
                // alpha = 1 - 0.1 / 0.2 = 0.5.
                dots.addAction(new Repeat<>(new Timed(1) {
                    @Override
                    public boolean percentAct(float percent) {
                        if (percent < 0.2f) {
                            dots.text(".");
                            dots.alpha(percent / 0.2f);
                        } else if (percent < 0.5f) {
                            dots.text("..");
                            dots.alpha(1);
                        } else if (percent < 0.8f) {
                            dots.text("...");
                            dots.alpha(1);
                        } else {
                            dots.text("...");
                            dots.alpha(1 - (percent - 0.8f) / 0.2f);
                        }
                        return false;
                    }
                }));
            }
        });
    }

    public void setCantConnect() {
        clearActions();
        // The connecting text and dots fade out over 0.3 seconds while the message waits, still
        // transparent, for the same 0.3 seconds.
        connecting.addAction(new Hide(0.3f));
        dots.addAction(new Hide(0.3f));
        cantConnect.visible(true).alpha(0);
        cantConnect.addAction(new Delayed(0.3f) {
            @Override
            public void act() {
                cantConnect.addAction(new Appear(0.3f));
                // The dots are switched off only after their fade has had time to finish.
                dots.visible(false);
            }
        });
    }

    private void clearActions() {
        connecting.removeAllActions();
        cantConnect.removeAllActions();
        dots.removeAllActions();
        ok.removeAllActions();
    }
}

/*
 * Message window shown while billing waits for a purchase result. It holds a "Connecting to
 * store..." line and an OK button, which hides the message and asks the parent StoreActor to pop
 * its last store window.
 */
package com.bravetor.cruscubi.components.actors.store;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.sound.SoundType;

public class WaitingForPurchaseResult extends Window {

    private final Actor body ;
    private final TextActor line;
    private final Button ok;

    public WaitingForPurchaseResult(final StoreActor parent) {
        alpha(0.75f, 0.6f);
        // The band is four squares high: the text sits at three squares up and the button at one.
        windowHeight(Q.squareSize() * 4);
        body = new Actor();
        body.height(Q.squareSize() * 4).width(Q.width());
        body.clickable(true);
        whiteOverlay().addChild(body);
        line = Controller.textMaker.normal("Connecting to store...", Q.width() - 100);
        body.addChild(line);
        line.centerXToParentCenterX().centerY(Q.squareSize() * 3);
        ok = new Button(Regions.region("button_ok"), Regions.region("button_ok_pressed"), SoundType.buttonClick) {

            @Override
            public void click(float x, float y) {
                hide();
                parent.reopenStoreAfterClosedMessageWindow();
            }
        };
        body.addChild(ok);
        ok.centerXToParentCenterX().centerY(Q.squareSize());
    }
}

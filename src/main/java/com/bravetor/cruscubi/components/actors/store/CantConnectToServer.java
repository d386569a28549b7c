/*
 * A message window saying the store cannot be reached, built on a full-width body inside the
 * window's white overlay. Pressing OK hides this window and then asks the parent StoreActor to
 * reopen the store.
 */
package com.bravetor.cruscubi.components.actors.store;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.sound.SoundType;

public class CantConnectToServer extends Window {
    private final float HEIGHT = 670;
    private final Actor body;
    private final TextActor firstLine, secondLine;
    private final Button ok;

    public CantConnectToServer(final StoreActor parent) {
        super();
        alpha(0.75f, 0.6f);
        windowHeight(HEIGHT);
        body = new Actor();
        body.height(HEIGHT);
        body.width(Q.width());
        body.clickable(true);
        whiteOverlay().addChild(body);
        // The first line's scale is set from its text so it fits within the screen width less 100.
        firstLine = Controller.textMaker.normal("Can't connect to store", Q.width() - 100);
        body.addChild(firstLine);
        firstLine.centerXToParentCenterX().y(435);
        // The second line reuses the first line's scale so both lines come out the same size.
        secondLine = Controller.textMaker.normalOfScale("Please try again later", firstLine.scaleX());
        body.addChild(secondLine);
        secondLine.centerXToParentCenterX().y(315);
        ok = new Button(Regions.region("button_ok"), Regions.region("button_ok_pressed"), SoundType.buttonClick) {
            @Override
            public void click(float x, float y) {
                // The window is hidden before the parent is told to reopen the store.
                CantConnectToServer.this.hide();
                parent.reopenStoreAfterClosedMessageWindow();
            }
        };
        body.addChild(ok);
        // The button sits at the horizontal centre, 120 up from the bottom of the 670-high body.
        ok.centerX(Q.width() / 2).centerY(120);
    }
}

/*
 * Fixed-height message window telling the player that a purchase failed. Pressing OK hides it and
 * asks the owning store actor to reopen the store.
 */
package com.bravetor.cruscubi.components.actors.store;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.sound.SoundType;

public class PurchaseFailedWindow extends Window {

    private final float HEIGHT = 670f;

    private final TextActor firstLine;
    private final TextActor secondLine;

    private final Actor body;
    private final Button ok;

    public PurchaseFailedWindow(final StoreActor parent) {
        alpha(0.75f, 0.6f);
        windowHeight(HEIGHT);

        body = new Actor();
        body.height(HEIGHT);
        body.width(Q.width());
        body.clickable(true);
        whiteOverlay().addChild(body);

        firstLine = Controller.textMaker.normal("Purchase is unsuccessful!", Q.width()-100);
        body.addChild(firstLine);

        firstLine.centerXToParentCenterX().y(485);

        // The second line reuses the scale of the first line, which is limited to the screen width
        // minus 100, so both lines are drawn at the same text size.
        secondLine = Controller.textMaker.normalOfScale("Please try again later", firstLine.scaleX());
        body.addChild(secondLine);
        secondLine.centerXToParentCenterX().y(365);

        ok = new Button(Regions.region("button_ok"), Regions.region("button_ok_pressed"), SoundType.buttonClick) {
            @Override
            public void click(float sX, float sY) {
                PurchaseFailedWindow.this.hide();
                // The store is reopened only after this window has started hiding.
                parent.reopenStoreAfterClosedMessageWindow();
            }
        };
        body.addChild(ok);
        ok.centerX(Q.width()/2).centerY(120);
    }
}

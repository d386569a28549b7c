/*
 * Store window that offers to skip a level for its store price. It shows a "connecting" view until
 * consume() delivers the SKIP_LEVEL price. It then builds a question with yes and no buttons and
 * fades it in over the connecting view. A store failure switches the connecting view to its error
 * state.
 */
package com.bravetor.cruscubi.components.actors.store;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.animation.timed.Appear;
import com.bravetor.cruscubi.components.actions.animation.timed.HideAndInvisible;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.inapp.InAppType;
import com.bravetor.cruscubi.inapp.action.LoadAvailablePurchasesFailedListener;
import com.bravetor.cruscubi.inapp.messages.SkuInfo;

import java.util.List;

public class SkipWindow extends StoreWindow implements LoadAvailablePurchasesFailedListener {

    private final ConnectingToStore connectingToStore;
    private final Actor buyOffer;

    private final TextActor skipLevel;
    private TextActor buyFor1;
    private Button yes;
    private Button no;

    /**
     * Stays null until a price for SKIP_LEVEL arrives; once set, later price lists are ignored.
     */
    private Long price;

    public SkipWindow(Runnable reopenStore) {
        alpha(0.75f, 0.6f);
        windowHeight(Q.squareSize() * 5);

        whiteOverlay().clickable(true);

        alpha(0);

        connectingToStore = new ConnectingToStore(reopenStore);
        connectingToStore.visible(false).alpha(0);
        whiteOverlay().addChild(connectingToStore);

        buyOffer = new Actor().visible(false).alpha(0).clickable(true);
        // The offer is sized to the overlay after windowHeight() has run, so it covers the full
        // five-square window.
        buyOffer.width(whiteOverlay().width()).height(whiteOverlay().height());
        whiteOverlay().addChild(buyOffer);

        skipLevel = Controller.textMaker.normal("\"Skip level\"");
        whiteOverlay().addChild(skipLevel);
        skipLevel.centerXToParentCenterX().centerY(Q.squareSize() * 4);
    }

    @Override
    public Window pop() {
        // Every open resets the connecting view to its connecting state, in case an earlier
        // failure left it in the error state.
        connectingToStore.setConnecting();
        updateBuyOffer();
        super.pop();
        // The window itself is returned, whatever the parent's pop() gives back.
        return this;
    }

    @Override
    public void consume(List<SkuInfo> details) {
        if (price != null) return;
        for (SkuInfo detail : details) {
            if (detail.type == InAppType.SKIP_LEVEL) {
                price = detail.price;
                // The row is built as soon as the price is known, so updateBuyOffer() below has
                // content to show.
                buildBuyRow(price(price));
            }
        }
        updateBuyOffer();
    }

    private void updateBuyOffer() {
        buyOffer.removeAllActions();
        connectingToStore.removeAllActions();

        if (price == null) {
            buyOffer.visible(false).alpha(0);
            connectingToStore.visible(true).alpha(1);
        } else {
            // While the window is not showing, the offer is set in its final state instead of
            // being animated.
            if (!visible() || alpha()==0) {
                buyOffer.visible(true).alpha(1);
                connectingToStore.visible(false).alpha(0);
            } else {
                // A hidden offer is first made visible at alpha 0 so it can fade in. An offer that
                // is visible but only partly faded gets another fade-in.
                if (!buyOffer.visible()) {
                    buyOffer.visible(true).alpha(0);
                    buyOffer.addAction(new Appear(0.3f));
                } else if (buyOffer.alpha()!=1) {
                    buyOffer.addAction(new Appear(0.3f));
                }

                if (connectingToStore.visible()) {
                    connectingToStore.addAction(new HideAndInvisible(0.3f));
                }
            }
        }
    }

    private void buildBuyRow(String price) {
        // The question text is limited to the screen width minus 200.
        buyFor1 = Controller.textMaker.normal("Buy for " + price + "?", Q.width()-200);
        buyOffer.addChild(buyFor1);
        buyFor1.centerXToParentCenterX().centerY(Q.squareSize() * 2.7f);

        yes = new Button(Regions.region("button_yes"), Regions.region("button_yes_pressed"), SoundType.buttonClick) {
            @Override
            public void click(float sX, float sY) {
                Controller.billingManager.buy(InAppType.SKIP_LEVEL);
            }
        };
        buyOffer.addChild(yes);
        no = new Button(Regions.region("button_no"), Regions.region("button_no_pressed"), SoundType.buttonClick) {
            @Override
            public void click(float sX, float sY) {
                SkipWindow.this.hide();
            }
        };
        buyOffer.addChild(no);

        // The no and yes buttons sit 150 units left and right of centre, one square above the
        // bottom, under the question text.
        no.centerX(Q.width()/2 - 150).centerY(Q.squareSize());
        yes.centerX(Q.width()/2 + 150).centerY(Q.squareSize());
    }

    @Override
    public void loadAvailablePurchasesFailed() {
        connectingToStore.setCantConnect();
    }
}

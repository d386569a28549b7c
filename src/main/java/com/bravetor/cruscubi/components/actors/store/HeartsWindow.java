/*
 * Store window for buying hearts: it shows how many hearts the player has, a countdown to the next
 * one, and a list of purchasable heart packs. Its layout stacks from the bottom up: the buy offer
 * or the "connecting" view, then the timer block, then the header. The window height follows the
 * top edge of that stack. Prices arrive through consume(), which builds the rows once, and the
 * window then slides them into view. updateHeader() re-stacks the blocks whenever lives, the timer
 * or the offer position change.
 */
package com.bravetor.cruscubi.components.actors.store;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.animation.timed.AccelerateMove;
import com.bravetor.cruscubi.components.actions.animation.timed.Appear;
import com.bravetor.cruscubi.components.actions.animation.timed.HideAndInvisible;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actions.control.Timed;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.components.actors.glass.Hearts;
import com.bravetor.cruscubi.components.actors.screens.helper.Position;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.inapp.InAppType;
import com.bravetor.cruscubi.inapp.action.LoadAvailablePurchasesFailedListener;
import com.bravetor.cruscubi.inapp.messages.SkuInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HeartsWindow extends StoreWindow implements LoadAvailablePurchasesFailedListener {

    public static final InAppType inAppType = InAppType.HEART_TWO;
    private final float FULL_HEIGHT = 930f;
    private final float SHORT_HEIGHT = 670f;

    private final Actor body;
    private final Actor top;
    private final Actor heart;
    private final TextActor youHave;
    private final TextActor noMoreHearts;

    private final Actor middle;
    private final Timer timer;
    private final TextActor nextIn;

    private final ConnectingToStore connectingToStore;
    private final Actor buyOffer;

    private Button later;

    private HeartsRow buy15;
    private HeartsRow buy45;
    private HeartsRow buy90;
    private HeartsRow buyInfinity;

    /**
     * Prices of the four heart packs keyed by type; it stays empty until a consume() call finds at
     * least one of them, and whether it is empty decides between the offer and the "connecting"
     * view.
     */
    private final Map<InAppType, Long> details = new HashMap<InAppType, Long>();

    /**
     * Screen point of the heart icon in the row last chosen for purchase, returned by position().
     */
    private Position buyPosition;

    public HeartsWindow(Runnable reopenStore) {
        alpha(0.75f, 0.6f);

        body = new Actor();
        body.width(Q.width()).clickable(true);
        whiteOverlay().addChild(body);

        top = new Actor().width(Q.width()).height(Q.squareSize() * 2);
        body.addChild(top);

        heart = new Actor(Regions.region("heart_store"));
        top.addChild(heart);

        youHave = Controller.textMaker.normal("You have");
        top.addChild(youHave);

        noMoreHearts = Controller.textMaker.normal("No more hearts!");
        top.addChild(noMoreHearts);
        noMoreHearts.centerXToParentCenterX().centerY(Q.squareSize());

        middle = new Actor();
        middle.width(Q.width());

        timer = new Timer();
        middle.addChild(timer);
        timer.centerXToParentCenterX().centerY(0.8f*Q.squareSize());

        nextIn = Controller.textMaker.normal("next in");
        middle.addChild(nextIn);
        nextIn.centerXToParentCenterX().y(Q.squareSize()*1.5f);

        middle.height(nextIn.y() + nextIn.parentHeight());

        body.addChild(middle);

        connectingToStore = new ConnectingToStore(reopenStore);
        connectingToStore.visible(false).alpha(0);
        body.addChild(connectingToStore);

        buyOffer = new Actor().visible(false).alpha(0).clickable(true);
        buyOffer.width(body.parentWidth()).height(Q.squareSize() * 9);
        body.addChild(buyOffer);

        // The window starts fully transparent, so the first updateBuyOffer() puts the offer in
        // place without animating it.
        alpha(0);
    }

    @Override
    public Window pop() {
        clickable(true);
        updateBuyOffer();
        return super.pop();
    }

    private void constructTop() {
        if (UserData.hasLives()) {
            noMoreHearts.visible(false);
            youHave.visible(true);
            youHave.text("You have " + Hearts.heartsAsString());
            youHave.updateStagePosition();

            // The text and the heart icon are centred as one group with a 10-unit gap between
            // them; for example, with a screen width of 720, text 300 wide and icon 80 wide, the
            // group is 390 wide and the text starts at x = 165.
            float width = heart.parentWidth() + youHave.parentWidth() + 10;
            youHave.x((Q.width() - width) / 2).centerY(Q.squareSize());

            heart.visible(true);
            heart.x(youHave.x() + youHave.parentWidth() + 10).centerY(youHave.centerY());
        } else {
            youHave.visible(false);
            heart.visible(false);
            noMoreHearts.visible(true);
        }

        // The header sits directly on whichever lower block is visible, so constructMiddle() must
        // run first to place the middle block.
        if (middle.visible()) {
            top.y(middle.y() + middle.parentHeight());
        } else if (connectingToStore.visible()) {
            top.y(connectingToStore.y() + connectingToStore.parentHeight());
        } else {
            top.y(buyOffer.y() + buyOffer.parentHeight());
        }

        // The window's height ends at the header's top edge, so hiding or showing a block shrinks
        // or grows the window.
        windowHeight(top.y() + top.height());
    }

    private void constructMiddle() {
        // With Q.MAX_LIVES or more lives there is no countdown, so the middle block is hidden.
        if (UserData.getAvailableLives() >= Q.MAX_LIVES) {
            middle.visible(false);
        } else {
            middle.visible(true);
            timer.setMillis(UserData.timeBeforeNextLive());

            timer.removeAllActions();

            float interval = 1;
            // toSeconds truncates, and the extra second makes the refresh fire after the life has
            // arrived; for example, 4500 ms gives 4 + 1 = 5 seconds.
            float delaySeconds = interval + TimeUnit.MILLISECONDS.toSeconds(UserData.timeBeforeNextLive());
            // When the delay fires, updateHeader() rebuilds the header and calls constructMiddle()
            // again, which schedules the next countdown.
            timer.addAction(new Delayed(delaySeconds) {
                @Override
                public void act() {
                    updateHeader();
                }
            });

            if (connectingToStore.visible()) {
                middle.y(connectingToStore.y() + connectingToStore.parentHeight());
            } else {
                middle.y(buyOffer.y() + buyOffer.parentHeight());
            }
        }
    }

    @Override
    public Position position() {
        return buyPosition;
    }

    @Override
    public void consume(List<SkuInfo> details) {
        // Prices are taken only from the first call that yields any heart pack, so rows are built
        // once; if none is found, the map stays empty and a later call tries again.
        if (!this.details.isEmpty()) return;
        for (SkuInfo detail : details) {
            if (detail.type == InAppType.HEART_TWO || detail.type == InAppType.HEART_THREE || detail.type == InAppType.HEART_FOUR || detail.type == InAppType.HEART_FIVE) {
                this.details.put(detail.type, detail.price);
            }
        }

        fillStoreRows();
        updateBuyOffer();
    }

    /**
     * Running animations are cancelled first so a new state never competes with a half-finished
     * slide or fade. The later button is null until fillStoreRows() runs, and that only happens
     * once details has entries.
     */
    private void updateBuyOffer() {
        buyOffer.removeAllActions();
        connectingToStore.removeAllActions();
        if (later != null) later.removeAllActions();

        if (details.isEmpty()) {
            // With no prices yet, the offer is parked just below the window (y = -height), which
            // is the start point of the slide-in.
            buyOffer.visible(false).alpha(0).y(-buyOffer.height());
            connectingToStore.visible(true).alpha(1);
            connectingToStore.setConnecting();
        } else {
            // If the window is not showing, or the offer is already in place, it is set in its
            // final state without animation.
            if (!visible() || alpha()==0 || buyOffer.y()==0) {
                buyOffer.visible(true).alpha(1);
                buyOffer.y(0);
                connectingToStore.visible(false).alpha(0);
                updateRowVisibility(buyInfinity);
                updateRowVisibility(buy90);
                updateRowVisibility(buy45);
                updateRowVisibility(buy15);

                later.visible(true);
                later.alpha(1);
            } else {
                if (connectingToStore.visible()) {
                    connectingToStore.addAction(new HideAndInvisible(0.3f));
                }

                buyOffer.visible(true).alpha(1);
                buyOffer.addAction(new AccelerateMove<Actor>(buyOffer.width()/2, buyOffer.height()/2, 0.66f, 0.5f));

                // On each step of the slide, the header is re-stacked on the moving offer and the
                // window height follows it, while rows fade in as they pass the bottom edge.
                buyOffer.addAction(new Timed(0.66f) {
                    @Override
                    public boolean percentAct(float percent) {

                        top.y(buyOffer.height() + buyOffer.y());
                        windowHeight(top.y() + top.height());


                        updateRowVisibility(buyInfinity);
                        updateRowVisibility(buy90);
                        updateRowVisibility(buy45);
                        updateRowVisibility(buy15);

                        updateHeader();

                        return false;
                    }
                });

                // The later button is made transparent and fades in only after the 0.66 s slide
                // has finished.
                later.removeAllActions();
                later.visible(true).alpha(0);
                buyOffer.addAction(new Delayed(0.66f) {
                    @Override
                    public void act() {
                        later.addAction(new Appear(0.3f));
                    }
                });
            }
        }
        updateHeader();
    }

    private void updateHeader() {
        constructMiddle();
        constructTop();
        // The body is resized to the overlay after the header has set the window height.
        body.height(whiteOverlay().height());
    }

    private void updateRowVisibility(HeartsRow row) {
        // y is the row's bottom in the window, through the offer's current offset. At 2 squares or
        // more, the row is opaque. Between 0 and 2 squares, its alpha is proportional; for
        // example, with a square of 100 and y = 50, alpha = 0.25. Below 0, the row is hidden.
        float y = row.y() * row.scaleY() + row.parent().y();
        if (y >= 2*Q.squareSize()) {
            row.visible(true).alpha(1);
        } else {
            if (y >= 0) {
                float alpha = y / (2*Q.squareSize());
                row.visible(true).alpha(alpha);
            } else {
                row.visible(false);
            }
        }
    }

    private void fillStoreRows() {
        // Children are cleared so that a rebuild replaces the later button and the rows instead of
        // adding duplicates.
        buyOffer.removeAllChildren();

        later = new Button(Regions.region("button_later"), Regions.region("button_later_pressed"), SoundType.buttonClick) {
            @Override
            public void click(float sX, float sY) {
                HeartsWindow.this.hide();
            }
        };
        later.centerX(Q.width()/2).centerY(Q.squareSize());
        buyOffer.addChild(later);

        buyInfinity = new HeartsRow(InAppType.HEART_FIVE.getCount(), price(InAppType.HEART_FIVE), new Runnable() {
            @Override
            public void run() {
                setPosition(buyInfinity);
                Controller.billingManager.buy(InAppType.HEART_FIVE);
            }
        });
        // Rows sit 184 units apart above a two-square strip kept for the later button, with
        // HEART_FIVE lowest and HEART_TWO highest.
        buyInfinity.centerY(Q.squareSize()*2 + 92);
        buyOffer.addChild(buyInfinity);

        buy90 = new HeartsRow(InAppType.HEART_FOUR.getCount(), price(InAppType.HEART_FOUR), new Runnable() {
            @Override
            public void run() {
                setPosition(buy90);
                Controller.billingManager.buy(InAppType.HEART_FOUR);
            }
        });
        buy90.centerY(Q.squareSize()*2 + 276);
        buyOffer.addChild(buy90);

        buy45 = new HeartsRow(InAppType.HEART_THREE.getCount(), price(InAppType.HEART_THREE), new Runnable() {
            @Override
            public void run() {
                setPosition(buy45);
                Controller.billingManager.buy(InAppType.HEART_THREE);
            }
        });
        buy45.centerY(Q.squareSize()*2 + 460);
        buyOffer.addChild(buy45);

        buy15 = new HeartsRow(InAppType.HEART_TWO.getCount(), price(InAppType.HEART_TWO), new Runnable() {
            @Override
            public void run() {
                setPosition(buy15);
                Controller.billingManager.buy(InAppType.HEART_TWO);
            }
        });
        buy15.centerY(Q.squareSize()*2 + 644);
        buyOffer.addChild(buy15);

        // Until a row is tapped, the position defaults to the lowest row.
        setPosition(buyInfinity);

        // The offer's height ends at the top edge of the highest row; constructTop() and
        // constructMiddle() stack on this height.
        buyOffer.height(buy15.y() + buy15.parentHeight());
    }

    private void setPosition(HeartsRow row) {
        // The y value adds up the offsets of the overlay, body, offer, row and heart, which gives
        // the row's heart icon in window coordinates.
        buyPosition = new Position(row.heart.x(), whiteOverlay().y() + body.y() + buyOffer.y() + row.y() + row.heart.y());
    }

    private String price(InAppType type) {
        Long price = details.get(type);
        if (price != null) {
            return price(price);
        }
        // A pack with no known price shows an empty label.
        return "";
    }

    @Override
    public void loadAvailablePurchasesFailed() {
        connectingToStore.setCantConnect();
    }
}

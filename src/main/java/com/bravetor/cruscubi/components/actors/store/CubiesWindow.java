/*
 * A store window that sells cubi packs. On each pop it refreshes the top band, which shows either
 * the current cubi count or "No more cubi!", and the offer area. Until consume supplies prices,
 * the ConnectingToStore panel is shown and the window is sized to it. loadAvailablePurchasesFailed
 * turns that panel into the unavailable message. The first consume that yields prices builds four
 * CubiesRow rows and a Later button in buyOffer. updateBuyOffer then either slides the rows in, if
 * the window is already showing, or places them at once. A tapped row records where its icon is,
 * and position returns that point.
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
import com.bravetor.cruscubi.components.actors.glass.Cubies;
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

public class CubiesWindow extends StoreWindow implements LoadAvailablePurchasesFailedListener {
    /**
     * Holds the price for each cubi in-app type. Once it is non-empty, consume ignores any further
     * lists.
     */
    private final Map<InAppType, Long> details = new HashMap<>();

    /**
     * These stay null until fillStoreRows runs, and updateBuyOffer touches them only when details
     * is non-empty.
     */
    private CubiesRow buyInfinity, buy90, buy45, buy15;
    private Button later;

    /**
     * Stays null until fillStoreRows runs, after which it always holds the last row tapped or the
     * first row.
     */
    private Position buyPosition;
    private final Actor body, top;
    private final Actor cubi;
    private final TextActor youHave, noMoreCubies;
    private final ConnectingToStore connectingToStore;
    private final Actor buyOffer;

    public CubiesWindow(Runnable connectCallback) {
        super();
        alpha(0.75f, 0.6f);
        body = new Actor();
        body.width(Q.width());
        body.clickable(true);
        whiteOverlay().addChild(body);
        top = new Actor().width(Q.width()).height(Q.squareSize() * 2);
        body.addChild(top);
        cubi = new Actor(Regions.region("cubi_store"));
        top.addChild(cubi);
        youHave = Controller.textMaker.normal("You have");
        top.addChild(youHave);
        noMoreCubies = Controller.textMaker.normal("No more cubi!");
        top.addChild(noMoreCubies);
        noMoreCubies
                .centerX(Q.width() / 2)
                .centerY(Q.squareSize());
        connectingToStore = new ConnectingToStore(connectCallback);
        connectingToStore.visible(false).alpha(0);
        body.addChild(connectingToStore);
        buyOffer = new Actor()
                .visible(false)
                .alpha(0)
                .clickable(true)
                .width(Q.width())
                .height(Q.squareSize() * 9);
        body.addChild(buyOffer);
        // The window starts fully transparent, so updateBuyOffer places the offer without
        // animating until the window has been shown.
        alpha(0);
    }

    @Override
    public Window pop() {
        // The window is made clickable again on every pop, before the offer and the top band are
        // refreshed.
        clickable(true);
        updateBuyOffer();
        constructTop();
        return super.pop();
    }

    private void constructTop() {
        if (UserData.hasCubi()) {
            noMoreCubies.visible(false);
            youHave.visible(true);
            youHave.text("You have " + Cubies.cubiAsString());
            youHave.updateStagePosition();
            // The text, a 10 gap and the icon are centred as one block, with the icon placed just
            // right of the text.
            float contentWidth = cubi.parentWidth() + youHave.parentWidth() + 10;
            youHave.x((Q.width() - contentWidth) / 2).centerY(Q.squareSize());
            cubi.visible(true);
            cubi.x(youHave.x() + youHave.parentWidth() + 10).centerY(youHave.centerY() - 5);
        } else {
            noMoreCubies.visible(true);
            youHave.visible(false);
            cubi.visible(false);
        }
    }

    @Override
    public Position position() {
        return buyPosition;
    }

    @Override
    public void consume(List<SkuInfo> skuInfos) {
        // A list with none of the four cubi types leaves details empty, so a later call can still
        // fill it.
        if (!details.isEmpty()) return;
        for (SkuInfo skuInfo : skuInfos) {
            if (skuInfo.type == InAppType.CUBI_TWO || skuInfo.type == InAppType.CUBI_THREE
                    || skuInfo.type == InAppType.CUBI_FOUR || skuInfo.type == InAppType.CUBI_FIVE) {
                details.put(skuInfo.type, skuInfo.price);
            }
        }
        fillStoreRows();
        updateBuyOffer();
    }

    private void updateBuyOffer() {
        buyOffer.removeAllActions();
        connectingToStore.removeAllActions();

        // With no prices yet, the offer is pushed down by its own height and the top band sits on
        // the connecting panel. The window is then 3 + 2 = 5 squares tall.
        if (details.isEmpty()) {
            buyOffer.visible(false).alpha(0).y(-buyOffer.height());
            connectingToStore.visible(true).alpha(1);
            top.y(connectingToStore.height());
            windowHeight(top.y() + top.height());
            connectingToStore.setConnecting();
        } else if (visible() && alpha() != 0 && buyOffer.y() != 0) {
            // window is already shown: slide the offer in
            if (connectingToStore.visible())
                connectingToStore.addAction(new HideAndInvisible(0.3f));
            buyOffer.visible(true).alpha(1);
            buyOffer.addAction(new AccelerateMove<>(buyOffer.width() / 2, buyOffer.height() / 2, 0.66f, 0.5f));
            // For 0.66 seconds the top band and the window height follow the moving offer each
            // frame, and rows fade as they cross the band.
            buyOffer.addAction(new Timed(0.66f) {
                @Override
                public boolean percentAct(float percent) {
                    top.y(buyOffer.height() + buyOffer.y());
                    windowHeight(top.y() + top.height());
                    updateRowVisibility(buyInfinity);
                    updateRowVisibility(buy90);
                    updateRowVisibility(buy45);
                    updateRowVisibility(buy15);
                    body.height(whiteOverlay().height());
                    return false;
                }
            });
            later.removeAllActions();
            later.visible(true).alpha(0);
            // The Later button fades in only once the 0.66-second move is over.
            buyOffer.addAction(new Delayed(0.66f) {
                @Override
                public void act() {
                    later.addAction(new Appear(0.3f));
                }
            });
        } else {
            buyOffer.visible(true).alpha(1).y(0);
            connectingToStore.visible(false).alpha(0);
            top.y(buyOffer.height());
            windowHeight(top.y() + top.height());
            updateRowVisibility(buyInfinity);
            updateRowVisibility(buy90);
            updateRowVisibility(buy45);
            updateRowVisibility(buy15);
            later.removeAllActions();
            later.visible(true);
            later.alpha(1);
        }
        // The body is resized to match the overlay after windowHeight has changed it.
        body.height(whiteOverlay().height());
    }

    private void updateRowVisibility(CubiesRow row) {
        // The row's y is measured inside the body. At or above two squares the row is opaque, from
        // 0 up to two squares it fades linearly, and below 0 it is hidden. With a square of 120
        // and y = 120, alpha = 120 / 240 = 0.5.
        float y = row.y() * row.scaleY() + row.parent().y();
        if (y >= Q.squareSize() * 2) {
            row.visible(true).alpha(1);
        } else if (y >= 0) {
            float alpha = y / (Q.squareSize() * 2);
            row.visible(true).alpha(alpha);
        } else {
            row.visible(false);
        }
    }

    private void fillStoreRows() {
        // Any earlier Later button and rows are dropped before the new ones are built.
        buyOffer.removeAllChildren();

        later = new Button(Regions.region("button_later"), Regions.region("button_later_pressed"), SoundType.buttonClick) {
            @Override
            public void click(float x, float y) {
                CubiesWindow.this.hide();
            }
        };
        later.centerX(Q.width() / 2).centerY(Q.squareSize());
        buyOffer.addChild(later);

        // The row centres sit 184 apart above the Later button's two-square band, at 92, 276, 460
        // and 644 above it, with CUBI_FIVE the lowest.
        buyInfinity = new CubiesRow(
                InAppType.CUBI_FIVE.getCount(),
                price(InAppType.CUBI_FIVE),
                new Runnable() {
                    @Override
                    public void run() {
                        // The tapped row is recorded before the purchase starts, so position
                        // reports that row.
                        setPosition(buyInfinity);
                        Controller.billingManager.buy(InAppType.CUBI_FIVE);
                    }
                }
        );
        buyInfinity.centerY(Q.squareSize() * 2 + 92);
        buyOffer.addChild(buyInfinity);

        buy90 = new CubiesRow(
                InAppType.CUBI_FOUR.getCount(),
                price(InAppType.CUBI_FOUR),
                new Runnable() {
                    @Override
                    public void run() {
                        setPosition(buy90);
                        Controller.billingManager.buy(InAppType.CUBI_FOUR);
                    }
                }
        );
        buy90.centerY(Q.squareSize() * 2 + 276);
        buyOffer.addChild(buy90);

        buy45 = new CubiesRow(
                InAppType.CUBI_THREE.getCount(),
                price(InAppType.CUBI_THREE),
                new Runnable() {
                    @Override
                    public void run() {
                        setPosition(buy45);
                        Controller.billingManager.buy(InAppType.CUBI_THREE);
                    }
                }
        );
        buy45.centerY(Q.squareSize() * 2 + 460);
        buyOffer.addChild(buy45);

        buy15 = new CubiesRow(
                InAppType.CUBI_TWO.getCount(),
                price(InAppType.CUBI_TWO),
                new Runnable() {
                    @Override
                    public void run() {
                        setPosition(buy15);
                        Controller.billingManager.buy(InAppType.CUBI_TWO);
                    }
                }
        );
        buy15.centerY(Q.squareSize() * 2 + 644);
        buyOffer.addChild(buy15);
        // Until a row is tapped, position points at the lowest row's icon.
        setPosition(buyInfinity);
    }

    private void setPosition(CubiesRow row) {
        // x is the icon's x inside its row only. y adds up the overlay, body, offer, row and icon
        // offsets.
        buyPosition = new Position(
                row.cubi.x(),
                whiteOverlay().y() + body.y() + buyOffer.y() + row.y() + row.cubi.y()
        );
    }

    private String price(InAppType type) {
        Long found = details.get(type);
        if (found != null)
            return price(found);
        // A type with no price gives an empty string, so its row shows just "- ".
        return "";
    }

    @Override
    public void loadAvailablePurchasesFailed() {
        // Only the panel is changed, and the window stays as it is.
        connectingToStore.setCantConnect();
    }
}

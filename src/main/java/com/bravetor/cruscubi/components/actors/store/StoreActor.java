/*
 * Hosts the cubi, heart and skip store windows and the message windows, and receives billing
 * callbacks once the constructor registers it with the billing manager. showStore picks the
 * current window, asks billing for prices and pops the window, and consume passes the returned
 * SKUs to all three store windows. A successful purchase credits cubies or lives, may add an equal
 * random bonus, plays the buy animation, reports analytics and acquires or consumes the payment.
 * It then hides the store after a delay, or for a level skip pauses the game and skips the level.
 * Failure, connection and waiting callbacks hide the store windows and pop the matching message
 * window; closing a message reopens the last store.
 */
package com.bravetor.cruscubi.components.actors.store;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.analytics.AnalyticsProperty;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actors.fullscreen.FullScreenActor;
import com.bravetor.cruscubi.components.actors.glass.BuyAnimations;
import com.bravetor.cruscubi.components.actors.screens.GameActor;
import com.bravetor.cruscubi.components.actors.screens.helper.Position;
import com.bravetor.cruscubi.files.StoragePayment;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.sound.SoundType;
import com.bravetor.cruscubi.inapp.InAppType;
import com.bravetor.cruscubi.inapp.action.AvailablePurchasesConsumer;
import com.bravetor.cruscubi.inapp.action.ConnectionIssueListener;
import com.bravetor.cruscubi.inapp.action.LoadAvailablePurchasesFailedListener;
import com.bravetor.cruscubi.inapp.action.PurchaseFailedListener;
import com.bravetor.cruscubi.inapp.action.PurchaseProcessing;
import com.bravetor.cruscubi.inapp.action.PurchaseSuccessfulConsumer;
import com.bravetor.cruscubi.inapp.action.RestorePurchaseConsumer;
import com.bravetor.cruscubi.inapp.messages.SkuInfo;
import com.badlogic.gdx.Gdx;

import java.util.List;
import java.util.Random;

public class StoreActor extends FullScreenActor implements
        PurchaseSuccessfulConsumer, PurchaseFailedListener,
        AvailablePurchasesConsumer, LoadAvailablePurchasesFailedListener,
        ConnectionIssueListener, PurchaseProcessing,
        RestorePurchaseConsumer {

    /**
     * Last non-empty SKU list given to consume; it is only written here.
     */
    private List<SkuInfo> skus;

    /**
     * The window chosen by showStore; it stays null until the first showStore, and buyPosition and
     * reopenStoreAfterClosedMessageWindow both allow for that.
     */
    private StoreWindow currentStore = null;

    private final Random random = new Random();

    /**
     * Each store window's runnable routes through back(), which hides whichever store window is
     * visible.
     */
    private final CubiesWindow cubiesWindow = new CubiesWindow(new Runnable() {
		@Override
		public void run() {
			back();
		}
	});
    private final HeartsWindow heartsWindow = new HeartsWindow(new Runnable() {
		@Override
		public void run() {
			back();
		}
	});
    public final BuyAnimations buyAnimations;
    private final SkipWindow skipWindow ;
    private final CantConnectToServer cantConnectToServer ;
    private final PurchaseFailedWindow purchaseFailedWindow ;
    private final WaitingForPurchaseResult waitingForPurchaseResult;

    public StoreActor(BuyAnimations buyAnimations) {
        super();
        this.buyAnimations = buyAnimations;
        skipWindow = new SkipWindow(new Runnable() {
            @Override
            public void run() {
                back();
            }
        });
        cantConnectToServer = new CantConnectToServer(this);
        purchaseFailedWindow = new PurchaseFailedWindow(this);
        waitingForPurchaseResult = new WaitingForPurchaseResult(this);
        // Every child starts invisible so that only the window popped later is shown.
        addChild(cubiesWindow.visible(false));
        addChild(heartsWindow.visible(false));
        addChild(cantConnectToServer.visible(false));
        addChild(purchaseFailedWindow.visible(false));
        addChild(waitingForPurchaseResult.visible(false));
        addChild(skipWindow.visible(false));
        visible(false);
        // Registration with the billing manager makes this actor the target of the purchase and
        // restore callbacks.
        Controller.billingManager.setStoreActor(this);
        width(0).height(0);
    }

    @Override
    public void purchaseFailed() {
        hideAll();
        purchaseFailedWindow.pop();
    }

    @Override
    public void connectionIssue() {
        hideAll();
        cantConnectToServer.pop();
    }

    @Override
    public void waitingForPurchase() {
        hideAll();
        waitingForPurchaseResult.pop();
    }

    /**
     * Called when the wait is over: it hides the waiting message and pops the last store again,
     * the same as that window's OK button.
     */
    public void waitingPurchaseFinished() {
        waitingForPurchaseResult.hide();
        reopenStoreAfterClosedMessageWindow();
    }

    @Override
    public void purchase(StoragePayment payment) {
        // Only the five cubi and five heart types have a case; any other type, such as SKIP_LEVEL,
        // credits nothing here.
        switch (payment.getType()){
            case CUBI_ONE:
            case CUBI_TWO:
            case CUBI_THREE:
            case CUBI_FOUR:
            case CUBI_FIVE:
                processAddingCubies(payment);
                break;
            case HEART_ONE:
            case HEART_TWO:
            case HEART_THREE:
            case HEART_FOUR:
            case HEART_FIVE:
                processAddingHearts(payment);
                break;
        }
        // Drops hide actions still pending from an earlier purchase so that they cannot fire in
        // the middle of this purchase's timing.
        removeAllActions();
        if(payment.getType() == InAppType.SKIP_LEVEL){
            Controller.soundService.play(SoundType.skipLevel);
            Controller.billingManager.acquireOrConsume(payment);
            Controller.analytics.purchase(
                    payment.getType(),
                    payment.getPurchaseInfo().price,
                    payment.getPurchaseInfo().currency);
            Controller.hideLostWindow();
            Controller.withGameActor(new Controller.Function<GameActor, Object>() {

                @Override
                public Object act(GameActor actor) {
                    actor.paused = true;
                    return null;
                }
            });
            hideAll();
            // The store is hidden and the level skipped only after the windows' hide animation
            // (ANIMATION_TIME, 0.3) has had time to run.
            addAction(new Delayed(Window.ANIMATION_TIME) {

                @Override
                public void act() {
                    StoreActor.this.visible(false);
                    Controller.skipLevel();
                }
            });
        } else {
            // For other purchases the store window stays up for 1 while the buy animation starts,
            // is hidden at 1, and the whole actor is made invisible at 1.3, once the hide
            // animation has finished.
            addAction(new Delayed(1) {

                @Override
                public void act() {
                    hideAll();
                }
            });
            addAction(new Delayed(1 + Window.ANIMATION_TIME) {

                @Override
                public void act() {
                    StoreActor.this.visible(false);
                }
            });
        }
    }

    /**
     * Credits the cubies before anything else, so the bonus, animation and analytics cannot affect
     * the base amount.
     */
    private void processAddingCubies(StoragePayment payment) {
        InAppType type = payment.getType();
        UserData.addCubies(type.getCount());
        if(type.getCount() == 1){
            Controller.soundService.play(SoundType.smallPurchase);
        } else {
            Controller.soundService.play(SoundType.bigPurchase);
        }
        int bonus = 0;
        if(type.getCount() != Integer.MIN_VALUE){
            // The first purchase of a type always earns a bonus equal to its count; later
            // purchases earn one with odds of 2 in 7, because nextInt(7) returns 0 to 6 and only 0
            // and 1 pass.
            if(!UserData.wasBonus(type) || random.nextInt(7) < 2){
                UserData.giveBonus(type);
                bonus = type.getCount();
            }
        }
        // The animation starts from the current store window's position, with the bonus count
        // passed in.
        Position position = buyPosition();
        buyAnimations.showBuyCubi(position.X, position.Y, bonus);
        Controller.analytics.purchase(
                payment.getType(),
                payment.getPurchaseInfo().price,
                payment.getPurchaseInfo().currency);
        // A separate analytics event is sent only when a bonus was given.
        if(bonus > 0){
            Controller.analytics
                    .event("BONUS_CUBI",
                            AnalyticsProperty.p("count", String.valueOf(bonus)),
                            AnalyticsProperty.p("LEVEL", String.valueOf(Controller.getCurrentLevelIDSafe())));
        }
        // Acquire or consume runs last, after the cubies have been credited and reported.
        Controller.billingManager.acquireOrConsume(payment);
    }

    /**
     * Mirrors processAddingCubies but adds lives through Controller, plays the heart animation and
     * logs BONUS_HEARTS.
     */
    private void processAddingHearts(StoragePayment payment) {
        InAppType type = payment.getType();
        Controller.addLives(type.getCount());
        if(type.getCount() == 1){
            Controller.soundService.play(SoundType.smallPurchase);
        } else {
            Controller.soundService.play(SoundType.bigPurchase);
        }
        int bonus = 0;
        if(type.getCount() != Integer.MIN_VALUE){
            if(!UserData.wasBonus(type) || random.nextInt(7) < 2){
                UserData.giveBonus(type);
                bonus = type.getCount();
            }
        }
        Position position = buyPosition();
        buyAnimations.showBuyHeart(position.X, position.Y, bonus);
        Controller.analytics.purchase(
                payment.getType(),
                payment.getPurchaseInfo().price,
                payment.getPurchaseInfo().currency);
        if(bonus > 0){
            Controller.analytics
                    .event("BONUS_HEARTS",
                            AnalyticsProperty.p("count", String.valueOf(bonus)),
                            AnalyticsProperty.p("LEVEL", String.valueOf(Controller.getCurrentLevelIDSafe())));
        }
        Controller.billingManager.acquireOrConsume(payment);
        // After lives change, the health notification is scheduled again with false and 0.
        Controller.appToEnvironment.scheduleHealthNotification(false, 0L);
    }

    /**
     * Falls back to (0,0) when no store has been chosen or when the window keeps StoreWindow's
     * default position, which returns null.
     */
    private Position buyPosition(){
        if(currentStore == null) return new Position(0,0);
        Position position = currentStore.position();
        if(position == null){
            return  new Position(0,0);
        }
        return position;
    }

    public void reopenStoreAfterClosedMessageWindow(){
        if(currentStore != null){
            currentStore.pop();
        }
    }

    /**
     * Only the three store windows are hidden, and only if visible; the message windows are left
     * as they are.
     */
    private void hideAll() {
        if(cubiesWindow.visible()){
            cubiesWindow.hide();
        }
        if(heartsWindow.visible()){
            heartsWindow.hide();
        }
        if(skipWindow.visible()){
            skipWindow.hide();
        }
    }

    /**
     * Each StoreType value has a case, so currentStore is always set before pop. The price request
     * is sent before the window pops, so prices arrive through consume while the window is already
     * showing.
     */
    public void showStore(StoreType type) {
        visible(true);
        switch (type) {
            case CUBI_ONE:
                currentStore = cubiesWindow;
                break;
            case HEART_ONE:
                currentStore = heartsWindow;
                break;
            case SKIP:
                currentStore = skipWindow;
                break;
        }
        Controller.billingManager.requestAvailablePurchases(this);
        currentStore.pop();
    }

    @Override
    public void consume(List<SkuInfo> skus) {
        // A null or empty answer is ignored, so the windows keep any prices they already have.
        if (skus == null || skus.isEmpty())
            return;
        this.skus = skus;
        cubiesWindow.consume(skus);
        heartsWindow.consume(skus);
        skipWindow.consume(skus);
    }

    /**
     * Tries the windows in a fixed order and stops at the first one that hides. It returns false
     * when none of them was showing, which leaves the back action to the caller.
     */
    public boolean back() {
        if (cubiesWindow.back()) {
            return true;
        }
        if (heartsWindow.back()) {
            return true;
        }
        if (skipWindow.back()) {
            return true;
        }
        return false;
    }

    @Override
    public void loadAvailablePurchasesFailed() {
        // The failure is forwarded only to a current window that implements the listener.
        if (currentStore instanceof LoadAvailablePurchasesFailedListener) {
            ((LoadAvailablePurchasesFailedListener) currentStore)
                    .loadAvailablePurchasesFailed();
        }
    }

    @Override
    public void restorePurchase(InAppType type) {
        // Only HEART_FIVE and CUBI_FIVE are restored, and each is skipped when UserData reports
        // infinite lives or cubies. The counters are refreshed right after the amount is added.
        if(type == InAppType.HEART_FIVE) {
            if (!UserData.isInfiniteLives()) {
                Controller.addLives(type.getCount());
                Controller.refreshLives();
            }
        } else if(type == InAppType.CUBI_FIVE){
            if(!UserData.isInfiniteCubies()){
                UserData.addCubies(type.getCount());
                Controller.refreshCubies();
            }
        }
    }

    /**
     * Logs the total and plays the bonus cubi animation; no cubies are credited here.
     */
    public void giveInvolveCubi(int totalCubies) {
        Gdx.app.log("INVOLVE", "giving involve cubi " + totalCubies);
        buyAnimations.showBonusCubi(totalCubies);
    }
}

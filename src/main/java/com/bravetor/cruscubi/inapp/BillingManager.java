/*
 * Connects a BillingProvider to the game's store actor. Messages are added through scheduleMessage
 * and drained by processMessages, which does nothing until setStoreActor has been called; each
 * message becomes actions on the store actor or on waiting consumers. The list of available
 * purchases is cached, and consumers that request it wait until a load succeeds or fails, then
 * each is notified once and dropped. Pending payments in PaymentData are removed and resent to
 * acquire or consume; a failure saves the payment back and schedules a delayed retry.
 */
package com.bravetor.cruscubi.inapp;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.analytics.AnalyticsProperty;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actions.control.Delayed;
import com.bravetor.cruscubi.components.actors.store.StoreActor;
import com.bravetor.cruscubi.files.PaymentData;
import com.bravetor.cruscubi.files.StoragePayment;
import com.bravetor.cruscubi.inapp.action.AvailablePurchasesAction;
import com.bravetor.cruscubi.inapp.action.ConnectionIssueAction;
import com.bravetor.cruscubi.inapp.action.LoadAvailablePurchasesFailedAction;
import com.bravetor.cruscubi.inapp.action.PurchaseFailedAction;
import com.bravetor.cruscubi.inapp.action.PurchaseSuccessfulAction;
import com.bravetor.cruscubi.inapp.action.RestorePurchaseAction;
import com.bravetor.cruscubi.inapp.messages.AcquireFailed;
import com.bravetor.cruscubi.inapp.messages.AddBonusCubi;
import com.bravetor.cruscubi.inapp.messages.AvailableSku;
import com.bravetor.cruscubi.inapp.messages.ConnectionIssue;
import com.bravetor.cruscubi.inapp.messages.ConsumeFailed;
import com.bravetor.cruscubi.inapp.messages.LoadStoreDetailsFailed;
import com.bravetor.cruscubi.inapp.messages.PurchaseFailed;
import com.bravetor.cruscubi.inapp.messages.PurchaseSuccessful;
import com.bravetor.cruscubi.inapp.messages.RestorePurchase;
import com.bravetor.cruscubi.inapp.messages.SkuInfo;
import com.bravetor.cruscubi.inapp.messages.StoreAvailable;
import com.bravetor.cruscubi.inapp.messages.StoreSiteAvailable;
import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class BillingManager {

    private final BillingProvider billingProvider;
    /**
     * A blocking queue is thread-safe, so messages can be added from a thread other than the one
     * that drains them.
     */
    private final LinkedBlockingQueue<BillingMessage> billingMessages = new LinkedBlockingQueue<BillingMessage>();
    /**
     * Stays null until a non-empty list arrives. A load failure resets it to null, so the next
     * request loads the list again.
     */
    private List<SkuInfo> availablePurchases = null;
    private StoreActor storeActor = null;
    /**
     * Actors waiting for the purchase list. The list is cleared after every fill, whether the load
     * succeeded or failed.
     */
    private final List<Actor> consumers = new ArrayList<Actor>();

    public BillingManager(BillingProvider billingProvider) {
        this.billingProvider = billingProvider;
    }

    public void scheduleMessage(BillingMessage billingMessage) {
        billingMessages.add(billingMessage);
    }

    /**
     * Messages stay queued until a store actor is set. After that, the loop polls until the queue
     * is empty, so messages added during the drain are handled in the same call.
     */
    public void processMessages() {
        if (storeActor == null) {
            return;
        }
        while (true) {
            BillingMessage billingMessage = billingMessages.poll();
            if (billingMessage == null) {
                return;
            }
            processMessage(billingMessage);
        }
    }

    /**
     * Dispatches on the concrete message type; a type that matches no branch is dropped without
     * any effect.
     */
    private void processMessage(BillingMessage billingMessage) {
        if (billingMessage instanceof AvailableSku) {
            AvailableSku availableSku = (AvailableSku) billingMessage;
            // A null or empty list is ignored, so waiting consumers keep waiting and the cache
            // keeps its previous value.
            if (availableSku.info != null && !availableSku.info.isEmpty()) {
                this.availablePurchases = availableSku.info;
                fillConsumers(availablePurchases);
            }
        } else if (billingMessage instanceof PurchaseSuccessful) {
            PurchaseSuccessful purchaseSuccessful = (PurchaseSuccessful) billingMessage;
            closeWaitingForPurchaseWindow();
            storeActor.addAction(new PurchaseSuccessfulAction(purchaseSuccessful.payment));
        } else if (billingMessage instanceof ConnectionIssue) {
            closeWaitingForPurchaseWindow();
            storeActor.addAction(new ConnectionIssueAction());
        } else if (billingMessage instanceof PurchaseFailed) {
            closeWaitingForPurchaseWindow();
            storeActor.addAction(new PurchaseFailedAction());
        } else if (billingMessage instanceof LoadStoreDetailsFailed) {
            // Every waiting consumer is told that the load failed, and the cache is cleared.
            availablePurchases = null;
            fillConsumers(null);
        } else if (billingMessage instanceof StoreAvailable) {
            acquireOrConsumePendingPurchases();
        } else if (billingMessage instanceof AcquireFailed) {
            AcquireFailed acquireFailed = (AcquireFailed) billingMessage;
            // Saved back because acquireOrConsumePendingPurchases removes each payment before
            // retrying it. Without this save the retry would not find it.
            PaymentData.save(acquireFailed.storagePayment);
            // retry pending purchases later
            storeActor.addAction(new Delayed(60) {
                @Override
                public void act() {
                    acquireOrConsumePendingPurchases();
                }
            });
        } else if (billingMessage instanceof ConsumeFailed) {
            ConsumeFailed consumeFailed = (ConsumeFailed) billingMessage;
            // Mirrors the AcquireFailed branch: the payment is saved back so that the delayed
            // retry finds it again.
            PaymentData.save(consumeFailed.storagePayment);
            storeActor.addAction(new Delayed(60) {
                @Override
                public void act() {
                    acquireOrConsumePendingPurchases();
                }
            });
        } else if (billingMessage instanceof RestorePurchase) {
            RestorePurchase restorePurchase = (RestorePurchase) billingMessage;
            // The store actor restores it even when no consumer is waiting any more.
            storeActor.addAction(new RestorePurchaseAction(restorePurchase.inAppType));
        } else if (billingMessage instanceof StoreSiteAvailable) {
            StoreSiteAvailable storeSiteAvailable = (StoreSiteAvailable) billingMessage;
            // Only the timestamp is passed on to Controller; the store actor is not involved.
            Controller.storeSiteAvailable(storeSiteAvailable.timestamp);
        } else if (billingMessage instanceof AddBonusCubi) {
            AddBonusCubi addBonusCubi = (AddBonusCubi) billingMessage;
            Gdx.app.log("INVOLVE", "give bonus messegae received");
            storeActor.giveInvolveCubi(addBonusCubi.amount);
        }
    }

    /**
     * Assumes setStoreActor has already been called; otherwise this throws NullPointerException.
     */
    public void closeWaitingForPurchaseWindow() {
        storeActor.waitingPurchaseFinished();
    }

    /**
     * Each payment is removed before it is resent, so a repeated call does not send it twice. A
     * failure reported by the provider comes back as AcquireFailed or ConsumeFailed, and the
     * handler for that message saves the payment again.
     */
    public void acquireOrConsumePendingPurchases() {
        List<StoragePayment> all = PaymentData.getAllForNow();
        System.out.println("Reacquire purchases: " + all);
        for (StoragePayment storagePayment : all) {
            PaymentData.remove(storagePayment.getId());
            acquireOrConsume(storagePayment);
        }
    }

    /**
     * Registers the consumer, then answers at once from the cache and returns true, or asks the
     * provider to load the list and returns false. In the second case, the consumer is served when
     * AvailableSku or LoadStoreDetailsFailed is processed. A null consumer only triggers the load.
     */
    public boolean requestAvailablePurchases(Actor consumer) {
        if (consumer != null) {
            consumers.add(consumer);
        }
        if (availablePurchases != null && !availablePurchases.isEmpty()) {
            fillConsumers(availablePurchases);
            return true;
        }
        billingProvider.loadStoreDetails();
        return false;
    }

    /**
     * HEART_FIVE and CUBI_FIVE, the non-consumable types, go to acquire; every other type goes to
     * consume. For example, CUBI_TWO is consumed.
     */
    public void acquireOrConsume(StoragePayment payment) {
        if (payment.getType() == InAppType.HEART_FIVE || payment.getType() == InAppType.CUBI_FIVE) {
            billingProvider.acquire(payment);
        } else {
            billingProvider.consume(payment);
        }
    }

    /**
     * Does nothing until the list is loaded or when no entry matches the type. Otherwise it buys
     * only the first matching entry, switches the store actor to its waiting state, and logs
     * BUY_PRESS with the type and the current level.
     */
    public void buy(InAppType inAppType) {
        if (availablePurchases == null || availablePurchases.isEmpty()) {
            return;
        }

        for (SkuInfo skuInfo : availablePurchases) {
            if (skuInfo.type == inAppType) {
                billingProvider.buy(skuInfo);
                storeActor.waitingForPurchase();
                Controller.analytics.event("BUY_PRESS",
                        AnalyticsProperty.p("TYPE", inAppType.name()),
                        AnalyticsProperty.p("LEVEL", Controller.getCurrentLevelIDSafe()));
                return;
            }
        }
    }

    /**
     * A null or empty list sends each consumer the failure action instead of the list.
     */
    private void fillConsumers(List<SkuInfo> purchases) {
        if (purchases != null && !purchases.isEmpty()) {
            for (Actor consumer : consumers) {
                consumer.addAction(new AvailablePurchasesAction(purchases));
            }
        } else {
            for (Actor consumer : consumers) {
                consumer.addAction(new LoadAvailablePurchasesFailedAction());
            }
        }
        consumers.clear();
    }

    public void setStoreActor(StoreActor storeActor) {
        this.storeActor = storeActor;
    }
}

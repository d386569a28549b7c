/*
 * Connects the game's billing interface to Google Play Billing. Each public call wraps a task and
 * hands it to a BillingExecutor that owns the BillingClient. Purchase results come back through
 * onPurchasesUpdated, which this object registers on the client as its listener. Results reach the
 * game only as messages pushed to the registered BillingListener. Purchases are turned into
 * StoragePayment records using the SkuInfo list held in skus, and every RuntimeException caught
 * here is reported to analytics and then rethrown to the caller.
 */
package com.bravetor.cruscubi.android.platform.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bravetor.cruscubi.analytics.AnalyticsProperty;
import com.bravetor.cruscubi.android.platform.AndroidAnalytics;
import com.bravetor.cruscubi.android.platform.billing.task.AcknowledgePurchaseTask;
import com.bravetor.cruscubi.android.platform.billing.task.ConsumePurchaseTask;
import com.bravetor.cruscubi.android.platform.billing.task.LoadStoreDetailsTask;
import com.bravetor.cruscubi.android.platform.billing.task.PurchaseTask;
import com.bravetor.cruscubi.android.platform.billing.task.RestoreUntrackedPurchases;
import com.bravetor.cruscubi.files.StoragePayment;
import com.bravetor.cruscubi.inapp.BillingListener;
import com.bravetor.cruscubi.inapp.BillingProvider;
import com.bravetor.cruscubi.inapp.messages.ConnectionIssue;
import com.bravetor.cruscubi.inapp.messages.PurchaseFailed;
import com.bravetor.cruscubi.inapp.messages.PurchaseInfo;
import com.bravetor.cruscubi.inapp.messages.PurchaseSuccessful;
import com.bravetor.cruscubi.inapp.messages.SkuInfo;
import com.bravetor.cruscubi.inapp.messages.StoreAvailable;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class AndroidBillingProvider implements BillingProvider, PurchasesUpdatedListener {
    private static final String TAG = "BILLING";

    private AndroidAnalytics analytics;

    private final Activity activity;

    /**
     * Holds the only BillingClient built here, so connection setup and retries for every task
     * happen in one place.
     */
    private final BillingExecutor billingExecutor;

    /**
     * Volatile, so a listener set in register is visible to billing callbacks running on other
     * threads.
     */
    private volatile BillingListener billingListener;

    /**
     * Store details read by getById. Nothing in this class writes it, and while it is unset
     * convert falls back to a price of 0 and an empty currency.
     */
    public AtomicReference<List<SkuInfo>> skus = new AtomicReference<>();

    public AndroidBillingProvider(Activity activity, AndroidAnalytics analytics) {
        this.analytics = analytics;
        this.activity = activity;
        // enablePendingPurchases lets the client deliver purchases in a pending state.
        // onPurchasesUpdated logs those and sends no success message for them.
        BillingClient billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this).build();
        this.billingExecutor = new BillingExecutor(billingClient, analytics);
    }

    @Override
    public void register(BillingListener listener) {
        // Tasks take the listener held at the moment of each call, so register has to run before
        // the other methods for their results to reach it.
        billingListener = listener;
    }

    @Override
    public void loadStoreDetails() {
        // Any RuntimeException that escapes the executor is reported to analytics and rethrown.
        // Every public method here follows the same pattern.
        try {
            billingExecutor.execute(new LoadStoreDetailsTask(billingListener, this));
        } catch (RuntimeException e) {
            analytics.exception(e);
            throw e;
        }
    }

    @Override
    public void restoreUntrackedPurchases() {
        try {
            billingExecutor.execute(new RestoreUntrackedPurchases(billingListener, this));
        } catch (RuntimeException e) {
            analytics.exception(e);
            throw e;
        }
    }

    @Override
    public void buy(SkuInfo skuInfo) {
        try {
            billingExecutor.execute(new PurchaseTask(billingListener, skuInfo, activity));
        } catch (RuntimeException e) {
            analytics.exception(e);
            throw e;
        }
    }

    @Override
    public void acquire(StoragePayment payment) {
        try {
            // The task gets only the PurchaseInfo. The response listener keeps the whole payment,
            // so a connection failure pushes AcquireFailed carrying this same payment.
            billingExecutor.execute(new AcknowledgePurchaseTask(
                new RepeatFailedAcknowledge(billingListener, payment),
                payment.getPurchaseInfo()));
        } catch (RuntimeException e) {
            analytics.exception(e);
            throw e;
        }
    }

    /**
     * Lets code holding a raw Purchase acknowledge it. convert throws IllegalArgumentException if
     * the Purchase's SKU is not mapped in SKUHelper.
     */
    public void acquire(Purchase purchase) {
        acquire(convert(purchase));
    }

    @Override
    public void consume(StoragePayment payment) {
        try {


            // Works like acquire but consumes the purchase. A connection failure comes back as
            // ConsumeFailed carrying this payment.
            billingExecutor.execute(new ConsumePurchaseTask(
                new RepeatFailedConsume(billingListener, payment),
                payment.getPurchaseInfo()));
        } catch (RuntimeException e) {
            analytics.exception(e);
            throw e;
        }
    }

    public void consume(Purchase purchase) {
        consume(convert(purchase));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        try {
            Log.i(TAG, "onPurchasesUpdated debug: " + billingResult.getDebugMessage());
            Log.i(TAG, "onPurchasesUpdated code: " + billingResult.getResponseCode());
            // Codes fall into four groups. Request or item errors give PurchaseFailed, OK reports
            // each purchase, a user cancel pushes nothing, and any other code, including one not
            // named here, gives ConnectionIssue.
            switch (billingResult.getResponseCode()) {
                case BillingResponseCode.DEVELOPER_ERROR:
                case BillingResponseCode.ITEM_ALREADY_OWNED:
                case BillingResponseCode.ITEM_NOT_OWNED:
                case BillingResponseCode.ITEM_UNAVAILABLE:
                case BillingResponseCode.ERROR:
                case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                    billingListener.push(new PurchaseFailed());
                    Log.w(TAG,
                        "onPurchasesUpdated() got error response code: " + billingResult.getResponseCode());

                    analytics.event("PURCHASE",
                        AnalyticsProperty.p("RESPONSE", "ERROR"),
                        AnalyticsProperty.p("STATE", billingResult.getResponseCode()));

                    return;
                case BillingResponseCode.OK:
                    // An OK result with no list returns without pushing StoreAvailable.
                    if (purchases == null) {
                        return;
                    }
                    for (Purchase purchase : purchases) {
                        // Only PURCHASED entries are reported as successful. Pending ones are only
                        // logged, though they still get the analytics event below.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            billingListener.push(new PurchaseSuccessful(convert(purchase)));
                        } else {
                            Log.i(TAG, "onPurchasesUpdated() - purchase is not successful" + purchase);
                        }
                        // An analytics failure is swallowed here so one bad event does not stop
                        // the loop. An exception from convert above is not caught here; it ends
                        // the loop through the outer catch.
                        try {
                            analytics.event("PURCHASE",
                                AnalyticsProperty.p("RESPONSE", "OK"),
                                AnalyticsProperty.p("STATE", purchase.getPurchaseState()),
                                AnalyticsProperty.p("TYPE", SKUHelper.fromSKU(purchase.getSku())));
                        } catch (Exception e) {
                            analytics.exception(e);
                        }
                    }
                    // Sent once after the whole batch, whatever the states of its purchases.
                    billingListener.push(new StoreAvailable());
                    return;
                case BillingResponseCode.USER_CANCELED:
                    Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
                    analytics.event("PURCHASE",
                        AnalyticsProperty.p("RESPONSE", "USER_CANCELED"));
                    return;
                case BillingResponseCode.SERVICE_TIMEOUT:
                case BillingResponseCode.SERVICE_UNAVAILABLE:
                case BillingResponseCode.SERVICE_DISCONNECTED:
                case BillingResponseCode.BILLING_UNAVAILABLE:
                // The four connection codes share the default branch, so any code not named above
                // is also reported as a connection issue.
                default:
                    billingListener.push(new ConnectionIssue());
                    Log.w(TAG, "onPurchasesUpdated() got connection issue resultCode: "
                        + billingResult.getResponseCode());

                    analytics.event("PURCHASE",
                        AnalyticsProperty.p("RESPONSE", "CONNECTION_ERROR"),
                        AnalyticsProperty.p("STATE", billingResult.getResponseCode()));

            }
        } catch (RuntimeException e) {
            analytics.exception(e);
            throw e;
        }
    }

    /**
     * Builds the payment from the Purchase's token, its SKU mapped to an InAppType, and its
     * purchase time. Price and currency come from the loaded store details; a purchase converted
     * before skus is set gets price 0 and an empty currency.
     */
    private StoragePayment convert(Purchase purchase) {
        try {
            SkuInfo skuInfo = getById(purchase.getSku());

            PurchaseInfo purchaseInfo = new PurchaseInfo(
                purchase.getOriginalJson(),
                purchase.getSignature(),
                skuInfo == null ? 0 : skuInfo.price,
                skuInfo == null ? "" : skuInfo.currency
            );

            return new StoragePayment(
                purchase.getPurchaseToken(),
                SKUHelper.fromSKU(purchase.getSku()),
                purchase.getPurchaseTime(), purchaseInfo);
        } catch (RuntimeException e) {
            analytics.exception(e);
            throw e;
        }
    }

    /**
     * Matches by InAppType rather than by SKU string and returns the first match. The SKU is
     * mapped on each comparison, so an unmapped SKU throws on the first pass. A null or empty list
     * returns null without ever checking the SKU.
     */
    private SkuInfo getById(String sku) {
        try {
            List<SkuInfo> skuInfoList = skus.get();
            if (skuInfoList != null) {
                for (SkuInfo skuInfo : skuInfoList) {
                    if (skuInfo.type == SKUHelper.fromSKU(sku)) {
                        return skuInfo;
                    }
                }
            }
            return null;
        } catch (RuntimeException e) {
            analytics.exception(e);
            throw e;
        }
    }
}

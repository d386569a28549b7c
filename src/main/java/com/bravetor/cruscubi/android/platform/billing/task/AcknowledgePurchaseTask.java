/*
 * Acknowledges a completed in-app purchase through the billing client. execute rebuilds a Purchase
 * from the original JSON and signature held in PurchaseInfo, and asks the client to acknowledge it
 * by purchase token only when it is PURCHASED and not yet acknowledged. The listener passed to the
 * constructor receives the asynchronous result.
 */
package com.bravetor.cruscubi.android.platform.billing.task;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bravetor.cruscubi.inapp.messages.PurchaseInfo;

import org.json.JSONException;

public class AcknowledgePurchaseTask extends BillingTask {

    private final static String TAG = "ACKNOWLEDGE_PURCHASE";
    private final PurchaseInfo purchaseInfo;
    private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;

    public AcknowledgePurchaseTask(final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener,
                                   final PurchaseInfo purchaseInfo) {

        // No BillingListener is kept, so the inherited listener is null; failed does nothing and
        // never reads it.
        super(null);

        this.purchaseInfo = purchaseInfo;
        this.acknowledgePurchaseResponseListener = acknowledgePurchaseResponseListener;
    }

    @Override
    public void execute(final BillingClient client) {

        Log.d(TAG, "Launching in-app purchase flow: " + purchaseInfo);

        try {

            Purchase purchase = new Purchase(purchaseInfo.originalJson, purchaseInfo.signature);

            // A pending purchase or one already acknowledged is skipped without calling the
            // listener.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {

                client.acknowledgePurchase(
                        AcknowledgePurchaseParams
                                .newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build(),
                        acknowledgePurchaseResponseListener
                );
            }

        } catch (JSONException e) {
            // JSON that cannot be parsed is only logged; the listener is not told.
            Log.d(TAG, "AcknowledgePurchaseTask unsuccessful acknowledge " + purchaseInfo);
        }
    }

    @Override
    public void failed() {
        // no op
    }
}

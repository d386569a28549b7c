/*
 * Consumes an in-app purchase so it can be bought again. execute parses a Purchase from
 * PurchaseInfo's original JSON and signature and passes its token to consumeAsync, and the
 * caller's ConsumeResponseListener gets the asynchronous result. No BillingListener is kept, and
 * failed does nothing.
 */
package com.bravetor.cruscubi.android.platform.billing.task;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.bravetor.cruscubi.inapp.messages.PurchaseInfo;

import org.json.JSONException;

public class ConsumePurchaseTask extends BillingTask {

    private final static String TAG = "CONSUME_PURCHASE";
    private final PurchaseInfo purchaseInfo;
    private final ConsumeResponseListener consumeListener;

    public ConsumePurchaseTask(final ConsumeResponseListener consumeListener,
                               final PurchaseInfo purchaseInfo) {

        super(null);

        this.purchaseInfo = purchaseInfo;
        this.consumeListener = consumeListener;
    }

    @Override
    public void execute(final BillingClient client) {

        Log.d(TAG, "Launching in-app purchase flow: " + purchaseInfo);

        try {

            Purchase purchase = new Purchase(purchaseInfo.originalJson, purchaseInfo.signature);

            // Only a PURCHASED purchase that is not acknowledged is consumed; for any other,
            // consumeListener is never called.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {

                client.consumeAsync(
                        ConsumeParams
                                .newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build(),
                        consumeListener
                );
            }

        } catch (JSONException e) {
            // A JSON parse failure is logged only, and the listener is not notified.
            Log.d(TAG, "ConsumePurchaseTask unsuccessful acknowledge " + purchaseInfo);
        }
    }

    @Override
    public void failed() {
        // no op
    }

}

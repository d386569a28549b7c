/*
 * Receives the result of acknowledging a purchase. When the code is one of four service or
 * connection failures, it pushes AcquireFailed, carrying the payment it was built with, to the
 * billing listener. Any other code, OK included, pushes nothing.
 */
package com.bravetor.cruscubi.android.platform.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.bravetor.cruscubi.files.StoragePayment;
import com.bravetor.cruscubi.inapp.BillingListener;
import com.bravetor.cruscubi.inapp.messages.AcquireFailed;

public class RepeatFailedAcknowledge implements AcknowledgePurchaseResponseListener {
    private final BillingListener billingListener;
    private final StoragePayment originalPayment;

    public RepeatFailedAcknowledge(BillingListener billingListener,
                                   StoragePayment originalPayment) {
        this.billingListener = billingListener;
        this.originalPayment = originalPayment;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Other errors, such as ERROR or ITEM_NOT_OWNED, are dropped without a message.
        if (billingResult.getResponseCode() == BillingResponseCode.BILLING_UNAVAILABLE
            || billingResult.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED
            || billingResult.getResponseCode() == BillingResponseCode.SERVICE_TIMEOUT
            || billingResult.getResponseCode() == BillingResponseCode.SERVICE_UNAVAILABLE) {
            billingListener.push(new AcquireFailed(originalPayment));
        }
    }
}

/*
 * Receives the result of consuming a purchase. When the code is billing unavailable, a disconnect,
 * a timeout or service unavailable, it pushes ConsumeFailed with the payment given at
 * construction. Every other code, OK included, sends nothing.
 */
package com.bravetor.cruscubi.android.platform.billing;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.bravetor.cruscubi.files.StoragePayment;
import com.bravetor.cruscubi.inapp.BillingListener;
import com.bravetor.cruscubi.inapp.messages.ConsumeFailed;

public class RepeatFailedConsume implements ConsumeResponseListener {
    private final BillingListener billingListener;
    private final StoragePayment originalPayment;

    public RepeatFailedConsume(BillingListener billingListener,
                               StoragePayment originalPayment) {
        super();
        this.billingListener = billingListener;
        this.originalPayment = originalPayment;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // The purchaseToken argument is not used; the payment held since construction identifies
        // the purchase in the message.
        if (billingResult.getResponseCode() == BillingResponseCode.BILLING_UNAVAILABLE
            || billingResult.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED
            || billingResult.getResponseCode() == BillingResponseCode.SERVICE_TIMEOUT
            || billingResult.getResponseCode() == BillingResponseCode.SERVICE_UNAVAILABLE) {
            billingListener.push(new ConsumeFailed(originalPayment));
        }
    }
}

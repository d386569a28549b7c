/*
 * Stand-in for Google Play Billing (com.android.billingclient), which cannot be had here:
 * only the members the game calls. See BillingClient for what the stand-in store does.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

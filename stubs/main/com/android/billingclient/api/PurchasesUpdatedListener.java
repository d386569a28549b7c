/*
 * Stand-in for Google Play Billing (com.android.billingclient), which cannot be had here:
 * only the members the game calls. See BillingClient for what the stand-in store does.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

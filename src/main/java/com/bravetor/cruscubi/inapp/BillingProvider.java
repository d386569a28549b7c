/*
 * Store backend that BillingManager drives: it loads purchase details, starts purchases, and
 * settles saved payments through acquire or consume.
 */
package com.bravetor.cruscubi.inapp;

import com.bravetor.cruscubi.files.StoragePayment;
import com.bravetor.cruscubi.inapp.messages.SkuInfo;

public interface BillingProvider {
    void loadStoreDetails();

    void buy(SkuInfo skuInfo);

    void register(BillingListener billingListener);

    void acquire(StoragePayment payment);

    void consume(StoragePayment payment);

    void restoreUntrackedPurchases();
}

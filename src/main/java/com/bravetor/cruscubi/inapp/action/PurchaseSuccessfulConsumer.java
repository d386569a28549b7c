/*
 * Callback that receives the payment record from a PurchaseSuccessfulAction.
 */
package com.bravetor.cruscubi.inapp.action;

import com.bravetor.cruscubi.files.StoragePayment;

public interface PurchaseSuccessfulConsumer {

    void purchase(StoragePayment storagePayment);
}

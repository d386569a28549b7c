/*
 * Billing message holding the payment record whose consumption failed; the public final field is
 * set once at construction.
 */
package com.bravetor.cruscubi.inapp.messages;

import com.bravetor.cruscubi.files.StoragePayment;
import com.bravetor.cruscubi.inapp.BillingMessage;

public class ConsumeFailed implements BillingMessage {

    public final StoragePayment storagePayment;

    public ConsumeFailed(StoragePayment storagePayment) {
        this.storagePayment = storagePayment;
    }
}

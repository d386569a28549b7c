/*
 * Billing message holding the payment record of a completed purchase, set once at construction.
 */
package com.bravetor.cruscubi.inapp.messages;

import com.bravetor.cruscubi.files.StoragePayment;
import com.bravetor.cruscubi.inapp.BillingMessage;

public class PurchaseSuccessful implements BillingMessage {

    public final StoragePayment payment;

    public PurchaseSuccessful(StoragePayment payment) {
        this.payment = payment;
    }
}

/*
 * Passes the payment record of a completed purchase to its target by casting it to
 * PurchaseSuccessfulConsumer when act runs; the record is fixed at construction.
 */
package com.bravetor.cruscubi.inapp.action;

import com.bravetor.cruscubi.components.actions.control.DoAndWait;
import com.bravetor.cruscubi.files.StoragePayment;

public class PurchaseSuccessfulAction extends DoAndWait {

    private final StoragePayment storagePayment;

    public PurchaseSuccessfulAction(StoragePayment storagePayment) {
        super(0);
        this.storagePayment = storagePayment;
    }

    @Override
    public void act() {
        ((PurchaseSuccessfulConsumer) target()).purchase(storagePayment);
    }
}

/*
 * Declares a single hook for the state of awaiting a purchase result.
 */
package com.bravetor.cruscubi.inapp.action;

public interface PurchaseProcessing {

    void waitingForPurchase();
}

/*
 * Callback invoked by PurchaseFailedAction when a purchase does not succeed.
 */
package com.bravetor.cruscubi.inapp.action;

public interface PurchaseFailedListener {

    void purchaseFailed();
}

/*
 * Callback invoked by LoadAvailablePurchasesFailedAction when loading purchasable items fails.
 */
package com.bravetor.cruscubi.inapp.action;

public interface LoadAvailablePurchasesFailedListener {

    void loadAvailablePurchasesFailed();
}

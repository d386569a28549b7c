/*
 * Callback that receives the InAppType a RestorePurchaseAction asks to restore.
 */
package com.bravetor.cruscubi.inapp.action;

import com.bravetor.cruscubi.inapp.InAppType;

public interface RestorePurchaseConsumer {

    void restorePurchase(InAppType inAppType);
}

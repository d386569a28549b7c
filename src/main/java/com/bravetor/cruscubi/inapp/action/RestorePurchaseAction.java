/*
 * Asks its target to restore a purchase of the given InAppType, casting the target to
 * RestorePurchaseConsumer when act runs; other target types throw ClassCastException.
 */
package com.bravetor.cruscubi.inapp.action;

import com.bravetor.cruscubi.components.actions.control.DoAndWait;
import com.bravetor.cruscubi.inapp.InAppType;

public class RestorePurchaseAction extends DoAndWait {

    private final InAppType inAppType;

    public RestorePurchaseAction(InAppType inAppType) {
        super(0);
        this.inAppType = inAppType;
    }

    @Override
    public void act() {
        ((RestorePurchaseConsumer) target()).restorePurchase(inAppType);
    }
}

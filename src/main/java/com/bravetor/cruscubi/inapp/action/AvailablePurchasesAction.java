/*
 * Hands a stored list of purchasable items to the target when act runs, casting the target to
 * AvailablePurchasesConsumer.
 */
package com.bravetor.cruscubi.inapp.action;

import com.bravetor.cruscubi.components.actions.control.DoAndWait;
import com.bravetor.cruscubi.inapp.messages.SkuInfo;

import java.util.List;

public class AvailablePurchasesAction extends DoAndWait {

    private final List<SkuInfo> availablePurchases;

    public AvailablePurchasesAction(List<SkuInfo> availablePurchases) {
        super(0);
        // Stores the caller's list reference, so later changes to that list are seen by the
        // consumer.
        this.availablePurchases = availablePurchases;
    }

    @Override
    public void act() {
        ((AvailablePurchasesConsumer) target()).consume(availablePurchases);
    }
}

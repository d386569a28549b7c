/*
 * Reports a failed load of purchasable items to its target, which must implement
 * LoadAvailablePurchasesFailedListener or the cast in act throws.
 */
package com.bravetor.cruscubi.inapp.action;

import com.bravetor.cruscubi.components.actions.control.DoAndWait;

public class LoadAvailablePurchasesFailedAction extends DoAndWait{

    public LoadAvailablePurchasesFailedAction() {
        super(0);
    }

    @Override
    public void act() {
        ((LoadAvailablePurchasesFailedListener) target()).loadAvailablePurchasesFailed();
    }
}

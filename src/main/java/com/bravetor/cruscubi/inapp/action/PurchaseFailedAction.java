/*
 * Reports a failed purchase to its target, which act casts to PurchaseFailedListener; other target
 * types throw ClassCastException.
 */
package com.bravetor.cruscubi.inapp.action;

import com.bravetor.cruscubi.components.actions.control.DoAndWait;

public class PurchaseFailedAction extends DoAndWait {

    public PurchaseFailedAction() {
        super(0);
    }

    @Override
    public void act() {
        ((PurchaseFailedListener) target()).purchaseFailed();
    }
}

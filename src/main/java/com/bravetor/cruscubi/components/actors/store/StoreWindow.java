/*
 * Base for store windows: it closes through back on any touch-up, formats prices and by default
 * has no buy position.
 */
package com.bravetor.cruscubi.components.actors.store;

import com.bravetor.cruscubi.components.actors.screens.helper.Position;
import com.bravetor.cruscubi.inapp.action.AvailablePurchasesConsumer;

import java.math.RoundingMode;
import java.text.NumberFormat;

public abstract class StoreWindow extends Window implements AvailablePurchasesConsumer {

    private final NumberFormat priceFormat = NumberFormat.getNumberInstance();

    public StoreWindow(){
        priceFormat.setMaximumFractionDigits(2);
        priceFormat.setMinimumFractionDigits(2);
        priceFormat.setRoundingMode(RoundingMode.UP);
        clickable(true);
    }

    /**
     * Treats the price as millionths: 990000 gives 0.99, and 1234567 rounds up to 1.24. The
     * default locale's number format decides the separators.
     */
    protected String price(long price) {
        double amount = price / 1000000d;
        return priceFormat.format(amount);
    }

    @Override
    public void touchUp(float x, float y) {
        back();
    }

    public Position position(){
        return null;
    }

}

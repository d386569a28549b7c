/*
 * Billing message wrapping a list of SkuInfo entries; the list reference is stored as given.
 */
package com.bravetor.cruscubi.inapp.messages;

import com.bravetor.cruscubi.inapp.BillingMessage;

import java.util.List;

public class AvailableSku implements BillingMessage {

    public final List<SkuInfo> info;

    public AvailableSku(List<SkuInfo> info) {
        this.info = info;
    }
}

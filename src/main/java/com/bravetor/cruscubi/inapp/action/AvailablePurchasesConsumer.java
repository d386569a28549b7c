/*
 * Callback that receives the purchasable items an AvailablePurchasesAction carries.
 */
package com.bravetor.cruscubi.inapp.action;

import com.bravetor.cruscubi.inapp.messages.SkuInfo;

import java.util.List;

public interface AvailablePurchasesConsumer {

    void consume(List<SkuInfo> availablePurchases);
}

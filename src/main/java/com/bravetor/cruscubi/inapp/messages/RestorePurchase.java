/*
 * Billing message naming which InAppType to restore; the field is final and set at construction.
 */
package com.bravetor.cruscubi.inapp.messages;

import com.bravetor.cruscubi.inapp.BillingMessage;
import com.bravetor.cruscubi.inapp.InAppType;

public class RestorePurchase implements BillingMessage {

    public final InAppType inAppType;

    public RestorePurchase(InAppType inAppType) {
        this.inAppType = inAppType;
    }
}

package com.bravetor.cruscubi.inapp.messages;

import com.bravetor.cruscubi.inapp.BillingMessage;

/**
 * The timestamp is stored without any check or conversion.
 */
public class StoreSiteAvailable implements BillingMessage {

    public final long timestamp;

    public StoreSiteAvailable(long timestamp) {
        this.timestamp = timestamp;
    }
}

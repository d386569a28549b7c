/*
 * Receives billing messages from a provider that it is registered with.
 */
package com.bravetor.cruscubi.inapp;

public interface BillingListener {

    void push(BillingMessage billingMessage);

}

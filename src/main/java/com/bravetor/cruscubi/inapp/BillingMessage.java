/*
 * Marker for the messages that BillingManager queues and then dispatches by their concrete type.
 */
package com.bravetor.cruscubi.inapp;

public interface BillingMessage {

}

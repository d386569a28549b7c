/*
 * Data-free billing message that signals a connection problem by its type.
 */
package com.bravetor.cruscubi.inapp.messages;

import com.bravetor.cruscubi.inapp.BillingMessage;

public class ConnectionIssue implements BillingMessage {
}

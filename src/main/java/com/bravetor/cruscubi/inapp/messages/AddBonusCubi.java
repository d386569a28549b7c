/*
 * Billing message carrying a bonus amount as an int, fixed when constructed.
 */
package com.bravetor.cruscubi.inapp.messages;

import com.bravetor.cruscubi.inapp.BillingMessage;

public class AddBonusCubi implements BillingMessage {

    public final int amount;

    public AddBonusCubi(int amount) {
        this.amount = amount;
    }
}

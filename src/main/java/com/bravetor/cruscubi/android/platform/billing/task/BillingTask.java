/*
 * Base for the billing operations: execute runs against a BillingClient, failed reports that the
 * task could not run, and subclasses report through listener.
 */
package com.bravetor.cruscubi.android.platform.billing.task;

import com.android.billingclient.api.BillingClient;
import com.bravetor.cruscubi.inapp.BillingListener;

abstract public class BillingTask {

    protected final BillingListener listener;

    protected BillingTask(final BillingListener listener) {
        this.listener = listener;
    }

    abstract public void execute(final BillingClient billingClient);

    abstract public void failed();

}

/*
 * Opens the store purchase screen for one product from the given activity. execute rebuilds
 * SkuDetails from the JSON saved in SkuInfo and launches the billing flow. If that JSON cannot be
 * parsed, failed pushes ConnectionIssue to the listener.
 */
package com.bravetor.cruscubi.android.platform.billing.task;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.bravetor.cruscubi.inapp.BillingListener;
import com.bravetor.cruscubi.inapp.messages.ConnectionIssue;
import com.bravetor.cruscubi.inapp.messages.SkuInfo;

import org.json.JSONException;

public class PurchaseTask extends BillingTask {

    private final static String TAG = "PURCHASE";

    private final SkuInfo skuInfo;
    private final Activity activity;

    public PurchaseTask(final BillingListener listener,
                        final SkuInfo skuInfo,
                        final Activity activity) {

        super(listener);

        this.skuInfo = skuInfo;
        this.activity = activity;
    }

    @Override
    public void execute(final BillingClient billingClient) {

        Log.d(TAG, "Launching in-app purchase flow: " + skuInfo);

        try {

            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(new SkuDetails(skuInfo.originalJSON))
                    .build();

            // The outcome of the purchase is not read here; the billing library delivers it to the
            // purchases listener the BillingClient was built with.
            billingClient.launchBillingFlow(activity, flowParams);
        } catch (JSONException e) {
            failed();
        }
    }

    @Override
    public void failed() {
        // This is also reached on a JSON error, so bad stored SkuDetails appear to the listener as
        // a connection issue.
        listener.push(new ConnectionIssue());
    }

}

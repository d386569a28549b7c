/*
 * Runs billing tasks against one BillingClient, connecting first when the client is not ready. A
 * task that throws, or a connection setup that does not finish with OK, is retried with a higher
 * attempt count. Once the count reaches MAX_RETRY, the task's failed method is called instead.
 */
package com.bravetor.cruscubi.android.platform.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.bravetor.cruscubi.android.platform.AndroidAnalytics;
import com.bravetor.cruscubi.android.platform.billing.task.BillingTask;
import com.badlogic.gdx.Gdx;

public class BillingExecutor {
    /**
     * Attempts 0, 1 and 2 may run the task, and the call with attempt 3 gives up. A task that
     * always throws therefore runs three times and then has failed called once.
     */
    private static final int MAX_RETRY = 3;
    private static final String TAG = "BILLING_EXECUTOR";
    private final BillingClient billingClient;

    private AndroidAnalytics analytics;

    public BillingExecutor(BillingClient billingClient, AndroidAnalytics analytics) {
        this.analytics = analytics;
        this.billingClient = billingClient;
    }

    public void execute(BillingTask task) {
        retry(task, 0);
    }


    /**
     * Each retry checks isReady again, so a retry after a failed setup starts a new connection.
     */
    private void retry(final BillingTask task, final int attempt) {
        if (attempt >= MAX_RETRY) {
            task.failed();
            return;
        }
        if (billingClient.isReady()) {
            try {
                task.execute(billingClient);
            } catch (Exception e) {
                analytics.exception(e);
                Gdx.app.error("BILLING_EXCEPTION", e.getMessage(), e);
                retry(task, attempt + 1);
            }
        } else {
            // When the client is not ready, the task runs from the setup callback, so execute can
            // return before the task has run.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d(TAG, "onBillingSetupFinished debug: " + billingResult.getDebugMessage());
                    Log.d(TAG, "onBillingSetupFinished code: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        try {
                            task.execute(billingClient);
                        } catch (Exception e) {
                            analytics.exception(e);
                            Gdx.app.error("BILLING_EXCEPTION", e.getMessage(), e);

                            retry(task, attempt + 1);
                        }
                    } else {
                        // A setup result other than OK counts as a failed attempt, just like an
                        // exception.
                        retry(task, attempt + 1);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }
    }
}

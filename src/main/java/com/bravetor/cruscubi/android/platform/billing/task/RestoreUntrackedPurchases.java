/*
 * Replays the purchases the store already holds for this user. execute queries owned in-app
 * purchases and, when the response is OK, maps each SKU to an InAppType. Each unacknowledged
 * purchase goes to the provider to be consumed or acquired, and a RestorePurchase is pushed for
 * every purchase.
 */
package com.bravetor.cruscubi.android.platform.billing.task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bravetor.cruscubi.android.platform.billing.AndroidBillingProvider;
import com.bravetor.cruscubi.android.platform.billing.SKUHelper;
import com.bravetor.cruscubi.inapp.BillingListener;
import com.bravetor.cruscubi.inapp.InAppType;
import com.bravetor.cruscubi.inapp.messages.RestorePurchase;

import java.util.List;

public class RestoreUntrackedPurchases extends BillingTask {

    private final AndroidBillingProvider provider;

    public RestoreUntrackedPurchases(
            final BillingListener listener,
            final AndroidBillingProvider provider
    ) {

        super(listener);
        this.provider = provider;
    }

    @Override
    public void execute(final BillingClient client) {

        final Purchase.PurchasesResult result = client.queryPurchases(BillingClient.SkuType.INAPP);

        // For any other response code nothing is pushed, and failed does nothing either.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            final List<Purchase> purchases = result.getPurchasesList();

            for (final Purchase purchase : purchases) {

                final InAppType value = SKUHelper.fromSKU(purchase.getSku());

                // An acknowledged purchase skips the provider step but is still announced, so a
                // non-consumable bought earlier is restored each time this runs.
                if (!purchase.isAcknowledged()) {

                    if (value.isConsumable()) {
                        provider.consume(purchase);
                    } else {
                        provider.acquire(purchase);
                    }
                }

                listener.push(new RestorePurchase(value));
            }
        }
    }

    @Override
    public void failed() {
        // no op
    }
}

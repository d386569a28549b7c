/*
 * Loads store details for every in-app product and publishes them. The constructor maps each
 * InAppType value to its SKU string, and execute sends that list to querySkuDetailsAsync with this
 * object as the callback. onSkuDetailsResponse converts the results to SkuInfo, stores them on the
 * provider, pushes AvailableSku and then StoreAvailable, and finally asks the provider to restore
 * untracked purchases.
 */
package com.bravetor.cruscubi.android.platform.billing.task;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bravetor.cruscubi.android.platform.billing.AndroidBillingProvider;
import com.bravetor.cruscubi.android.platform.billing.SKUHelper;
import com.bravetor.cruscubi.inapp.BillingListener;
import com.bravetor.cruscubi.inapp.InAppType;
import com.bravetor.cruscubi.inapp.messages.AvailableSku;
import com.bravetor.cruscubi.inapp.messages.LoadStoreDetailsFailed;
import com.bravetor.cruscubi.inapp.messages.SkuInfo;
import com.bravetor.cruscubi.inapp.messages.StoreAvailable;

import java.util.ArrayList;
import java.util.List;

public class LoadStoreDetailsTask extends BillingTask implements SkuDetailsResponseListener {

    private final AndroidBillingProvider billingProvider;
    private final List<String> skus;

    public LoadStoreDetailsTask(final BillingListener listener,
                                final AndroidBillingProvider billingProvider) {

        super(listener);
        this.billingProvider = billingProvider;
        // The list is built once per task and follows the order of InAppType.values().
        this.skus = new ArrayList<String>();

        for (final InAppType inAppType : InAppType.values()) {
            skus.add(SKUHelper.toSKU(inAppType));
        }
    }

    @Override
    public void execute(final BillingClient billingClient) {

        billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder()
                        .setType(BillingClient.SkuType.INAPP)
                        .setSkusList(skus)
                        .build(),
                this
        );
    }

    @Override
    public void failed() {
        // Tells the listener that the product details could not be loaded.
        listener.push(new LoadStoreDetailsFailed());
    }

    @Override
    public void onSkuDetailsResponse(final BillingResult billingResult,
                                     final List<SkuDetails> skuDetailsList) {

        // This local list shadows the skus field: the field holds the SKU strings sent in the
        // query, and this list holds the parsed results.
        final List<SkuInfo> skus = new ArrayList<>();

        for (final SkuDetails skuDetail : skuDetailsList) {

            skus.add(new SkuInfo(
                    SKUHelper.fromSKU(skuDetail.getSku()),
                    skuDetail.getPriceAmountMicros(),
                    skuDetail.getPriceCurrencyCode(),
                    skuDetail.getOriginalJson()
            ));
        }

        // The provider's copy is set before the messages are pushed, so a listener handling them
        // finds it already updated.
        billingProvider.skus.set(skus);
        listener.push(new AvailableSku(skus));
        listener.push(new StoreAvailable());
        // Restoring purchases starts only after the product details have arrived.
        billingProvider.restoreUntrackedPurchases();
    }
}

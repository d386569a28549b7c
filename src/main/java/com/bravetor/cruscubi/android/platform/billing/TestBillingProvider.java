/*
 * Fakes the store with a BillingProvider that runs each load or buy request on an AsyncTask, waits
 * a random delay, then pushes either a failure or a fixed result to the registered listener.
 * Loading store details fails half the time and otherwise lists every InAppType with hardcoded USD
 * prices. Buying fails half the time with ConnectionIssue and otherwise reports a purchase with a
 * random token. Acquire, consume and restore do nothing.
 */
package com.bravetor.cruscubi.android.platform.billing;

import android.os.AsyncTask;

import com.bravetor.cruscubi.files.StoragePayment;
import com.bravetor.cruscubi.inapp.BillingListener;
import com.bravetor.cruscubi.inapp.BillingMessage;
import com.bravetor.cruscubi.inapp.BillingProvider;
import com.bravetor.cruscubi.inapp.InAppType;
import com.bravetor.cruscubi.inapp.messages.AvailableSku;
import com.bravetor.cruscubi.inapp.messages.ConnectionIssue;
import com.bravetor.cruscubi.inapp.messages.LoadStoreDetailsFailed;
import com.bravetor.cruscubi.inapp.messages.PurchaseInfo;
import com.bravetor.cruscubi.inapp.messages.PurchaseSuccessful;
import com.bravetor.cruscubi.inapp.messages.SkuInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class TestBillingProvider implements BillingProvider {

    private BillingListener billingListener;

    @Override
    public void register(BillingListener billingListener) {
        this.billingListener = billingListener;
    }

    @Override
    public void loadStoreDetails() {
        // The task captures the listener when it is created, so register must come first.
        new LoadStoreDetailsAsync(billingListener).execute();
    }

    /**
     * Does nothing, so no AcquireFailed or other message is ever sent from here.
     */
    @Override
    public void acquire(StoragePayment payment) {
    }

    private static class LoadStoreDetailsAsync extends BillingAsync {

        private LoadStoreDetailsAsync(BillingListener billingListener) {
            super(billingListener);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Fails in about half of the calls, and the failure still waits the random delay in
            // push before it is delivered.
            if (random.nextBoolean()) {
                push(new LoadStoreDetailsFailed());
                return null;
            }

            List<SkuInfo> skus = new ArrayList<>();

            skus.add(new SkuInfo(InAppType.HEART_ONE, 99_99_00_00, "USD", "{}"));
            skus.add(new SkuInfo(InAppType.HEART_TWO, 9_99_99_00_00, "USD", "{}"));
            // Literals beyond the int range need the L suffix to compile.
            skus.add(new SkuInfo(InAppType.HEART_THREE, 9_999_99_00_00L, "USD", "{}"));
            skus.add(new SkuInfo(InAppType.HEART_FOUR, 9_9999_99_00_00L, "USD", "{}"));
            skus.add(new SkuInfo(InAppType.HEART_FIVE, 9_99999_99_00_00L, "USD", "{}"));

            skus.add(new SkuInfo(InAppType.CUBI_ONE, 99_00_00, "USD", "{}"));
            skus.add(new SkuInfo(InAppType.CUBI_TWO, 9_99_00_00, "USD", "{}"));
            skus.add(new SkuInfo(InAppType.CUBI_THREE, 99_99_00_00, "USD", "{}"));
            skus.add(new SkuInfo(InAppType.CUBI_FOUR, 9_99_99_00_00, "USD", "{}"));
            skus.add(new SkuInfo(InAppType.CUBI_FIVE, 99_99_99_00_00L, "USD", "{}"));

            skus.add(new SkuInfo(InAppType.SKIP_LEVEL, 99_99_99_00_00L, "USD", "{}"));

            push(new AvailableSku(skus));
            return null;
        }
    }

    private static class BuyAsync extends BillingAsync {

        final SkuInfo skuInfo;

        private BuyAsync(BillingListener billingListener, SkuInfo skuInfo) {
            super(billingListener);
            this.skuInfo = skuInfo;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            if (random.nextBoolean()) {
                push(new ConnectionIssue());
                return null;
            }

            // The token is a fresh UUID, so each fake purchase is distinct. The purchase time is 0
            // and the PurchaseInfo holds nulls, so code reading the signature or JSON gets null.
            push(new PurchaseSuccessful(new StoragePayment(UUID.randomUUID().toString(), skuInfo.type, 0, new PurchaseInfo(null, null))));

            return null;
        }
    }

    @Override
    public void consume(StoragePayment payment) {
    }

    @Override
    public void restoreUntrackedPurchases() {

    }

    @Override
    public void buy(SkuInfo skuInfo) {
        new BuyAsync(billingListener, skuInfo).execute();
    }

    /**
     * Subclasses push from doInBackground, so the listener is called on a background thread rather
     * than on the main thread.
     */
    private static abstract class BillingAsync extends AsyncTask<Integer, Integer, Integer> {

        final Random random;
        final BillingListener billingListener;

        private BillingAsync(BillingListener billingListener) {
            random = new Random();
            this.billingListener = billingListener;
        }

        void push(BillingMessage message) {
            try {
                // Waits 200 to 3199 milliseconds, since nextInt(3000) gives 0 to 2999, before each
                // push.
                Thread.sleep(random.nextInt(3000) + 200);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so the message is never pushed.
                throw new RuntimeException(e);
            }
            billingListener.push(message);
        }

    }

}

/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 2/3), which is not served to
 * this build. It has only the members the app calls and never talks to Google Play: it answers as
 * for a user who has paid for nothing. The only way to get a purchase is a test's own call to
 * addTestPurchase.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Subscriptions held for tests, shared by every client like the user's account on a device. */
    private static final List<Purchase> testPurchases = new ArrayList<>();

    /** Never called: the stand-in has no purchase flow. */
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    /**
     * Finishes setup asynchronously on the main looper, as the service does, and then reports
     * {@link BillingResponseCode#OK}.
     */
    public void startConnection(@NonNull final BillingClientStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    /**
     * The purchases of the given type. Before setup has finished the answer is
     * {@link BillingResponseCode#SERVICE_DISCONNECTED} with no list.
     */
    public Purchase.PurchasesResult queryPurchases(@NonNull String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponseCode.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> purchases = new ArrayList<>();
        if (SkuType.SUBS.equals(skuType)) {
            synchronized (testPurchases) {
                purchases.addAll(testPurchases);
            }
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, purchases);
    }

    /**
     * FOR TESTS ONLY: records an active (purchased) subscription for sku, as if the user had bought
     * it. Nothing in the app may call this.
     */
    public static void addTestPurchase(@NonNull String sku) {
        synchronized (testPurchases) {
            testPurchases.add(new Purchase(sku, Purchase.PurchaseState.PURCHASED));
        }
    }

    /** FOR TESTS ONLY: removes every purchase added by addTestPurchase. */
    public static void clearTestPurchases() {
        synchronized (testPurchases) {
            testPurchases.clear();
        }
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }
}

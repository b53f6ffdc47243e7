/*
 * Connects to the Play Billing service when constructed and answers whether a given subscription
 * product has been bought. The ready listener fires once setup finishes, whatever its result.
 * isSubscribed should be called only after that, because the connection is set up asynchronously.
 */
package com.valneno.android.app.advertentiechecker;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class BillingManager {

    private final BillingClient billingClient;

    public BillingManager(Context context, final ReadyListener readyListener) {
        // Purchase updates delivered to the listener are ignored; subscription state is read only
        // by querying.
        billingClient = BillingClient
                .newBuilder(context)
                .enablePendingPurchases()
                .setListener((responseCode, purchases) -> {})
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Called even when setup failed; billingResult is not inspected.
                readyListener.onReady();
            }
        });
    }

    /**
     * Returns null when getResponseCode() is non-zero. Callers treat null as having no purchases.
     */
    private List<Purchase> queryPurchases() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
        if (purchasesResult.getResponseCode() != 0) {
            return null;
        }
        return purchasesResult.getPurchasesList();
    }

    public boolean isSubscribed(String sku) {
        List<Purchase> purchases = queryPurchases();
        boolean hasSub = false;
        if (purchases != null) {
            // Each purchase with a matching product id overwrites hasSub, so when there are
            // several matches the last one in the list decides.
            for (Purchase currentSub : purchases) {
                if (currentSub.getSku().equals(sku)) {
                    hasSub = currentSub.getPurchaseState() == 1;
                }
            }
        }
        return hasSub;
    }

    interface ReadyListener {
        void onReady();
    }
}

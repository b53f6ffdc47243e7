/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 2/3): one purchase and the
 * answer of BillingClient.queryPurchases.
 */
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

public class Purchase {

    private final String sku;
    private final int purchaseState;

    /**
     * Built straight from a sku and a state, unlike the library's Purchase, which is parsed from
     * purchase JSON and a signature.
     */
    Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static class PurchasesResult {

        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, @Nullable List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        /** Null when the query failed. */
        @Nullable
        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}

/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 2/3): receives purchase
 * updates. The stand-in has no purchase flow, so it is never called.
 */
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases);
}

/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing 2/3): the setup callback of
 * BillingClient.startConnection.
 */
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface BillingClientStateListener {

    void onBillingSetupFinished(@NonNull BillingResult billingResult);

    void onBillingServiceDisconnected();
}

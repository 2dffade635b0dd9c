// Stand-in for Google Play Billing (not served here): it carries both API shapes the code uses, Billing 1
// (int callbacks) and the newer one (BillingResult callbacks).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    default void onBillingSetupFinished(BillingResult result) {
        onBillingSetupFinished(result.getResponseCode());
    }

    default void onBillingSetupFinished(int responseCode) {
    }

    void onBillingServiceDisconnected();
}

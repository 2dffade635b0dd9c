// Stand-in for Google Play Billing (not served here): it carries both API shapes the code uses, Billing 1
// (int callbacks) and the newer one (BillingResult callbacks).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    default void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        onPurchasesUpdated(result.getResponseCode(), purchases);
    }

    default void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
    }
}

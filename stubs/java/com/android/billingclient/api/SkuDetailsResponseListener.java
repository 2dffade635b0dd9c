// Stand-in for Google Play Billing (not served here): it carries both API shapes the code uses, Billing 1
// (int callbacks) and the newer one (BillingResult callbacks).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    default void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
        onSkuDetailsResponse(result.getResponseCode(), skuDetailsList);
    }

    default void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
    }
}

// Stand-in for Google Play Billing (not served here): it carries both API shapes the code uses, Billing 1
// (int callbacks) and the newer one (BillingResult callbacks).
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

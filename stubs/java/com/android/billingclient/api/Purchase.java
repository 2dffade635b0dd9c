// Stand-in for Google Play Billing (not served here): it carries both API shapes the code uses, Billing 1
// (int callbacks) and the newer one (BillingResult callbacks).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    final String type;
    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    boolean acknowledged;

    /** A completed purchase of one product of the given type ("subs" or "inapp"). */
    public Purchase(String sku, String type, String orderId, String purchaseToken) {
        this.sku = sku;
        this.type = type;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public List<String> getProducts() {
        return getSkus();
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku + " " + orderId;
    }

    public static final class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchases;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}

package com.android.billingclient.api;

/**
 * Test code's only way to put a purchase into the billing stand-in.
 */
public final class TestStore {
    public static void own(String sku, String type) {
        synchronized (BillingClient.owned) {
            BillingClient.owned.add(new Purchase(sku, type, "GPA.test-" + sku, "token-" + sku));
        }
    }

    public static void clear() {
        synchronized (BillingClient.owned) {
            BillingClient.owned.clear();
        }
    }
}

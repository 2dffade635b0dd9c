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

    /** The next purchase flow completes, buying this product. */
    public static void completeNextPurchase(String sku, String type) {
        BillingClient.nextPurchase = new Purchase(sku, type, "GPA.test-" + sku, "token-" + sku);
    }

    public static void clear() {
        BillingClient.nextPurchase = null;
        synchronized (BillingClient.owned) {
            BillingClient.owned.clear();
        }
    }
}

// Stand-in for Google Play Billing (not served here): it carries both API shapes the code uses, Billing 1
// (int callbacks) and the newer one (BillingResult callbacks).
// The products the app's code asks for, with made-up prices.
package com.android.billingclient.api;

import java.util.HashMap;
import java.util.Map;

public final class SkuDetails {
    static final Map<String, SkuDetails> CATALOG = new HashMap<>();

    static {
        for (SkuDetails item : new SkuDetails[]{
                new SkuDetails("basic_plan", "subs", "$0.99"),
                new SkuDetails("plus_plan", "subs", "$1.99"),
                new SkuDetails("premium_plan", "subs", "$4.99"),
                new SkuDetails("premium_upgrade", "inapp", "$2.99")}) {
            CATALOG.put(item.sku, item);
        }
    }

    final String sku;
    final String type;
    private final String price;

    private SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    /** "premium_upgrade" gives "Premium upgrade". */
    public String getTitle() {
        String words = sku.replace('_', ' ');
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    public String getDescription() {
        return type.equals("subs") ? "Renews every month" : "Bought once, kept for good";
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " " + type + " " + price;
    }
}

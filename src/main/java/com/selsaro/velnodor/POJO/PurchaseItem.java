/*
 * Wraps one billing SkuDetails so that PurchaseAdapter can show its title, description and price
 * in a row.
 */
package com.selsaro.velnodor.POJO;

import com.android.billingclient.api.SkuDetails;

public class PurchaseItem {
    SkuDetails skuDetails;

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}

/*
 * Logs each offered product's id and price under the "Billing" tag and does nothing else with it.
 */
package plans;

import com.android.billingclient.api.SkuDetails;

import app.common.AppLogger;

/**
 * Notes each product the store offers.
 */
public final class SkuDetailsHandler {
    public void handle(SkuDetails details) {
        AppLogger.instance.logWithTag("Billing", "offered: " + details.getSku() + " " + details.getPrice());
    }
}

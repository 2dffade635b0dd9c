/*
 * Reacts to the end of Play Billing setup by querying the user's subscriptions and one-time
 * purchases and turning them into current_plan in the prefs object, the ads switch in AdsConfig
 * and the API prefix in ApiConfig. Both queries are started together and complete asynchronously,
 * in no order set here, and both handlers call encrypt, withKey and withTag on current_plan
 * through the same prefs object. Subscription results decide basic, plus and premium plans; in-app
 * results decide only the premium_upgrade product, and each handler leaves the other's plan alone
 * when its own list is empty.
 */
package app.common;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Iterator;
import java.util.List;

import app.config.ApiConfig;
import crypt.vault.KeyedCipher;
import kotlin.jvm.internal.Intrinsics;

public final class BillingSetupListener implements BillingClientStateListener {
    /**
     * Client and prefs are kept so the query callbacks can reuse them after setup has finished.
     */
    public final BillingClient billingClient;
    public final KeyedCipher prefs;

    public BillingSetupListener(BillingClient billingClient, KeyedCipher prefs) {
        this.billingClient = billingClient;
        this.prefs = prefs;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        AppLogger logger = AppLogger.instance;
        logger.logWithTag("Splash", "billing setup fished !!");
        // Response code 0 is BillingResponseCode.OK; on any other code no queries run and the
        // stored plan state is left as it is.
        boolean isSuccess = result.getResponseCode() == 0;

        if (isSuccess) {
            this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                    (subscriptionsResult, purchases) -> handleSubscriptionPurchases(this.prefs, this.billingClient, subscriptionsResult, purchases));

            this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                    (inAppPurchaseResult, purchases) -> handleInAppPurchases(this.prefs, inAppPurchaseResult, purchases));
        } else {
            logger.logWithTag("Splash", "failed to load purchased!!");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        AppLogger.instance.logWithTag("Splash", "billing setup disconnected !!");
    }

    /**
     * Handles the subscription query: passes the first product id of each purchase to withKey as
     * current_plan, acknowledges any purchase not yet acknowledged, and for basic, plus and
     * premium plans turns ads off and points ApiConfig at the premium API URL.
     */
    public static final void handleSubscriptionPurchases(KeyedCipher $prefs, BillingClient $mBillingClient, BillingResult subscriptionsResult, List purchases) {
        Intrinsics.checkNotNullParameter($prefs, "$prefs");
        Intrinsics.checkNotNullParameter($mBillingClient, "$mBillingClient");
        Intrinsics.checkNotNullParameter(subscriptionsResult, "subscriptionsResult");
        Intrinsics.checkNotNullParameter(purchases, "purchases");
        if (subscriptionsResult.getResponseCode() == 0) {
            AppLogger logger = AppLogger.instance;
            logger.logWithTag("PURCHASE DETAILS", $prefs.encrypt("purchase_details", ""));
            logger.logWithTag("Splash", "load purchased success!!");
            logger.logWithTag("Splash", String.valueOf(purchases));
            if (purchases.size() != 0) {
                Iterator iterator = purchases.iterator();


                // With several purchases, withKey is called once per purchase in list order, the
                // last call carrying the last purchase's product.
                while (iterator.hasNext()) {
                    Purchase purchase = (Purchase) iterator.next();
                    // Only get(0) of getProducts is used, so a purchase holding more than one
                    // product is treated as its first.
                    AppLogger.instance.logWithTag("Splash", "purchased: " + ((String) purchase.getProducts().get(0)));
                    AppLogger.instance.logWithTag("Splash", "purchase acknowledged?: " + purchase.isAcknowledged());
                    $prefs.withKey("current_plan", (String) purchase.getProducts().get(0));

                    String planName;
                    if (!purchase.isAcknowledged()) {
                        // Acknowledgement is asynchronous and its result only reaches
                        // onAcknowledged; the plan below is applied whether or not it succeeds.
                        $mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), it -> onAcknowledged(it));
                    }

                    planName = (String) purchase.getProducts().get(0);
                    // All three plan ids take the same action and planName is reused as the log
                    // label; any other product id changes neither ads nor prefix.
                    if (planName != null) {
                        // hash codes of "plus_plan", "premium_plan" and "basic_plan"
                        switch (planName.hashCode()) {
                        case -1479203154:
                            if (planName.equals("plus_plan")) {
                                planName = "PLUS VerSION!!!!!!!!!!";
                                AppLogger.instance.logWithTag("Splash", planName);
                                AdsConfig.instance.setAdsEnabled(false);

                                ApiConfig apiConfig = ApiConfig.INSTANCE;
                                apiConfig.setPrefix(apiConfig.getPremiumApiUrl());
                            }
                            break;
                        case -1246702575:
                            if (planName.equals("premium_plan")) {
                                planName = "PREMIUM VerSION!!!!!!!!!!";
                                AppLogger.instance.logWithTag("Splash", planName);
                                AdsConfig.instance.setAdsEnabled(false);

                                ApiConfig apiConfig = ApiConfig.INSTANCE;
                                apiConfig.setPrefix(apiConfig.getPremiumApiUrl());
                            }
                            break;
                        case -1124082534:
                            if (planName.equals("basic_plan")) {
                                planName = "BASIC VerSION!!!!!!!!!!";
                                AppLogger.instance.logWithTag("Splash", planName);
                                AdsConfig.instance.setAdsEnabled(false);

                                ApiConfig apiConfig = ApiConfig.INSTANCE;
                                apiConfig.setPrefix(apiConfig.getPremiumApiUrl());
                            }
                            break;
                        }

                    }


                }

                // Logged after the loop even when no case matched, showing whatever prefix
                // ApiConfig already held.
                AppLogger.instance.logWithTag("PremiumPurchase", Intrinsics.stringPlus("app base url:", ApiConfig.INSTANCE.getPrefix()));
            } else {
                // An OK response with an empty list is the only case here that calls withTag on
                // the stored plan keys and turns ads back on.
                AppLogger.instance.logWithTag("Splash", "Nothing purchased yet!");
                // The one-time upgrade is not a subscription: the in-app answer keeps or clears it.
                if (Intrinsics.areEqual($prefs.encrypt("current_plan", "free"), "premium_upgrade")) {
                    return;
                }
                // Five keys pass through withTag here, the plan key included; the upgrade check
                // above skips all of them.
                $prefs.withTag("order_id");
                $prefs.withTag("purchase_token");
                $prefs.withTag("current_plan");
                $prefs.withTag("purchase_details");
                $prefs.withTag("plan_details");
                AdsConfig.instance.setAdsEnabled(true);

            }
        } else {
            // A failed query changes nothing, so a temporary error leaves a paid plan's stored
            // state and ads setting as they were.
            AppLogger.instance.logWithTag("Splash", "failed to load subscriptions!!");
        }
    }

    /**
     * Only logs a successful acknowledgement; any other response code is ignored and not retried.
     */
    public static final void onAcknowledged(BillingResult it) {
        Intrinsics.checkNotNullParameter(it, "it");
        if (it.getResponseCode() == 0) {
            AppLogger.instance.logWithTag("Splash", "Acknowlegded Subscription!!!");
        }
    }

    /**
     * Handles the one-time purchase query; only the premium_upgrade product changes state, and a
     * non-OK response does nothing at all, not even a log line.
     */
    public static final void handleInAppPurchases(KeyedCipher $prefs, BillingResult inAppPurchaseResult, List purchases) {
        Intrinsics.checkNotNullParameter($prefs, "$prefs");
        Intrinsics.checkNotNullParameter(inAppPurchaseResult, "inAppPurchaseResult");
        Intrinsics.checkNotNullParameter(purchases, "purchases");
        if (inAppPurchaseResult.getResponseCode() == 0) {
            AppLogger logger = AppLogger.instance;
            logger.logWithTag("Splash", "load inapp success!!");
            logger.logWithTag("Splash", String.valueOf(purchases));
            if (purchases.size() == 0) {
                logger.logWithTag("Splash", "Nothing  inapp purchased yet!");
                // Only a plan that came from the in-app upgrade is cleared; a subscriber keeps theirs.
                if (Intrinsics.areEqual($prefs.encrypt("current_plan", "free"), "premium_upgrade")) {
                    $prefs.withTag("current_plan");
                    AdsConfig.instance.setAdsEnabled(true);
                }
            } else {
                Iterator iterator = purchases.iterator();

                while (iterator.hasNext()) {
                    Purchase purchase = (Purchase) iterator.next();
                    AppLogger.instance.logWithTag("Splash", "purchased: inapp" + ((String) purchase.getProducts().get(0)));
                    // Products other than premium_upgrade are only logged.
                    if (Intrinsics.areEqual(purchase.getProducts().get(0), "premium_upgrade")) {
                        // Unlike the subscription path, ApiConfig's prefix is not touched here;
                        // only ads are turned off.
                        AdsConfig.instance.setAdsEnabled(false);
                        Object currentPlan = $prefs.encrypt("current_plan", "free");


                        // withKey is called only when encrypt returned "free"; for any other
                        // value, such as a subscription id like plus_plan, current_plan is left
                        // alone.
                        if (Intrinsics.areEqual(currentPlan, "free")) {
                            $prefs.withKey("current_plan", (String) purchase.getProducts().get(0));
                        }
                    }
                }

            }
        }


    }

}

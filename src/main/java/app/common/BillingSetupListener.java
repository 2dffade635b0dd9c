package app.common;

import com.android.billingclient.api.Purchase;

import java.util.Iterator;
import java.util.List;

import app.config.ApiConfig;
import crypt.vault.KeyedCipher;
import nc.Intrinsics;
import p2.BillingClient;
import p2.BillingResult;

public final class BillingSetupListener implements p2.e_2 {
    public final BillingClient billingClient;
    public final KeyedCipher prefs;

    public BillingSetupListener(BillingClient billingClient, KeyedCipher prefs) {
        this.billingClient = billingClient;
        this.prefs = prefs;
    }

    @Override
    public void a(BillingResult result) {
        Intrinsics.f(result, "result");
        AppLogger logger = AppLogger.instance;
        logger.logWithTag("Splash", "billing setup fished !!");
        boolean isSuccess = result.a() == 0;

        if (isSuccess) {
            this.billingClient.d(p2.k_2.a().b("subs").a(),
                    (subscriptionsResult, purchases) -> handleSubscriptionPurchases(this.prefs, this.billingClient, subscriptionsResult, purchases));

            this.billingClient.d(p2.k_2.a().b("subs").a(),
                    (inAppPurchaseResult, purchases) -> handleInAppPurchases(this.prefs, inAppPurchaseResult, purchases));
        } else {
            logger.logWithTag("Splash", "failed to load purchased!!");
        }
    }

    @Override
    public void b() {
        AppLogger.instance.logWithTag("Splash", "billing setup disconnected !!");
    }

    public static final void handleSubscriptionPurchases(KeyedCipher $prefs, BillingClient $mBillingClient, BillingResult subscriptionsResult, List purchases) {
        Intrinsics.f($prefs, "$prefs");
        Intrinsics.f($mBillingClient, "$mBillingClient");
        Intrinsics.f(subscriptionsResult, "subscriptionsResult");
        Intrinsics.f(purchases, "purchases");
        if (subscriptionsResult.a() == 0) {
            AppLogger logger = AppLogger.instance;
            logger.logWithTag("PURCHASE DETAILS", $prefs.encrypt("purchase_details", ""));
            logger.logWithTag("Splash", "load purchased success!!");
            logger.logWithTag("Splash", String.valueOf(purchases));
            if (purchases.size() != 0) {
                Iterator iterator = purchases.iterator();


                while (iterator.hasNext()) {
                    Purchase purchase = (Purchase) iterator.next();
                    AppLogger.instance.logWithTag("Splash", "purchased: " + ((String) purchase.c().get(0)));
                    AppLogger.instance.logWithTag("Splash", "purchase acknowledged?: " + purchase.f());
                    $prefs.withKey("current_plan", (String) purchase.c().get(0));

                    String planName;
                    if (!purchase.f()) {
                        $mBillingClient.a(p2.a_2.b().b(purchase.d()).a(), it -> onAcknowledged(it));
                    }

                    planName = (String) purchase.c().get(0);
                    if (planName != null) {
                        // hash codes of "plus_plan", "premium_plan" and "basic_plan"
                        switch (planName.hashCode()) {
                        case -1479203154:
                            if (planName.equals("plus_plan")) {
                                planName = "PLUS VerSION!!!!!!!!!!";
                                AppLogger.instance.logWithTag("Splash", planName);
                                AdsConfig.instance.setAdsEnabled(false);

                                ApiConfig apiConfig = ApiConfig.INSTANCE;
                                apiConfig.setApiPrefix(apiConfig.getPremiumApiUrl());
                            }
                            break;
                        case -1246702575:
                            if (planName.equals("premium_plan")) {
                                planName = "PREMIUM VerSION!!!!!!!!!!";
                                AppLogger.instance.logWithTag("Splash", planName);
                                AdsConfig.instance.setAdsEnabled(false);

                                ApiConfig apiConfig = ApiConfig.INSTANCE;
                                apiConfig.setApiPrefix(apiConfig.getPremiumApiUrl());
                            }
                            break;
                        case -1124082534:
                            if (planName.equals("basic_plan")) {
                                planName = "BASIC VerSION!!!!!!!!!!";
                                AppLogger.instance.logWithTag("Splash", planName);
                                AdsConfig.instance.setAdsEnabled(false);

                                ApiConfig apiConfig = ApiConfig.INSTANCE;
                                apiConfig.setApiPrefix(apiConfig.getPremiumApiUrl());
                            }
                            break;
                        }

                    }


                }

                AppLogger.instance.logWithTag("PremiumPurchase", Intrinsics.stringPlus("app base url:", ApiConfig.INSTANCE.getPrefix()));
            } else {
                AppLogger.instance.logWithTag("Splash", "Nothing purchased yet!");
                $prefs.withTag("order_id");
                $prefs.withTag("purchase_token");
                $prefs.withTag("current_plan");
                $prefs.withTag("purchase_details");
                $prefs.withTag("plan_details");
                AdsConfig.instance.setAdsEnabled(true);

            }
        } else {
            AppLogger.instance.logWithTag("Splash", "failed to load subscriptions!!");
        }
    }

    public static final void onAcknowledged(BillingResult it) {
        Intrinsics.f(it, "it");
        if (it.a() == 0) {
            AppLogger.instance.logWithTag("Splash", "Acknowlegded Subscription!!!");
        }
    }

    public static final void handleInAppPurchases(KeyedCipher $prefs, BillingResult inAppPurchaseResult, List purchases) {
        Intrinsics.f($prefs, "$prefs");
        Intrinsics.f(inAppPurchaseResult, "inAppPurchaseResult");
        Intrinsics.f(purchases, "purchases");
        if (inAppPurchaseResult.a() == 0) {
            AppLogger logger = AppLogger.instance;
            logger.logWithTag("Splash", "load inapp success!!");
            logger.logWithTag("Splash", String.valueOf(purchases));
            if (purchases.size() == 0) {
                logger.logWithTag("Splash", "Nothing  inapp purchased yet!");
                $prefs.withTag("current_plan");
                AdsConfig.instance.setAdsEnabled(true);
            } else {
                Iterator iterator = purchases.iterator();

                while (iterator.hasNext()) {
                    Purchase purchase = (Purchase) iterator.next();
                    AppLogger.instance.logWithTag("Splash", "purchased: inapp" + ((String) purchase.c().get(0)));
                    if (Intrinsics.areEqual(purchase.c().get(0), "premium_upgrade")) {
                        AdsConfig.instance.setAdsEnabled(false);
                        Object currentPlan = $prefs.encrypt("current_plan", "free");


                        if (Intrinsics.areEqual(currentPlan, "free")) {
                            $prefs.withKey("current_plan", (String) purchase.c().get(0));
                        }
                    }
                }

            }
        }


    }

}

/*
 * Holds per-plan limits and access flags in read-only maps keyed by the product ids that
 * BillingSetupListener passes to withKey for current_plan, and starts a Play Billing connection.
 * connectBilling builds a client whose purchase-update callback only logs, then hands the client
 * and the prefs object from SecurePrefs to BillingSetupListener, which runs once setup finishes.
 * The maps are filled once in the static initializer and are not changed by anything here.
 */
package app.common;

import android.content.Context;

import kotlin.collections.MapsKt;

import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;
import crypt.vault.KeyedCipher;
import kotlin.jvm.internal.Intrinsics;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

public final class BillingPlans {
    public static final BillingPlans instance;
    public static final Map<String, Integer> planAccounts;
    public static final Map<String, Integer> planDownloads;
    public static final Map<String, Integer> planPosts;
    public static final Map<String, Boolean> planFeatures;
    public static final Map<String, Boolean> planPremiumAccess;
    public static final Map<String, Boolean> planProAccess;

    public final Map<String, Integer> getPlanAccounts() {
        return planAccounts;
    }

    public final Map<String, Integer> getPlanDownloads() {
        return planDownloads;
    }

    public final Map<String, Integer> getPlanPosts() {
        return planPosts;
    }

    public final Map<String, Boolean> getPlanPremiumAccess() {
        return planPremiumAccess;
    }

    public final void connectBilling(Context context) {

        KeyedCipher prefs = SecurePrefs.instance.getEncryptedPrefs(context);

        try {
            // Purchase updates go to onBillingDisconnected, which only writes a log line; nothing
            // in this class records them.
            BillingClient mBillingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                    onBillingDisconnected(result, purchases);
                }
            }).enablePendingPurchases().build();

            Intrinsics.checkNotNullExpressionValue(mBillingClient, "newBuilder(context).setL…endingPurchases().build()");
            // startConnection returns at once; plan state is read and written later, in
            // BillingSetupListener.onBillingSetupFinished.
            mBillingClient.startConnection(new BillingSetupListener(mBillingClient, (KeyedCipher) prefs));
        } catch (Exception e) {
            // Any failure while building or connecting is only printed, so the caller gets no
            // signal and the stored plan state is not touched.
            e.printStackTrace();
        }

    }

    public static final void onBillingDisconnected(BillingResult result, List purchases) {
        AppLogger.instance.logWithTag("Splash", "billing setup disconnected !!");
    }

    static {
        BillingPlans plans = new BillingPlans();
        instance = plans;

        planAccounts = MapsKt.mapOf(TuplesKt.to("free", 1), TuplesKt.to("basic_plan", 2), TuplesKt.to("plus_plan", 3), TuplesKt.to("premium_plan", 10), TuplesKt.to("premium_upgrade", 1));
        // "premium_upgrade" gets the same counts as "free" (1 account, 5 downloads, 99 posts),
        // while premium_plan uses 9999 for both downloads and posts.
        planDownloads = MapsKt.mapOf(TuplesKt.to("free", 5), TuplesKt.to("basic_plan", 15), TuplesKt.to("plus_plan", 25), TuplesKt.to("premium_plan", 9999), TuplesKt.to("premium_upgrade", 5));
        planPosts = MapsKt.mapOf(TuplesKt.to("free", 99), TuplesKt.to("basic_plan", 999), TuplesKt.to("plus_plan", 999), TuplesKt.to("premium_plan", 9999), TuplesKt.to("premium_upgrade", 99));
        // Only "free" maps to true here.
        planFeatures = MapsKt.mapOf(TuplesKt.to("free", true), TuplesKt.to("basic_plan", false), TuplesKt.to("plus_plan", false), TuplesKt.to("premium_plan", false), TuplesKt.to("premium_upgrade", false));
        // planPremiumAccess and planProAccess hold identical values: true only for plus_plan and
        // premium_plan.
        planPremiumAccess = MapsKt.mapOf(TuplesKt.to("free", false), TuplesKt.to("basic_plan", false), TuplesKt.to("plus_plan", true), TuplesKt.to("premium_plan", true), TuplesKt.to("premium_upgrade", false));
        planProAccess = MapsKt.mapOf(TuplesKt.to("free", false), TuplesKt.to("basic_plan", false), TuplesKt.to("plus_plan", true), TuplesKt.to("premium_plan", true), TuplesKt.to("premium_upgrade", false));
    }
}

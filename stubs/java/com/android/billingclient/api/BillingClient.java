// Stand-in for Google Play Billing (not served here): it carries both API shapes the code uses, Billing 1
// (int callbacks) and the newer one (BillingResult callbacks).
// There is no store: the client connects, owns no purchases and ends every purchase flow cancelled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    /** The purchases the store holds for this user: none, unless test code puts one in. */
    static final List<Purchase> owned = new ArrayList<>();
    /** What the next purchase flow buys: nothing (the flow is cancelled) unless test code sets it. */
    static Purchase nextPurchase;

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, unlike the real library, which uses it to bind to the Play
     * Store billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * This always reports OK on the next main-looper turn without connecting to anything, and
     * onBillingServiceDisconnected is never called.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponse.OK)));
    }

    private static List<Purchase> ownedOfType(String type) {
        List<Purchase> list = new ArrayList<>();
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (type.equals(purchase.type)) list.add(purchase);
            }
        }
        return list;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = ownedOfType(params.productType);
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponse.OK), purchases));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, ownedOfType(skuType));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails item = SkuDetails.CATALOG.get(sku);
            if (item != null && item.type.equals(params.type)) details.add(item);
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponse.OK), details));
    }

    /**
     * No purchase screen is shown. The flow completes at once, handing over nextPurchase (also
     * added to owned) or USER_CANCELED when none is set.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase bought = nextPurchase;
        nextPurchase = null;
        if (bought == null) {
            BillingResult cancelled = new BillingResult(BillingResponse.USER_CANCELED);
            if (listener != null) main.post(() -> listener.onPurchasesUpdated(cancelled, null));
        } else {
            synchronized (owned) {
                owned.add(bought);
            }
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(bought);
            if (listener != null) main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponse.OK), purchases));
        }
        return new BillingResult(BillingResponse.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (owned) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) purchase.acknowledged = true;
            }
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponse.OK)));
    }
}

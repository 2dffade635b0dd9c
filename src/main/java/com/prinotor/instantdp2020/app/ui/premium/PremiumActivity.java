/*
 * Sells subscription plans through Play Billing: a pager shows one page per plan name, a button
 * shows the selected plan's price, and tapping the button starts the purchase flow. initBilling
 * builds the BillingClient and connects; on success it queries subscription SKU details, stores
 * each recognised SKU in its plan field and refreshes the button. onContinue launches the flow for
 * the plan on the current page, and the purchases listener passes results to handlePurchases.
 * handlePurchases stores completed purchases in encrypted preferences, acknowledges them and
 * offers a success dialog that restarts the app at the splash screen. updatePrice and onContinue
 * share one page mapping: 0 plus, 1 premium, 2 basic.
 */
package com.prinotor.instantdp2020.app.ui.premium;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.selsaro.velnodor.R;
import com.prinotor.instantdp2020.SplashActivity;

import app.common.AppLogger;
import app.common.BaseActivity;
import app.common.JsonHelper;
import app.common.SecurePrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import plans.PlanPagerAdapter;
import plans.SkuDetailsHandler;

import android.widget.Toast;

import crypt.vault.KeyedCipher;

public final class PremiumActivity extends BaseActivity {
    public BillingClient billingClient;
    /**
     * These plan fields stay null until the SKU query returns them. updatePrice treats null as
     * price unknown, and onContinue treats it as plan unavailable.
     */
    public SkuDetails plusPlan;
    public SkuDetails basicPlan;
    public SkuDetails premiumPlan;
    public Button priceButton;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    /**
     * Sets both the page count given to PlanPagerAdapter and each tab's title, so tab i is
     * labelled plans.get(i).
     */
    public List<String> plans = Arrays.asList("Plus", "Premium");

    public final BillingClient getBillingClient() {
        return this.billingClient;
    }

    public final Button getPriceButton() {
        return this.priceButton;
    }

    public final TabLayout getTabLayout() {
        return this.tabLayout;
    }

    public final ViewPager2 getViewPager() {
        return this.viewPager;
    }

    /**
     * Only response code 0 processes purchases, and 7 shows the already-owned dialog; every other
     * code is only logged. In the success case, each purchase in PURCHASED state is acknowledged
     * after its first SKU, JSON form, order id and token are written to the encrypted preferences.
     * Purchases in any other state are logged and skipped. The success dialog appears once if at
     * least one purchase qualified, so [pending, purchased] stores and acknowledges one purchase
     * and shows one dialog. purchases must be non-null here, which onPurchasesUpdated ensures.
     */
    public final void handlePurchases(int responseCode, List<? extends Purchase> purchases) {
        AppLogger.instance.log("Billing Response Code:" + responseCode);
        AppLogger.instance.log("Billing Response purchases:" + purchases);
        switch(responseCode) {
            case 0:
                Iterator<? extends Purchase> iterator = purchases.iterator();
                boolean granted = false;

                while(iterator.hasNext()) {
                    Purchase purchase = iterator.next();
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        AppLogger.instance.log("purchase not completed, state: " + purchase.getPurchaseState());
                        continue;
                    }
                    granted = true;
                    // Only a masked marker is printed, never the token itself.
                    System.out.println("Purchase Token: ***");
                    KeyedCipher keyedCipher = SecurePrefs.instance.getEncryptedPrefs(this);
                    // Only the first SKU of the purchase is recorded as the current plan.
                    keyedCipher.withKey("current_plan", purchase.getSkus().get(0));
                    keyedCipher.withKey("purchase_details", JsonHelper.instance.toJson(purchase));
                    keyedCipher.withKey("order_id", purchase.getOrderId());
                    keyedCipher.withKey("purchase_token", purchase.getPurchaseToken());
                    BillingClient client = this.getBillingClient();
                    AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    // The acknowledgement result is logged only on success. A failure changes
                    // nothing here, and the success dialog still shows.
                    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = (billingResult) -> {
                        if (billingResult.getResponseCode() == 0) {
                            AppLogger.instance.logWithTag("Premium", "Acknowlegded Subscription!!!");
                        }
                    };
                    client.acknowledgePurchase(acknowledgeParams, acknowledgePurchaseResponseListener);
                }
                if (granted) {
                    this.showSuccessDialog();
                    AppLogger.instance.log("purchase ok");
                }
                break;
            case 7:
                this.showAlreadyOwnedDialog();
        }

    }

    /**
     * Must run before initBilling, because the SKU callback calls updatePrice, which reads the
     * view pager and price button assigned here.
     */
    public final void initViews() {
        View view = this.findViewById(R.id.viewPager);
        this.viewPager = (ViewPager2)view;
        view = this.findViewById(R.id.button_continue);
        this.priceButton = (Button)view;
        view = this.findViewById(R.id.tabLayout);
        this.tabLayout = (TabLayout)view;
        PlanPagerAdapter pagerAdapter = new PlanPagerAdapter(this, plans.size());
        this.getViewPager().setAdapter(pagerAdapter);
        // Each page change refreshes the button text for the newly selected plan.
        final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                PremiumActivity.this.updatePrice(position);
            }
        };
        this.getViewPager().registerOnPageChangeCallback(pageChangeCallback);
        TabLayoutMediator mediator = new TabLayoutMediator(this.getTabLayout(), this.getViewPager(), new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public final void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(plans.get(position));
            }
        });
        // attach links tabs to pages and creates one tab per adapter page using the strategy
        // above.
        mediator.attach();
    }

    /**
     * Purchase results reach this screen only through the listener set on the client, and
     * onContinue needs the client built here before it can start a flow. The connection is
     * asynchronous: SKU details arrive later in the listener callbacks, and until then every plan
     * field is null.
     */
    public final void initBilling() {
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                AppLogger.instance.log("billing sonPurchasesUpdated: ");
                AppLogger.instance.log("billing sonPurchasesUpdated: list->" + purchases);
                // A null purchase list is only logged and never reaches handlePurchases.
                if (purchases != null) {
                    AppLogger.instance.log("billing sonPurchasesUpdated: Purchase OK!");
                    PremiumActivity.this.handlePurchases(result.getResponseCode(), purchases);
                } else {
                    AppLogger.instance.log("billing sonPurchasesUpdated: Purchase FAIL!");
                }
            }
        };
        BillingClient client = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        this.setBillingClient(client);
        this.getBillingClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                AppLogger.instance.log("Billing setup finished");
                // Only a successful setup queries SKUs. Otherwise no plan is loaded, and
                // onContinue shows the unavailable toast on every page.
                if (result.getResponseCode() == 0) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("plus_plan");
                    skuList.add("premium_plan");
                    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                    // Both ids are queried as subscription products.
                    builder.setSkusList(skuList).setType("subs");
                    BillingClient billing = PremiumActivity.this.getBillingClient();
                    SkuDetailsParams params = builder.build();
                    SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() { public void onSkuDetailsResponse(BillingResult queryResult, List<SkuDetails> skuDetailsList) {
                        AppLogger.instance.log("billing setup finished: sku details-->" + skuDetailsList);
                        if (queryResult.getResponseCode() == 0 && skuDetailsList != null) {
                            AppLogger.instance.log("billing setup finished: query response success!");
                            Iterator<SkuDetails> iterator = skuDetailsList.iterator();

                            while(iterator.hasNext()) {
                                SkuDetails skuDetails = iterator.next();
                                (new SkuDetailsHandler()).handle(skuDetails);
                                String sku = skuDetails.getSku();
                                // Each case confirms the exact id with equals, so only plus_plan,
                                // premium_plan or basic_plan set a field and any other SKU is
                                // ignored.
                                switch(sku.hashCode()) {
                                    case -1479203154:
                                        if (sku.equals("plus_plan")) {
                                            PremiumActivity.this.setPlusPlan(skuDetails);
                                        }
                                        break;
                                    case -1246702575:
                                        if (sku.equals("premium_plan")) {
                                            PremiumActivity.this.setPremiumPlan(skuDetails);
                                        }
                                        break;
                                    case -1124082534:
                                        if (sku.equals("basic_plan")) {
                                            PremiumActivity.this.setBasicPlan(skuDetails);
                                        }
                                }
                            }
                            // After all results are stored, the button is refreshed for whichever
                            // page is showing, since the user may have changed pages during the
                            // query.
                            PremiumActivity.this.updatePrice(PremiumActivity.this.getViewPager().getCurrentItem());
                        } else {
                            AppLogger.instance.log("billing setup finished: query response failed! " + queryResult.getResponseCode());
                        }
                    }};
                    billing.querySkuDetailsAsync(params, skuDetailsResponseListener);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged; no reconnect happens here.
                System.out.println("billing setup disconnected !!");
            }
        });
    }

    public final void setBasicPlan(SkuDetails basicPlan) {
        this.basicPlan = basicPlan;
    }

    public final void setBillingClient(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    public final void setPlusPlan(SkuDetails plusPlan) {

        this.plusPlan = plusPlan;
    }

    public final void setPremiumPlan(SkuDetails premiumPlan) {
        this.premiumPlan = premiumPlan;
    }

    public final void setPriceButton(Button priceButton) {
        this.priceButton = priceButton;
    }

    public final void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    public final void setViewPager(ViewPager2 viewPager) {
        this.viewPager = viewPager;
    }

    public final void showAlreadyOwnedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_oops);
        builder.setMessage(R.string.dialog_message_purchase_already_owned);
        builder.setPositiveButton(R.string.dialog_action_ok, (dialogInterface, which) -> dialogInterface.dismiss());
        Dialog dialog = builder.create();
        if (!dialog.isShowing()) dialog.show();
    }

    /**
     * OK closes every activity in the task with finishAffinity and starts SplashActivity as a new
     * task, so the app restarts from its entry screen after a purchase.
     */
    public final void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_success);
        builder.setMessage(R.string.dialog_message_purchase_success);
        builder.setPositiveButton(R.string.dialog_action_ok, (dialogInterface, which) -> {
            dialogInterface.dismiss();
            PremiumActivity.this.finishAffinity();
            Intent intent = new Intent(PremiumActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PremiumActivity.this.startActivity(intent);
        });
        Dialog dialog = builder.create();
        if (!dialog.isShowing()) dialog.show();
    }

    /**
     * Picks the plan from the pager's current item and formats its price string into the
     * placeholder. For example, page 1 with premiumPlan loaded shows that plan's price. A page
     * with no loaded plan, an index outside 0 to 2, or any exception during lookup falls back to
     * the plain continue label.
     */
    public final void updatePrice(int position) {
        try {
            SkuDetails details = null;
            switch(this.getViewPager().getCurrentItem()) {
                case 0:
                    details = plusPlan;
                    break;
                case 1:
                    details = premiumPlan;
                    break;
                case 2:
                    details = basicPlan;
                    break;
            }

            if (details == null) {
                Button button = this.getPriceButton();
                button.setText(this.getString(R.string.button_continue));
            } else {
                Button button = this.getPriceButton();
                String priceText = this.getString(R.string.placeholder_currencey_price_time, details.getPrice());
                button.setText(priceText);
            }
        } catch (Exception ex) {
            Button button = this.getPriceButton();
            button.setText(this.getString(R.string.button_continue));
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same page mapping as updatePrice. A plan that has not loaded shows a toast instead
     * of starting a flow. A launched flow reports back through the purchases listener set in
     * initBilling, which then calls handlePurchases.
     */
    public final void onContinue(View view) {
        AppLogger.instance.logWithTag("Billing", "");
        SkuDetails details = null;
        switch(this.getViewPager().getCurrentItem()) {
            case 0:
                details = plusPlan;
                break;
            case 1:
                details = premiumPlan;
                break;
            case 2:
                details = basicPlan;
        }

        if (details == null) {
            Toast.makeText(this, R.string.toast_message_plan_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build();
            this.getBillingClient().launchBillingFlow(this, flowParams);
        }
    }

    /**
     * initViews runs first so the price button and pager exist before any billing callback touches
     * them.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_premium);
        this.initViews();
        this.initBilling();
    }
}

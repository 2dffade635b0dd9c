/*
 * Starts the app: it initialises the ad SDKs and preferences, clears the pro flag, and then asks
 * the billing client which in-app products are already owned. Only after billing setup reports
 * back does it wait 1.5 seconds and open either the logged-in home or the public home, passing on
 * any extras the splash was launched with. The owned-products check writes its result into the
 * static AppUtils fields proVersion and ADS_PER_POST, so those are settled before the next screen
 * starts.
 */
package com.selsaro.velnodor.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.selsaro.velnodor.Activities.logged.PrivateHomeActivity;
import com.selsaro.velnodor.AppUtils;
import com.selsaro.velnodor.POJO.LoggedUser;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.utils.SharedPref;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobileAds.initialize(this, getString(R.string.ad_app_id));
        AppLovinSdk.initializeSdk(this);
        AppLovinPrivacySettings.setHasUserConsent(true, this);
        SharedPref.init(this);
        // Reset before the check so a true value left over in the same process does not survive;
        // only a matching purchase in the billing callback can set it back to true.
        AppUtils.proVersion = false;
        checkProVersion();
    }


    /**
     * Called from the billing setup callback, so SharedPref.init in onCreate has already run by
     * the time the delayed task reads the login values.
     */
    private void startApp() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Only logs; handleIntent below repeats this check and does the actual forwarding.
                if (getIntent().getExtras() != null) {
                    System.out.println("intent: hasExtras!");
                } else {
                    System.out.println("intent: noExtras!");
                }
                // IS_LOGGED_IN defaults to false, so a fresh install goes to HomeActivity; when it
                // is true, the static LoggedUser fields are restored from preferences, with empty
                // strings for missing keys.
                if (SharedPref.read("IS_LOGGED_IN", false)) {
                    LoggedUser.profile_pic_url = SharedPref.read("USER_DP", "");
                    LoggedUser.username = SharedPref.read("USERNAME", "");
                    LoggedUser.user_id = SharedPref.read("USER_ID", "");
                    Intent intent = new Intent(SplashActivity.this, PrivateHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    handleIntent(intent);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    handleIntent(intent);
                    startActivity(intent);
                }
                // The splash closes itself so going back from the next screen does not return
                // here.
                finish();
            }
        }, 1500);
    }

    private void checkProVersion() {
        // The purchase listener is left empty because this screen only reads existing purchases
        // and never starts a billing flow.
        mBillingClient = BillingClient.newBuilder(SplashActivity.this).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {

            }
        }).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                System.out.println("billing setup fished !!");
                // On a non-OK response the purchase query is skipped but startApp below still
                // runs, so the app opens with proVersion left false.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready. You can query purchases here.
                    Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (result.getResponseCode() == BillingClient.BillingResponse.OK && result.getPurchasesList() != null) {
                        System.out.println("load purchased success!!");
                        System.out.println(result.getPurchasesList());
                        if (result.getPurchasesList().size() == 0) {
                            System.out.println("Nothing purchased yet!");
                        } else {
                            for (Purchase purchase : result.getPurchasesList()) {
                                System.out.println("purchased: " + purchase.getSku());
                                // Every purchase is compared against the app_sku_pro resource; a
                                // match turns on pro mode, raises ADS_PER_POST to 1000 and reveals
                                // textView6 on the splash layout.
                                if (getString(R.string.app_sku_pro).equals(purchase.getSku())) {
                                    System.out.println("Pro VerSION!!!!!!!!!!");
                                    AppUtils.proVersion = true;
                                    AppUtils.ADS_PER_POST = 1000;
                                    findViewById(R.id.textView6).setVisibility(View.VISIBLE);
                                }
                            }
                        }


                    } else {
                        System.out.println("failed to load purchased!!");
                    }
                }
                startApp();
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("billing setup disconnected !!");

            }
        });
    }

    /**
     * Copies all extras of the intent that launched the splash onto the outgoing intent, so the
     * next screen receives the same data.
     */
    private void handleIntent(Intent intent) {

        if (getIntent().getExtras() != null) {
            System.out.println("intent: hasExtras!");
            intent.putExtras(getIntent().getExtras());
        } else {
            System.out.println("intent: noExtras!");
        }
    }
}

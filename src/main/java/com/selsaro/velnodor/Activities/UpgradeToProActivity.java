/*
 * Lists purchasable in-app products and starts the Play billing flow for the one the user taps.
 * listeners connects the billing client and, once setup succeeds, asks for details of the product
 * id "premium_upgrade". It fills purchaseItems, the list the adapter shows, with the returned
 * SkuDetails. Purchase results come back through the PurchasesUpdatedListener into handlePurchase.
 * A bought pro SKU shows a success dialog that restarts the app through SplashActivity, which
 * checks purchases again. An already-owned result shows a separate notice.
 */
package com.selsaro.velnodor.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.selsaro.velnodor.AdapterOnClickListener;
import com.selsaro.velnodor.POJO.PurchaseItem;
import com.selsaro.velnodor.R;
import com.selsaro.velnodor.adapters.PurchaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class UpgradeToProActivity extends AppCompatActivity {

    private BillingClient mBillingClient;
    RecyclerView recyclerView;
    /**
     * The adapter is built over this list and refreshed with notifyDataSetChanged after it is
     * refilled; click positions index into it.
     */
    ArrayList<PurchaseItem> purchaseItems = new ArrayList<>();
    PurchaseAdapter adapter;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_to_pro);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initViews must run first: listeners calls adapter.setListener at once and uses adapter
        // in the details callback, so a null adapter would throw.
        initViews();
        listeners();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PurchaseAdapter(this, purchaseItems);
        recyclerView.setAdapter(adapter);


    }

    private void listeners() {
        mBillingClient = BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                        // Every purchase result, including cancellations and errors, goes to
                        // handlePurchase, which decides what to show.
                        handlePurchase(responseCode, purchases);
                    }
                })
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                System.out.println("billing setup fished !!");
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // The billing client is ready. You can query purchases here.

                    List<String> skuList = new ArrayList<>();
                    skuList.add("premium_upgrade");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                    // Process the result.
                                    System.out.println(skuDetailsList);
                                    // Cleared before the response is checked so a repeated
                                    // callback does not leave duplicate rows.
                                    purchaseItems.clear();
                                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                        System.out.println("query response success!");
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            PurchaseItem item = new PurchaseItem();
                                            item.setSkuDetails(skuDetails);
                                            purchaseItems.add(item);
                                        }
                                        adapter.notifyDataSetChanged();

                                    } else {
                                        System.out.println("query response failed!");
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("billing setup disconnected !!");
            }
        });

        // The flow needs the SkuDetails stored in the tapped item, so taps only do something once
        // the details query has filled the list.
        adapter.setListener(new AdapterOnClickListener() {
            @Override
            public void onClick(View v, int pos) {
                // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(purchaseItems.get(pos).getSkuDetails())
                        .build();
                mBillingClient.launchBillingFlow(UpgradeToProActivity.this, flowParams);
            }

            @Override
            public void onLongClick(View v, int pos) {

            }
        });
    }

    private void handlePurchase(int responseCode, @Nullable List<Purchase> purchases) {
        // Only an OK result with a non-null list is scanned; each purchase whose SKU equals
        // app_sku_pro opens the success dialog. Codes other than OK and ITEM_ALREADY_OWNED, such
        // as a user cancel, show nothing.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            System.out.println("purchase ok");
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(getString(R.string.app_sku_pro))) {
                    // the user just bought the pro version
                    showProSuccessDialog();
                }
            }
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            // the user already owns the item
            showAlreadyDialog();
        }
    }

    private void showProSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_success);
        builder.setMessage(R.string.dialog_message_purchase_success);
        builder.setPositiveButton(R.string.dialog_action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Relaunching the splash makes it query purchases again, so the pro flag and ad
                // count are set before the home screen appears. setFlags replaces any flags with
                // CLEAR_TOP, and addFlags then adds NEW_TASK to it.
                Intent intent = new Intent(UpgradeToProActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });
        AlertDialog alertDialog = builder.create();
        if (!alertDialog.isShowing()) alertDialog.show();
    }

    /**
     * Shows a generic purchase error whose only action dismisses it.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_error);
        builder.setMessage(R.string.dialog_message_purchase_error);
        builder.setPositiveButton(R.string.dialog_action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        AlertDialog alertDialog = builder.create();
        if (!alertDialog.isShowing()) alertDialog.show();
    }

    /**
     * Unlike the success dialog, this one only dismisses itself and does not restart the app.
     */
    private void showAlreadyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_oops);
        builder.setMessage(R.string.dialog_message_purchase_already_owned);
        builder.setPositiveButton(R.string.dialog_action_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });
        AlertDialog alertDialog = builder.create();
        if (!alertDialog.isShowing()) alertDialog.show();
    }
}

/*
 * Gathers static helpers shared across screens: a proVersion flag set by a billing query and read
 * by the ad helpers to show or hide ads, routing of an incoming intent to a profile screen,
 * timestamped media file names, device and country lookups, and the download folder path.
 * checkPurchase must run and its async callback finish before the ad helpers can see a true flag;
 * until then proVersion keeps its default of false and ads show.
 */
package com.selsaro.velnodor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.Settings;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.selsaro.velnodor.Activities.PublicUserProfileActivity;
import com.selsaro.velnodor.Activities.logged.UserProfileActivity;
import com.selsaro.velnodor.POJO.logged.InstaUser;
import com.selsaro.velnodor.utils.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * Written by checkPurchase's billing callback: true once a purchase with the pro SKU is found,
     * false when the purchase list is empty, and left as is when a query fails.
     */
    public static boolean proVersion;
    public static int ADS_PER_POST = 10;

    /**
     * Shows the ad only for non-pro users and only once it has finished loading; otherwise the
     * call does nothing, so callers need no null or load checks.
     */
    public static void showInterstitialAds(InterstitialAd interstitialAd) {
        if (!proVersion) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }

    }

    /**
     * Connects to the billing client and, when setup reports response code 0, queries owned in-app
     * purchases synchronously inside the callback. An empty list sets proVersion false; any
     * purchase whose SKU equals the app_sku_pro string sets it true, and other SKUs leave it
     * unchanged. The purchases-updated listener ignores updates, so a new purchase is only seen on
     * a later call.
     */
    public static void checkPurchase(final Context context) {
        try {
            final BillingClient mBillingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                }
            }).build();

            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int responseCode) {
                    System.out.println("billing setup fished !!");
                    if (responseCode == 0) {
                        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases("inapp");
                        if (purchasesResult.getResponseCode() == 0 && purchasesResult.getPurchasesList() != null) {
                            System.out.println("load purchased success!!");
                            System.out.println(purchasesResult.getPurchasesList());

                            if (purchasesResult.getPurchasesList().size() == 0) {
                                System.out.println("Nothing purchased yet!");
                                proVersion = false;

                            } else {
                                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                                    System.out.println("purchased: " + purchase.getSku());
                                    if (context.getString(R.string.app_sku_pro).equals(purchase.getSku())) {
                                        System.out.println("Pro VerSION!!!!!!!!!!");
                                        proVersion = true;
                                    }
                                }
                            }
                        } else {
                            System.out.println("failed to load purchased!!");
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    System.out.println("billing setup disconnected !!");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pro users get the banner hidden with GONE and no request is made; others get it loaded with
     * the shared App.adRequest. A null view is skipped in both cases.
     */
    public static void showBannerAds(AdView adView) {
        if (!proVersion) {
            if (adView != null) {
                adView.loadAd(App.adRequest);
            }
        } else if (adView != null) {
            adView.setVisibility(View.GONE);
        }

    }

    /**
     * Acts only when the intent has a "username" extra: it builds an InstaUser from username, pk
     * and profile_pic_url, serializes it with Gson under "user", and opens the own or public
     * profile screen depending on ownProfile. A missing or non-numeric pk makes Long.parseLong
     * throw, which is caught, so no screen opens.
     */
    public static void handleIntent(Context context, Intent intent, boolean ownProfile) {
        if (context != null) {
            try {
                if (intent.getExtras() != null) {
                    System.out.println("Home intent: hasExtras!");
                    if (intent.getExtras().getString("username", null) != null) {
                        String username = intent.getExtras().getString("username", null);
                        String pk = intent.getExtras().getString("pk", null);
                        String profilePicUrl = intent.getExtras().getString("profile_pic_url", null);

                        System.out.println("Home intent: has Username!");
                        try {
                            InstaUser instaUser = new InstaUser();
                            instaUser.setPk(Long.parseLong(pk));
                            instaUser.setUsername(username);
                            instaUser.setProfile_pic_url(profilePicUrl);

                            Intent intentToPic = ownProfile ? new Intent(context, UserProfileActivity.class) : new Intent(context, PublicUserProfileActivity.class);
                            intentToPic.putExtra("user", new Gson().toJson(instaUser));
                            context.startActivity(intentToPic);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    System.out.println("Home intent: noExtras!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void setColorScheme(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorAccent,
                R.color.colorAccent3);
    }

    /**
     * Returns the text after the last slash, so "a/b/c.jpg" gives "c.jpg". Null or slash-free
     * input throws; "a/" gives "a" because split drops trailing empty strings, and "/" splits to
     * an empty array, which reaches the final throw.
     */
    public String findFileName(String url) throws Exception {
        if (url == null || !url.contains("/")) {
            throw new Exception();
        }

        String[] strings = url.split("/");
        if (strings.length > 0) {
            return strings[strings.length - 1];
        }
        throw new Exception();
    }

    /**
     * Joins the user name, an "_I_" marker and the current time; hh is the 12-hour field and no
     * AM/PM marker is added, so 3:04:05 PM formats as 03_04_05, and the month abbreviation follows
     * the default locale.
     */
    public static String getImageFileName(String userName) {
        Date cl = Calendar.getInstance().getTime();
        return userName + "_I_" + new SimpleDateFormat("yyyy_MMM_dd_hh_mm_ss").format(cl) + ".jpg";
    }

    /**
     * Same pattern as getImageFileName, with a "_V_" marker and an .mp4 extension.
     */
    public static String getVideoFileName(String userName) {
        Date cl = Calendar.getInstance().getTime();
        return userName + "_V_" + new SimpleDateFormat("yyyy_MMM_dd_hh_mm_ss").format(cl) + ".mp4";
    }

    /**
     * True when at least one activity resolves the intent under MATCH_DEFAULT_ONLY; checking first
     * lets callers avoid startActivity failing when no handler exists.
     */
    static public boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Prefers the SIM country code, then, on non-CDMA phones only, the network country code, each
     * accepted only at exactly two letters and lowercased with Locale.US. A null, another length
     * or any exception falls through to the fixed fallback string.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }

            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();

                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return "unknonwn";
    }

    /**
     * Uses mkdir, which creates only the last path segment; the path string is returned whether or
     * not creation succeeded, so callers cannot tell from the result that the folder exists.
     */
    public static String getDownloadDirectory(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + context.getString(R.string.app_name) + File.separator);
        if (!dir.exists()) {
            boolean made = dir.mkdir();
            if (made) {
                System.out.println("Folder create");
            } else {
                System.out.println("Folder create failed?");
            }
        } else {
            System.out.println("Folder exits already");
        }
        return dir.toString();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}

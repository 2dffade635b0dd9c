/*
 * Global ad settings held in static fields, with one shared instance whose methods read and write
 * them. adsEnabled is the switch that loadBanner and showInterstitial check on each call.
 * BaseActivity.onResume sets it from the stored plan, so its value is whatever the last resumed
 * activity decided. buildAdRequest sets the SDK's test device list before returning a plain
 * request.
 */
package app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import kotlin.collections.CollectionsKt;

import com.google.android.gms.ads.AdView;

import java.util.List;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import kotlin.jvm.internal.Intrinsics;

public final class AdsConfig {
    public static final AdsConfig instance = new AdsConfig();

    public static int interstitialInterval = 1;

    public static int rewardedInterval = 2;

    public static int nativeAdCount = 8;

    public static int bannerAdCount = 7;

    /**
     * Static, so one value serves every activity and fragment; it starts true until a resume turns
     * it off.
     */
    public static boolean adsEnabled = true;

    public final AdRequest buildAdRequest() {
        List<String> testDeviceIds = CollectionsKt.listOf(new String[]{"0920A750F823E8379C3E6E03EB0D699B", "76FB6240FB7629688B6591BC5672F816", "BA0363E2813AA73F984A00D331B19416", "2CE3C9EDD90D60085CAA7FDF2D55D8C1", "D7C1A7D5AD40490683C13228F1DD4F98", "F4AFC0508DF1E8E6B4F56522E56B57AC", "0CE253CF7CFE8477009AF78A7A0E745E"});
        // Runs on every buildAdRequest call, setting the SDK-wide request configuration again
        // before each banner load.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
        return new AdRequest.Builder().build();
    }

    public final int getBannerAdCount() {
        return bannerAdCount;
    }

    public final int getNativeAdCount() {
        return nativeAdCount;
    }

    public final boolean isAdsEnabled() {
        return adsEnabled;
    }

    public final int getInterstitialInterval() {
        return interstitialInterval;
    }

    public final int getRewardedInterval() {
        return rewardedInterval;
    }

    public final void setAdsEnabled(boolean z) {
        adsEnabled = z;
    }

    @SuppressLint({"MissingPermission"})
    public final void loadBanner(AdView adView) {
        Intrinsics.checkNotNullParameter(adView, "adView");
        // When ads are off, no request is built and the view is set to GONE. It stays hidden until
        // something else makes it visible again.
        if (adsEnabled) {
            adView.loadAd(buildAdRequest());
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    public final void showInterstitial(InterstitialAd interstitialAd, Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // The log line is written even when the ad is null or ads are off and nothing is shown.
        AppLogger.instance.log("SHOW INTERSTITIAL ADS***");
        if (adsEnabled && interstitialAd != null) {
            interstitialAd.show(activity);
        }
    }
}

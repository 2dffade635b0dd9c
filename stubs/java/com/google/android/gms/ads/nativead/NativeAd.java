// Stand-in for Google Mobile Ads (not served here): no ad ever fills; every load reports "no fill".
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}

// Stand-in for Google Mobile Ads (not served here): no ad ever fills; every load reports "no fill".
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration;

    public static void initialize(Context context, String appId) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}

// Stand-in for the AppLovin SDK (not served here): an ad network with nothing to serve; it starts and does nothing.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}

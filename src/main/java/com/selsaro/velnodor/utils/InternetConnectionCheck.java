/*
 * Delegates to NetworkUtils.isNetworkAvailable, which is true only when the active network reports
 * itself connected.
 */
package com.selsaro.velnodor.utils;

import android.content.Context;

import network.NetworkUtils;

public class InternetConnectionCheck {
    public static boolean isInternetAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}

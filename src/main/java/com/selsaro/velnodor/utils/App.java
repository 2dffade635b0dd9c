package com.selsaro.velnodor.utils;

import com.google.android.gms.ads.AdRequest;

/**
 * The ad request every ad of the older screens loads.
 */
public class App {
    public static AdRequest adRequest = new AdRequest.Builder().build();
}

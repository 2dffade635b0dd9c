/*
 * Offers a static hook taking a bottom navigation view; as written it leaves the view unchanged.
 */
package com.selsaro.velnodor;

import android.annotation.SuppressLint;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationViewHelper {

    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
    }


}

package com.selsaro.velnodor;

import android.annotation.SuppressLint;
import android.support.design.widget.BottomNavigationView;

/**
 * Static helper; disableShiftMode leaves the given view as it is.
 */
public class BottomNavigationViewHelper {

    @SuppressLint("RestrictedApi")
    public static void disableShiftMode(BottomNavigationView view) {
    }


}

/*
 * Callback reporting a view together with the fragment that changed.
 */
package com.selsaro.velnodor;

import androidx.fragment.app.Fragment;
import android.view.View;

public interface FragmentChildChangeListener {
    void onChange(View v, Fragment fragment);
}

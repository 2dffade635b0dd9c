package com.selsaro.velnodor;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Notified with a view and the fragment tied to the change.
 */
public interface FragmentChildChangeListener {
    void onChange(View v, Fragment fragment);
}

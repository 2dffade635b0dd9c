/*
 * Callback pair through which a list reports taps and long presses by item position.
 */
package com.selsaro.velnodor;

import android.view.View;

public interface AdapterOnClickListener {
    void onClick(View v , int position);
    void onLongClick(View v , int position);
}

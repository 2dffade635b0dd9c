/*
 * One-method click callback that receives the clicked view.
 */
package com.selsaro.velnodor;

import android.view.View;

public interface OnClickListener {
    void onClick(View view);
}

/*
 * Displays one image on a screen whose enter transition, on Android 5.0 and later, is postponed
 * while the layout is set and the image view looked up, and is then resumed at once.
 */
package com.prinotor.instantdp2020.app.ui.downloads;

import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.selsaro.velnodor.R;

import app.common.BaseActivity;

public final class ImageViewActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postponeEnterTransition();
        }
        ImageView image = findViewById(R.id.image);
        // The image view is in place, so the postponed transition may run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startPostponedEnterTransition();
        }
    }
}

// Stand-in for Play services' open-source licences screen (not served here): it lists the
// libraries the app is built with and their licence.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public final class OssLicensesMenuActivity extends Activity {
    static final String LIBRARIES = "Android Jetpack (AndroidX)\nMaterial Components for Android\nGlide\n"
            + "glide-transformations\nVolley\nGson\nDexter\nShimmer\nKotlin and kotlinx.coroutines\n\n"
            + "Each is published under the Apache License, Version 2.0.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Open-source licences");
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(LIBRARIES);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}

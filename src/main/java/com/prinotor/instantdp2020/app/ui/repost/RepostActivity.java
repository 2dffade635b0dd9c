/*
 * Shows the repost screen by inflating its layout in onCreate; the class adds no handlers, state
 * or data loading of its own.
 */
package com.prinotor.instantdp2020.app.ui.repost;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selsaro.velnodor.R;

public final class RepostActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repost);
    }
}

/*
 * Sets the video player layout in onCreate, then calls initPlayer so that any player setup runs
 * after the layout's views exist.
 */
package com.prinotor.instantdp2020.app.ui.video;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selsaro.velnodor.R;

public final class InstantVideoPlayerActivity extends AppCompatActivity {

    public final void initPlayer() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_video_player);

        initPlayer();
    }
}

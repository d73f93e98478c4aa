/*
 * Plays the path extra in a PLVideoView fitted to the screen, with the status bar hidden. onPause
 * pauses and onResume starts again, so playback follows whether the screen is visible. onDestroy
 * stops playback before the activity goes.
 */
package com.pelbelio.news.mobile.live_xm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pili.pldroid.player.widget.PLVideoView;

/**
 * Plays the video of the "path" extra full screen.
 */
public class VideoPlayActivity extends AppCompatActivity {
    private PLVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        videoView = findViewById(R.id.PLVideoView);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        videoView.setDisplayAspectRatio(PLVideoView.ASPECT_RATIO_FIT_PARENT);
        // getStringExtra gives null when the path extra is missing.
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}

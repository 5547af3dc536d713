/*
 * Plays one video URL passed in the intent: it wires a MediaController to a VideoView and starts
 * playback at once, and a separate button downloads the same URL. Back closes the screen with
 * custom animations instead of the default transition.
 */
package com.gartevia.studios.swipeforfacebookfree.main;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.gartevia.studios.swipeforfacebookfree.R;
import com.gartevia.studios.swipeforfacebookfree.utils.AppCustomizer;
import com.gartevia.studios.swipeforfacebookfree.utils.Helpers;

/**
 * Plays the video in the "url" extra (BaseActivity.loadVideo and onVideo) with the standard media
 * controls. The download button saves it through Helpers.saveVideo.
 */
public class VideoActivity extends AppCompatActivity {

    /**
     * Kept in a field so the download button saves the same URL that is playing.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCustomizer.setSplashPasswordThemeAndLayout(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        url = getIntent().getStringExtra("url");

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        // Anchoring the controller to the VideoView places its play, pause and seek controls
        // relative to the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();

        findViewById(R.id.video_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helpers.saveVideo(VideoActivity.this, url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the closing uses these animations: R.anim.stay for the
        // screen below and R.anim.slide_out_right_fast for this one.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_right_fast);
    }
}

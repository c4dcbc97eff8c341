/*
 * Plays an informational discount video from a fixed remote address in a VideoView with standard
 * playback controls. A toolbar above it takes its title from a string resource and goes back when
 * its navigation icon is tapped. Setup runs once from onCreate through mapController, and any
 * exception there is swallowed, so the screen still opens without the video.
 */
package com.dorvevik.tonicapp.feature.discount.old;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.shared.util.Util;
import com.dorvevik.tonicapp.ux.Helper.Utility;

public class DiscountInfoActivity extends AppCompatActivity {
    Toolbar toolbar;
    VideoView videoHolder;
    WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_info);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(uiOptions);
        }


        toolbar = findViewById(R.id.tonic_toolbar);
        Utility.setPageTitle(toolbar, getString(R.string.avail_discount_info_page_title));
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, which is what makes getSupportActionBar() return this
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mapController();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Util.getLocaleContextWrapper(newBase));
    }

    private void mapController() {

        try {
            videoHolder = findViewById(R.id.videoView);

            MediaController mediaController = new MediaController(this);
            Uri video = Uri.parse("http://streaming.media-host.example/converted/9778/Discount_English_Text_Version.mp4");

            videoHolder.setVideoURI(video);
            // setZOrderOnTop places the video surface above the window's other content.
            videoHolder.requestFocus();
            videoHolder.setZOrderOnTop(true);
            videoHolder.setMediaController(mediaController);
            // start is called before the stream is prepared, and VideoView begins playback once
            // preparation completes.
            videoHolder.start();

            videoHolder.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });
            videoHolder.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Sets both channels to full volume once the player is prepared.
                    mp.setVolume(1, 1);


                }
            });
            // Anchoring the controller to the video view positions the playback controls over it.
            mediaController.setAnchorView(videoHolder);
        } catch (Exception e) {

        }
    }
}

/*
 * Plays the video that TelreDor holds as the current one, which is chosen before this screen
 * opens. SetupActionBar and SetupVideo both read that shared value. SetupVideo uses one of two
 * views: a native VideoView when a direct URL exists, or otherwise a WebView showing a player
 * page, with the VideoView hidden. onDestroy tears the WebView down, and each step reports its
 * failures through TelreDor.HandleError.
 */
package com.TelreDor;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays TelreDor.getCurrentVideo(): its DirectURL in a VideoView, or, when that is empty, the
 * Vimeo player page for TelreDor.VimeoID (else the video's VideoCode) in a WebView.
 */
public class PlayVideo extends AppCompatActivity {

    VideoView vvVideo;
    WebView wvVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video);

        vvVideo = (VideoView) findViewById(R.id.vvVideo);
        wvVideo = (WebView) findViewById(R.id.wvVideo);

        SetupActionBar();
        SetupVideo();
    }

    public void SetupActionBar() {
        try {
            VideoObject video = TelreDor.getCurrentVideo();
            // Training videos carry no title; the screen's label stays then.
            if (video != null && video.Title != null)
                getSupportActionBar().setTitle(video.Title);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    private void SetupVideo() {
        try {
            // A null current video throws on the next line and is reported, and neither view is
            // set up.
            VideoObject video = TelreDor.getCurrentVideo();

            if (video.DirectURL != null && !video.DirectURL.trim().equals("")) {
                // The controller is anchored to the video view so its play and seek bar draws over
                // it.
                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(vvVideo);
                vvVideo.setMediaController(mediaController);
                vvVideo.setVideoURI(Uri.parse(video.DirectURL));
                vvVideo.start();
            } else {
                // A non-empty TelreDor.VimeoID wins over the video's own code, so every video
                // loads that ID while it is set. For example, with VimeoID "" and VideoCode "123",
                // the player page ending in /123 is loaded.
                String code = TelreDor.VimeoID != null && !TelreDor.VimeoID.equals("") ? TelreDor.VimeoID : video.VideoCode;

                // The native player is hidden so that only the web player takes the space.
                vvVideo.setVisibility(View.GONE);
                wvVideo.setVisibility(View.VISIBLE);
                // The player page needs JavaScript; the client keeps its navigation in this view.
                wvVideo.getSettings().setJavaScriptEnabled(true);
                wvVideo.setWebViewClient(new WebViewClient());
                wvVideo.loadUrl("https://player.vimeo.com/video/" + code);
            }
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);

            return false;
        }
    }

    /**
     * Destroys the WebView so the Vimeo player stops when the screen closes.
     */
    @Override
    public void onDestroy() {
        try {
            if (wvVideo != null)
                wvVideo.destroy();
        } catch (Exception ex) {
            TelreDor.HandleError(ex, null);
        }
        // Runs after the WebView is destroyed, so the activity's own teardown comes last.
        super.onDestroy();
    }
}

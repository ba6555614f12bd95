/*
 * Plays the video of an ad that a caller has already stored in AdVideoCache, full screen, with a
 * close button in the top corner. The static start helper passes only the cache hash and the
 * orientation through the intent, so the ad data and listener are found by lookup in onCreate. The
 * video's prepare, completion and error callbacks report onShow, onComplete and onError to that
 * listener. onDestroy reports onClose and removes both cache entries.
 */
package com.dratetia.support.ad.ui.activity;

import com.fdsed.tizdzz.R;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dratetia.support.ad.business.utils.AdVideoCache;
import com.dratetia.support.ad.data.CLAdData;
import com.dratetia.support.ad.view.AdVideoListener;

/**
 * Plays the video of one of the app's own ads full screen, and tells the ad's listener.
 */
public class FullScreenVideoActivity extends Activity {

    public static final Companion Companion = new Companion();

    private int hash;
    private CLAdData adData;
    private AdVideoListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without the extra looks up hash 0.
        hash = getIntent().getIntExtra("hash", 0);
        setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        adData = AdVideoCache.INSTANCE.getAdData(hash);
        // When nothing is stored under the hash, the screen closes at once, and onDestroy then
        // skips its cleanup because adData stays null.
        if (adData == null) {
            finish();
            return;
        }
        listener = AdVideoCache.INSTANCE.getListener(adData);
        VideoView video = new VideoView(this);
        // Playback starts only once the video is prepared, so onShow is reported when the video
        // can actually play, not when the screen opens.
        video.setOnPreparedListener(player -> {
            video.start();
            listener.onShow();
        });
        video.setOnCompletionListener(player -> listener.onComplete());
        // Returning true marks the error as handled, so VideoView does not run its own error
        // handling; the screen closes instead.
        video.setOnErrorListener((player, what, extra) -> {
            listener.onError("video error " + what + "/" + extra);
            finish();
            return true;
        });
        Button close = new Button(this);
        close.setText(R.string.ad_close);
        close.setOnClickListener(v -> finish());
        FrameLayout root = new FrameLayout(this);
        root.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        // The URI is set after every listener is attached, so the prepare and error callbacks
        // cannot fire before their handlers exist.
        video.setVideoURI(Uri.parse(adData.getVideoUrl()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every close of a screen that found its ad, whether by the button, back or a
        // video error. The listener is read before its cache entry is removed.
        if (adData != null) {
            listener.onClose();
            AdVideoCache.INSTANCE.removeAdData(hash);
            AdVideoCache.INSTANCE.removeListener(adData);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /** Plays the ad stored in AdVideoCache under hash, in the given screen orientation. */
        public void start(Activity activity, CLAdData adData, int hash, int orientation) {
            activity.startActivity(new Intent(activity, FullScreenVideoActivity.class)
                    .putExtra("hash", hash)
                    .putExtra("orientation", orientation));
        }
    }
}

package com.dratetia.support.ad.pangolin.data;

import ad.sdk.base.core.loader.fullscreen.FullScreenVideoListener;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * Loads a Pangolin full-screen video ad and passes its events on.
 */
public final class PangolinAdLoader {

    private PangolinAdLoader() {
    }

    public static void load(Activity activity, PangolinAdData adData, FullScreenVideoListener listener) {
        // Errors go straight to the listener, and the listener gets no ad in that case.
        new TTAdNative(activity).loadFullScreenVideoAd(adData.posId(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The interaction listener is attached before onAdLoaded. A caller that shows the
                // ad at once therefore still gets show, click and close events.
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        listener.onShow();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        // A click on the video bar is reported as an ad click.
                        listener.onAdClick();
                    }

                    @Override
                    public void onAdClose() {
                        listener.onClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        listener.onVideoComplete();
                    }

                    @Override
                    public void onSkippedVideo() {
                        listener.onSkippedVideo();
                    }
                });
                // Runs only after the events are wired to the listener.
                listener.onAdLoaded(ad);
            }
        });
    }
}

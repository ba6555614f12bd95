package ad.sdk.base.core.loader.fullscreen;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * Events of a full-screen video ad, from its load to its close.
 */
public interface FullScreenVideoListener {

    void onError(int code, String message);

    void onAdLoaded(TTFullScreenVideoAd ad);

    void onAdClick();

    void onClose();

    void onShow();

    void onSkippedVideo();

    void onVideoComplete();
}

// Stand-in for the Pangolin ad SDK's reward video ad: it carries the video material it is built with
// (f.c; none when TTAdNative loads it), shows nothing, plays to the reward and closes.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.core.f.m;

public class TTRewardVideoAd {
    private final VideoHolder f;
    private RewardAdInteractionListener listener;

    public TTRewardVideoAd(m material) {
        f = new VideoHolder(material);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (listener == null) {
            return;
        }
        listener.onAdShow();
        listener.onRewardVerify(true);
        listener.onAdClose();
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onRewardVerify(boolean rewardVerify);

        void onAdClose();
    }

    private static final class VideoHolder {
        private final m c;

        VideoHolder(m c) {
            this.c = c;
        }
    }
}

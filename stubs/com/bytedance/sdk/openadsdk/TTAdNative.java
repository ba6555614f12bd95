// Stand-in for the Pangolin ad SDK's ad loader: no network; a non-blank code id gets an ad at once.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdNative {

    public TTAdNative(Context context) {
    }

    /**
     * Answers synchronously with no network request, unlike the Pangolin SDK, which fetches the ad
     * and calls back later.
     */
    public void loadFullScreenVideoAd(String codeId, FullScreenVideoAdListener listener) {
        if (codeId == null || codeId.trim().isEmpty()) {
            listener.onError(20001, "no ad for code id \"" + codeId + "\"");
        } else {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
        }
    }

    public void loadRewardVideoAd(String codeId, RewardVideoAdListener listener) {
        if (codeId == null || codeId.trim().isEmpty()) {
            listener.onError(20001, "no ad for code id \"" + codeId + "\"");
        } else {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(null));
        }
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }
}

// Stand-in for the GDT ad SDK's reward video ad: no network; it loads at once, plays to the reward and closes.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.AbstractAD;
import com.qq.e.comm.util.AdError;

public class RewardVideoAD extends AbstractAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        super(posId);
        this.listener = listener;
    }

    /**
     * Calls back synchronously; the real SDK answers later.
     */
    public void loadAD() {
        AdError error = loadError();
        if (error != null) {
            listener.onError(error);
        } else {
            listener.onADLoad();
        }
    }

    public void showAD(Activity activity) {
        listener.onADShow();
        listener.onReward();
        listener.onADClose();
    }
}

// Stand-in for the GDT ad SDK's interstitial ad: no network; it loads at once, shows nothing and closes.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.AbstractAD;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD extends AbstractAD {
    private final UnifiedInterstitialADListener listener;
    private VideoOption videoOption;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        super(posId);
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    /**
     * Calls back at once with no request, unlike the GDT SDK, which fetches the ad asynchronously.
     */
    public void loadAD() {
        AdError error = loadError();
        if (error != null) {
            listener.onNoAD(error);
            return;
        }
        listener.onADReceive();
        listener.onVideoCached();
        listener.onRenderSuccess();
    }

    public void show(Activity activity) {
        listener.onADOpened();
        listener.onADExposure();
        listener.onADClosed();
    }
}

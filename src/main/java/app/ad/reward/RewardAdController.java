package app.ad.reward;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import android.app.Activity;

import com.dratetia.support.ad.business.interstitial.RewardAdLoader;
import com.dratetia.support.ad.business.listener.RewardAdListener;
import com.dratetia.support.ad.data.AdItem;

/**
 * Wraps one lazily created RewardAdLoader. loaded records whether an ad is ready; showRequested
 * records that a show was asked for before loading finished.
 */
public final class RewardAdController {
    private final Activity activity;
    private final Lazy<RewardAdLoader> loader;
    private boolean loaded;
    private boolean showRequested;
    private Function0<Unit> callback;

    public RewardAdController(Activity activity) {
        this.activity = activity;
        // Creates the loader on first use.
        // NONE mode takes no lock, so the loader must only be requested from a single thread.
        this.loader = LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> new RewardAdLoader(this.activity));
    }

    private final RewardAdLoader getAdLoader() {
        return this.loader.getValue();
    }

    public final boolean isShowRequested() {
        return this.showRequested;
    }

    public final void requestShow(String placement) {
        // Null, empty or whitespace-only placements return early and leave showRequested unchanged.
        if (placement == null || StringsKt.isBlank(placement)) {
            return;
        }
        // Shows right away when loaded; otherwise the flag lets the load callback show it
        boolean alreadyLoaded = this.loaded;
        this.showRequested = !alreadyLoaded;
        if (alreadyLoaded) {
            getAdLoader().show(placement);
        }
    }

    /**
     * Clears showRequested, so this load shows an ad only if requestShow runs before onAdLoaded
     * fires. callback is stored even when the placement is blank.
     */
    public final void loadAd(String placement, Function0<Unit> onShow) {
        this.callback = onShow;
        this.showRequested = false;
        if (placement == null || StringsKt.isBlank(placement)) {
            return;
        }
        getAdLoader().load(placement, new RewardAdListener() {
            @Override
            public void onLoadFailed() {
                setLoaded(false);
            }

            @Override
            public void onVideoSkip() {
            }

            @Override
            public void onAdClosed(AdItem ad) {
                setLoaded(false);
            }

            @Override
            public void onAdLoaded(AdItem ad) {
                // Marks the ad ready first. If requestShow asked for a show during loading, it is
                // shown now.
                setLoaded(true);
                if (isShowRequested()) {
                    getAdLoader().show(placement);
                }
            }

            @Override
            public void onError(String err) {
                setSucceeded(false);
            }

            @Override
            public void onShow() {
                if (onShow != null) {
                    onShow.invoke();
                }
            }

            @Override
            public void onSkippedVideo() {
                setLoaded(false);
            }

            @Override
            public void onSuccess() {
                // A completed reward resets loaded, so the next requestShow only sets
                // showRequested and waits for a new load.
                setSucceeded(true);
                setLoaded(false);
            }
        });
    }

    /**
     * Same flow as loadAd, but each event updates loaded first and is then forwarded to listener.
     * listener must be non-null once a load starts.
     */
    public final void loadAdWithListener(String placement, RewardAdListener listener) {
        this.showRequested = false;
        if (placement == null || StringsKt.isBlank(placement)) {
            return;
        }
        getAdLoader().load(placement, new RewardAdListener() {
            @Override
            public void onLoadFailed() {
                setLoaded(false);
                listener.onLoadFailed();
            }

            @Override
            public void onVideoSkip() {
                // This event reaches the listener as onSkippedVideo.
                listener.onSkippedVideo();
            }

            @Override
            public void onAdClosed(AdItem ad) {
                setLoaded(false);
                listener.onAdClosed(ad);
            }

            @Override
            public void onAdLoaded(AdItem ad) {
                setLoaded(true);
                if (isShowRequested()) {
                    getAdLoader().show(placement);
                }
                listener.onAdLoaded(ad);
            }

            @Override
            public void onError(String err) {
                setSucceeded(false);
                // err is not forwarded: the listener gets null.
                listener.onError(null);
            }

            @Override
            public void onShow() {
                listener.onShow();
            }

            @Override
            public void onSkippedVideo() {
                setLoaded(false);
                listener.onSkippedVideo();
            }

            @Override
            public void onSuccess() {
                setSucceeded(true);
                setLoaded(false);
                listener.onSuccess();
            }
        });
    }

    public final void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public final void setSucceeded(boolean isSuccess) {
    }
}

/*
 * Keeps static maps that let a full-screen video screen find the ad data and listener it was
 * started for. showVideo logs an analytics event, stores the listener keyed by the ad data and the
 * ad data keyed by its hashCode, then starts the video activity with that hash. The receiving side
 * can then call getAdData, getListener and the remove methods. Both maps are static, so every
 * caller shares them.
 */
package com.dratetia.support.ad.business.utils;

import adlib.sdk.ad.core.CLAd;
import analytics.core.Analytics;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.dratetia.support.ad.data.CLAdData;
import com.dratetia.support.ad.ui.activity.FullScreenVideoActivity;
import com.dratetia.support.ad.view.AdVideoListener;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class AdVideoCache {

    /**
     * Keyed by the ad data object itself, so lookups depend on CLAdData's equals and hashCode.
     */
    private static Map<CLAdData, AdVideoListener> listenerMap = new LinkedHashMap<>();
    private static Map<Integer, CLAdData> adDataMap = new LinkedHashMap<>();
    public static final AdVideoCache INSTANCE = new AdVideoCache();

    private AdVideoCache() {
    }

    private void putListener(CLAdData adData, AdVideoListener adVideoListener) {
        listenerMap.put(adData, adVideoListener);
    }

    public final AdVideoListener getListener(CLAdData clAdData) {
        Objects.requireNonNull(clAdData, "clAdData");
        // Two-step lookup: the hash picks the stored ad data, which then keys the listener; if no
        // ad data has that hash, the lookup is get(null) and returns null because no listener is
        // stored under null.
        return listenerMap.get(adDataMap.get(clAdData.hashCode()));
    }

    public final CLAdData getAdData(int hash) {
        return adDataMap.get(hash);
    }

    public final void removeAdData(int hash) {
        adDataMap.remove(hash);
    }

    public final void showVideo(Activity activity, CLAdData adData, AdVideoListener videoListener) {
        Objects.requireNonNull(activity, "activity");
        Objects.requireNonNull(adData, "adData");
        Objects.requireNonNull(videoListener, "videoListener");

        Analytics.trackEvent(CLAd.INSTANCE.getConfig().getApplication(), "bu_video_ads", "非SDK广告_播放");

        putListener(adData, videoListener);
        // An ad with the same hashCode replaces the entry stored earlier under that key.
        adDataMap.put(adData.hashCode(), adData);
        FullScreenVideoActivity.Companion.start(activity, adData, adData.hashCode(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public final void removeListener(CLAdData adData) {
        Objects.requireNonNull(adData, "adData");
        listenerMap.remove(adData);
    }

}

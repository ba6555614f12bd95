package com.dratetia.support.ad.business.listener;

import com.dratetia.support.ad.data.AdItem;

/**
 * Events of a reward video ad, from its load to its reward and close.
 */
public interface RewardAdListener {

    /** No ad of the placement could be loaded. */
    void onLoadFailed();

    void onVideoSkip();

    void onAdClosed(AdItem ad);

    void onAdLoaded(AdItem ad);

    void onError(String err);

    void onShow();

    void onSkippedVideo();

    /** The reward is earned. */
    void onSuccess();
}

package com.dratetia.support.ad.gdt.data;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

/**
 * Holds loaded GDT reward video ads by ad id.
 */
public interface GdtRewardAdStore {

    /**
     * Null when no ad of that id is held.
     */
    RewardVideoAD getRewardVideoAD(String adId);
}

package com.dratetia.support.ad.gdt.data;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.util.Collections;
import java.util.List;

/**
 * A GDT ad with the reward video ad the SDK loaded for it.
 */
public class GDTRewardData implements GdtRewardAdStore {
    private final GDTAdData adData;
    private final RewardVideoAD rewardVideoAd;

    public GDTRewardData(GDTAdData adData, RewardVideoAD rewardVideoAd) {
        this.adData = adData;
        this.rewardVideoAd = rewardVideoAd;
    }

    public List<GDTAdData> getAdDataList() {
        return Collections.singletonList(adData);
    }

    /** The loaded ad of that ad id, or null. */
    public RewardVideoAD getRewardVideoAd(String adId) {
        // adId must not be null. Any id other than the held ad's gives null.
        return adId.equals(adData.getId()) ? rewardVideoAd : null;
    }

    /**
     * The store lookup and getRewardVideoAd return the same result; only the name's case differs.
     */
    @Override
    public RewardVideoAD getRewardVideoAD(String adId) {
        return getRewardVideoAd(adId);
    }
}

package com.dratetia.support.ad.gdt.data;

import com.qq.e.ads.rewardvideo.ExpressRewardVideoAD;

import java.util.Collections;
import java.util.List;

/**
 * A GDT ad with the express reward video ad the SDK loaded for it.
 */
public class GDTExpressRewardData {
    private final GDTAdData adData;
    private final ExpressRewardVideoAD expressRewardVideoAd;

    public GDTExpressRewardData(GDTAdData adData, ExpressRewardVideoAD expressRewardVideoAd) {
        this.adData = adData;
        this.expressRewardVideoAd = expressRewardVideoAd;
    }

    public List<GDTAdData> getAdDataList() {
        // Holds exactly one ad, so the list always has one entry.
        return Collections.singletonList(adData);
    }

    /** The loaded ad of that ad id, or null. */
    public ExpressRewardVideoAD getExpressRewardVideoAd(String adId) {
        // adId must not be null. Any id other than the held ad's gives null.
        return adId.equals(adData.getId()) ? expressRewardVideoAd : null;
    }
}

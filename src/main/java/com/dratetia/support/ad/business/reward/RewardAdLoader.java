/*
 * Routes a reward ad object from one of several ad SDKs to the cache checker for that SDK, so
 * callers can check a cached video without knowing which SDK produced the ad. loadAd switches on
 * the runtime type of the ad. It unwraps the GDT wrapper objects to the RewardVideoAD or express
 * ad they hold, and passes the Continuation on to the chosen checker's loadCachedVideo. The three
 * SDK checkers and the fallback are static instances shared by all calls.
 */
package com.dratetia.support.ad.business.reward;

import adlib.sdk.ad.core.CLAd;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dratetia.support.ad.business.reward.check.CheckResult;
import com.dratetia.support.ad.business.reward.check.VideoCacheInfo;
import com.dratetia.support.ad.gdt.data.GDTExpressRewardData;
import com.dratetia.support.ad.gdt.data.GDTRewardData;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;

public final class RewardAdLoader {

    public static final RewardAdLoader INSTANCE = new RewardAdLoader();

    /**
     * The checkers are built once when the class is initialised, so CLAd's config must already
     * hold the application before this class is first touched.
     */
    private static final KsRewardVideoCache ksLoader = new KsRewardVideoCache(
            CLAd.INSTANCE.getConfig().getApplication());
    private static final RewardVideoCache ttLoader = new RewardVideoCache(
            CLAd.INSTANCE.getConfig().getApplication());
    private static final GdtRewardVideoCache gdtLoader = new GdtRewardVideoCache(
            CLAd.INSTANCE.getConfig().getApplication());
    /**
     * Handles null, any type no case matches, and GDT wrappers that yield no ad, so every input
     * gets a result.
     */
    private static final DefaultRewardVideoCache fallbackLoader = new DefaultRewardVideoCache();

    private RewardAdLoader() {
    }

    public final Object loadAd(Object rewardAd,
            Continuation<? super CheckResult<VideoCacheInfo>> completion) {
        return switch (rewardAd) {
            case KsRewardVideoAd ksRewardAd ->
                    ksLoader.loadCachedVideo(ksRewardAd, completion);
            case TTRewardVideoAd ttRewardAd ->
                    ttLoader.loadCachedVideo(ttRewardAd, completion);
            case RewardVideoAD gdtRewardAd ->
                    gdtLoader.loadCachedVideo(gdtRewardAd, completion);
            case GDTRewardData gdtData -> {
                // Only the first entry of the ad data list is used. An empty list gives null and
                // so an empty id, and a null id is also replaced by an empty string before the
                // lookup.
                var adData = CollectionsKt.getOrNull(gdtData.getAdDataList(), 0);
                var adId = adData == null ? "" : adData.getId();
                var gdtAd = gdtData.getRewardVideoAd(adId != null ? adId : "");
                // If no ad is found for that id, the original wrapper goes to the fallback, not
                // the missing ad.
                yield gdtAd != null
                        ? gdtLoader.loadCachedVideo(gdtAd, completion)
                        : fallbackLoader.loadCachedVideo(rewardAd, completion);
            }
            case GDTExpressRewardData gdtExpressData -> {
                var adData = CollectionsKt.getOrNull(gdtExpressData.getAdDataList(), 0);
                var adId = adData == null ? "" : adData.getId();
                var gdtExpressAd = gdtExpressData.getExpressRewardVideoAd(adId != null ? adId : "");
                yield gdtExpressAd != null
                        ? gdtLoader.loadCachedVideo(gdtExpressAd, completion)
                        : fallbackLoader.loadCachedVideo(rewardAd, completion);
            }
            // case null is needed because a pattern switch without it throws NullPointerException
            // on a null ad.
            case null, default -> fallbackLoader.loadCachedVideo(rewardAd, completion);
        };
    }
}

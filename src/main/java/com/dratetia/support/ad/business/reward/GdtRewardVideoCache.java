package com.dratetia.support.ad.business.reward;

import android.content.Context;

import com.dratetia.support.ad.business.reward.check.CheckResult;
import com.dratetia.support.ad.business.reward.check.VideoCacheInfo;
import com.qq.e.ads.rewardvideo.ExpressRewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import kotlin.coroutines.Continuation;

/**
 * The GDT SDK tells nothing of its cached video: its reward ads count as valid, with no details.
 */
public final class GdtRewardVideoCache {

    public GdtRewardVideoCache(Context context) {
    }

    public Object loadCachedVideo(RewardVideoAD ad, Continuation<? super CheckResult<VideoCacheInfo>> completion) {
        return new CheckResult<VideoCacheInfo>(true, null);
    }

    public Object loadCachedVideo(ExpressRewardVideoAD ad, Continuation<? super CheckResult<VideoCacheInfo>> completion) {
        return new CheckResult<VideoCacheInfo>(true, null);
    }
}

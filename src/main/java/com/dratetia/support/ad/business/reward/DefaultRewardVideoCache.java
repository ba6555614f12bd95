package com.dratetia.support.ad.business.reward;

import com.dratetia.support.ad.business.reward.check.CheckResult;
import com.dratetia.support.ad.business.reward.check.VideoCacheInfo;

import kotlin.coroutines.Continuation;

/**
 * For an ad of no known SDK there is nothing to check: valid, with no details.
 */
public final class DefaultRewardVideoCache {

    public Object loadCachedVideo(Object ad, Continuation<? super CheckResult<VideoCacheInfo>> completion) {
        return new CheckResult<VideoCacheInfo>(true, null);
    }
}

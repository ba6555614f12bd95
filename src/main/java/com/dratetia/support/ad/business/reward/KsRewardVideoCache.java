package com.dratetia.support.ad.business.reward;

import android.content.Context;

import com.dratetia.support.ad.business.reward.check.CheckResult;
import com.dratetia.support.ad.business.reward.check.VideoCacheInfo;
import com.kwad.sdk.api.KsRewardVideoAd;

import kotlin.coroutines.Continuation;

/**
 * The Kuaishou SDK tells nothing of its cached video: its reward ads count as valid, with no details.
 */
public final class KsRewardVideoCache {

    public KsRewardVideoCache(Context context) {
    }

    public Object loadCachedVideo(KsRewardVideoAd ad, Continuation<? super CheckResult<VideoCacheInfo>> completion) {
        return new CheckResult<VideoCacheInfo>(true, null);
    }
}

/*
 * Checks the cached-video test for reward ads. A 100-byte file is written under the directory the
 * check reads, then ads carrying video info are passed to RewardVideoCache.loadCachedVideo. A
 * matching size is valid and carries data, a different size is invalid, and missing video info or
 * a missing cache name is valid with no data. RewardAdLoader.loadAd with a non-ad object is also
 * valid with no data. The suspend functions are called from Java with a continuation that does
 * nothing, and the casts rely on each call returning its result directly.
 */
package com.dratetia.support.ad.business.reward;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.core.f.m;
import com.bytedance.sdk.openadsdk.core.f.y;
import com.dratetia.support.ad.business.reward.check.CheckResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

@RunWith(RobolectricTestRunner.class)
public class RewardAdLoaderTest {

    @Test
    public void checksTheCachedVideoAgainstTheAdsVideoInfo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The root is the parent of the external cache directory when storage is mounted, and the
        // parent of the internal cache directory otherwise.
        File root = Environment.getExternalStorageState().equals("mounted")
                ? context.getExternalCacheDir().getParentFile() : context.getCacheDir().getParentFile();
        File videos = new File(root, "cachett_ad/video_reward_full");
        // mkdirs returns false if the directory already exists, so the test needs a clean
        // directory.
        assertTrue(videos.mkdirs());
        // Writes 100 zero bytes under the name "v1", the same name given in the ads' video info.
        Files.write(new File(videos, "v1").toPath(), new byte[100]);

        // no duration or size read from the video itself: the file size decides
        CheckResult<?> same = check(new TTRewardVideoAd(new m(new y("a1", 0, 0, "v1", 100, -1))));
        assertTrue(same.isValid());
        assertNotNull(same.getData());
        // The same ad with 200 in place of 100 no longer matches the 100-byte file, so it is
        // invalid.
        assertFalse(check(new TTRewardVideoAd(new m(new y("a1", 0, 0, "v1", 200, -1)))).isValid());

        // no video info, no cache file name, or an ad of no known SDK: valid, with nothing to tell
        assertNull(check(new TTRewardVideoAd(null)).getData());
        CheckResult<?> noName = check(new TTRewardVideoAd(new m(new y("a1", 0, 0, null, 100, -1))));
        assertTrue(noName.isValid());
        assertNull(noName.getData());
        // Goes through RewardAdLoader.INSTANCE with a plain String in place of an ad.
        CheckResult<?> other = (CheckResult<?>) RewardAdLoader.INSTANCE.loadAd("not an ad", noSuspend);
        assertTrue(other.isValid());
        assertNull(other.getData());
    }

    /** The Pangolin SDK's check, on this test's application (the loader keeps the first one it saw). */
    private static CheckResult<?> check(TTRewardVideoAd ad) {
        return (CheckResult<?>) new RewardVideoCache(RuntimeEnvironment.getApplication()).loadCachedVideo(ad, noSuspend);
    }

    /**
     * getContext gives an empty context and resumeWith ignores its result, so this can only serve
     * calls that finish without suspending.
     */
    private static final Continuation<Object> noSuspend = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
        }
    };
}

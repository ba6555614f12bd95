/*
 * Checks whether the video cached on disk for a TTRewardVideoAd matches the values the ad itself
 * carries. It returns a CheckResult with a verdict and a VideoCacheInfo holding both the expected
 * and the measured values. loadCachedVideo reads the expected values from the ad's private fields
 * by reflection and finds the cache file under the app's cache root. It measures duration and
 * frame size with MediaMetadataRetriever and, for finished files, the size and a content hash. The
 * first criterion both sides supply decides the verdict. Whenever the expected values or the file
 * cannot be found, it reports valid with no info.
 */
package com.dratetia.support.ad.business.reward;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import base.support.core.util.hash.HashUtils;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.core.f.m;
import com.bytedance.sdk.openadsdk.core.f.y;
import com.dratetia.support.ad.business.reward.check.CheckResult;
import com.dratetia.support.ad.business.reward.check.VideoCacheInfo;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;

import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;

public final class RewardVideoCache {

    private final Context context;

    /**
     * Keeps only the application context, so this checker, which RewardAdLoader stores in a static
     * field, does not hold on to a shorter-lived context.
     */
    public RewardVideoCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public Object loadCachedVideo(
            TTRewardVideoAd ad,
            Continuation<? super CheckResult<VideoCacheInfo>> completion) {
        // 通过反射读取广告内部的视频信息，失败时视为没有信息
        y videoInfo;
        try {
            // Follows the private field f of the ad and then field c of that object. A missing
            // field, a null along the way, or a value that is not an m all end with videoInfo set
            // to null.
            Field field = ad.getClass().getDeclaredField("f");
            field.setAccessible(true);
            Object videoCache = field.get(ad);
            field.setAccessible(false);
            Field mVideoField = videoCache.getClass().getDeclaredField("c");
            mVideoField.setAccessible(true);
            Object mVideo = mVideoField.get(videoCache);
            m material = mVideo instanceof m ? (m) mVideo : null;
            mVideoField.setAccessible(false);
            videoInfo = material == null ? null : material.X();
        } catch (Throwable e) {
            videoInfo = null;
        }
        if (videoInfo == null) {
            // With no expected values there is nothing to compare, so the ad is treated as valid
            // and no info is returned.
            return new CheckResult<>(true, null);
        }
        String id = videoInfo.i();
        int[] videoSize = videoInfo.g();
        int expectedWidth = videoSize[0];
        int expectedHeight = videoSize[1];
        String expectedFileName = videoInfo.l();
        long expectedSize = videoInfo.d();
        double expectedDuration = videoInfo.e();

        File cacheRootDir;
        // With external storage mounted, the root is the parent of the external cache dir. If that
        // dir is null, new File(null, child) leaves just the relative child path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = context.getExternalCacheDir();
            cacheRootDir = externalCacheDir == null ? null : externalCacheDir.getParentFile();
        } else {
            cacheRootDir = context.getCacheDir().getParentFile();
        }
        // For a cache dir such as <app dir>/cache, the videos are looked for in <app
        // dir>/cachett_ad/video_reward_full.
        File videoDirectory = new File(cacheRootDir, "cachett_ad"
                + File.separator
                + "video_reward_full");
        // Without a cache file name there is no file to look for: the same as a missing file.
        if (expectedFileName == null) {
            return new CheckResult<>(true, null);
        }
        File file = new File(videoDirectory, expectedFileName);

        // The finished file wins. Only when it is absent is a partial download with the .temp
        // suffix checked, and if neither exists the result is valid with no info.
        File actualCacheFile = file.exists() ? file
                : null;
        if (actualCacheFile == null) {
            actualCacheFile = new File(videoDirectory, expectedFileName + ".temp");
        }
        if (!actualCacheFile.exists()) {
            return new CheckResult<>(true, null);
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // -1 marks a value that could not be read, and the checks below only use a measured value
        // when it is zero or more.
        double actualDuration = -1.0;
        int actualWidth = -1;
        int actualHeight = -1;
        try {
            retriever.setDataSource(actualCacheFile.getAbsolutePath());
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationStr != null) {
                Integer msec = StringsKt.toIntOrNull(durationStr);
                if (msec != null) {
                    // Metadata duration is in milliseconds, so "15300" becomes 15.3 seconds, the
                    // unit compared with expectedDuration.
                    actualDuration = msec / 1000.0;
                }
            }
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (widthStr != null) {
                Integer widthInt = StringsKt.toIntOrNull(widthStr);
                if (widthInt != null) {
                    actualWidth = widthInt;
                }
            }
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (heightStr != null) {
                Integer heightInt = StringsKt.toIntOrNull(heightStr);
                if (heightInt != null) {
                    actualHeight = heightInt;
                }
            }
        } catch (Exception e) {
            // 读取失败的项保持为 -1
        } finally {
            try {
                retriever.release();
            } catch (Throwable e) {
                // 释放失败时忽略
            }
        }

        String actualFileName = actualCacheFile.getName();
        long actualFileSize;
        String actualEncryptValue = null;
        // A .temp file is still being written, so its length and hash would not match the final
        // file. Its size stays -1 and its hash null, which skips both checks.
        if (!actualFileName.endsWith(".temp")) {
            actualFileSize = actualCacheFile.length();
            try (FileInputStream stream = new FileInputStream(actualCacheFile)) {
                actualEncryptValue = HashUtils.INSTANCE.hash(stream);
            } catch (Throwable e) {
                actualEncryptValue = null;
            }
        } else { // 文件仍在更新下载
            actualFileSize = -1L;
        }

        boolean actualValid;
        // Only the first criterion with usable values on both sides decides, in the order
        // duration, width, height, size, then name against hash; later ones are not consulted.
        // Duration allows one second either way: expected 15.0 passes with 15.8, but fails with
        // 16.2 because 16.2 - 1 = 15.2 is above 15.0.
        if (expectedDuration >= 0 && actualDuration >= 0) {
            actualValid = expectedDuration <= actualDuration + 1 && actualDuration - 1 <= expectedDuration;
        } else if (expectedWidth > 0 && actualWidth >= 0) {
            actualValid = expectedWidth == actualWidth;
        } else if (expectedHeight > 0 && actualHeight >= 0) {
            actualValid = expectedHeight == actualHeight;
        } else if (expectedSize > 0 && actualFileSize >= 0) {
            actualValid = expectedSize == actualFileSize;
        } else if (expectedFileName != null && !StringsKt.isBlank(expectedFileName)
                && actualEncryptValue != null && !StringsKt.isBlank(actualEncryptValue)) {
            // 缓存文件名与文件内容摘要比较
            actualValid = expectedFileName.equalsIgnoreCase(actualEncryptValue);
        } else {
            // When no pair of values can be compared, the cache is counted as valid.
            actualValid = true;
        }

        // Both the expected and the measured values are kept, so a caller can compare them after
        // an invalid verdict.
        VideoCacheInfo cacheInfo = new VideoCacheInfo(
                id,
                expectedDuration,
                expectedWidth,
                expectedHeight,
                expectedSize,
                expectedFileName,
                actualCacheFile,
                actualEncryptValue,
                actualDuration,
                actualWidth,
                actualHeight,
                actualFileSize);

        return new CheckResult<>(actualValid, cacheInfo);
    }
}

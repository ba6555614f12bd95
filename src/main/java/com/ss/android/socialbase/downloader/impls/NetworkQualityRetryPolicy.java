/*
 * Adapts a configured retry count to network quality: 1 at MODERATE or any constant declared
 * before it, one fewer at GOOD, and unchanged otherwise.
 */
package com.ss.android.socialbase.downloader.impls;

import app.network.monitor.NetworkQuality;
import com.ss.android.socialbase.downloader.downloader.TaskDispatcher;

/**
 * 根据网络质量调整重试次数：
 *   MODERATE 及以下 → 1
 *   GOOD            → 重试次数 - 1
 *   其他            → 原值
 */
public class NetworkQualityRetryPolicy implements TaskDispatcher {

    @Override
    public int adjustRetryCount(int configuredRetries, NetworkQuality quality) {
        // Relies on enum declaration order.
        if (quality.ordinal() <= NetworkQuality.MODERATE.ordinal()) {
            return 1;
        }
        if (quality == NetworkQuality.GOOD) {
            return configuredRetries - 1;
        }
        return configuredRetries;
    }
}

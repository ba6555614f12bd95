package com.ss.android.socialbase.downloader.downloader;

import app.network.monitor.NetworkQuality;

public interface TaskDispatcher {

    /**
     * Receives the configured retry count and the current network quality, and returns the count
     * to use.
     */
    int adjustRetryCount(int retryCount, NetworkQuality networkQuality);

}

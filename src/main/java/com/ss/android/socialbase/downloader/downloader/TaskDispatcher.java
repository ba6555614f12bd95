package com.ss.android.socialbase.downloader.downloader;

import app.network.monitor.NetworkQuality;

public interface TaskDispatcher {

    /**
     * Receives the bytes written since the previous call and the current network quality.
     */
    int onEvent(int bytesWrittenDelta, NetworkQuality networkQuality);

}

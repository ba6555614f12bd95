package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * A listener that also hears status 11, when a finished download is held by its complete
 * handlers.
 */
public interface DownloadListener extends DownloadMonitor {

    /**
     * In binder form this is DownloadAidlSegment transaction 13.
     */
    void onIntercept(DownloadInfo info);
}

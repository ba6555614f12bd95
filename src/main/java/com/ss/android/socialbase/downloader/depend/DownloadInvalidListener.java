package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * A listener that also hears status -7, when a task is found invalid.
 */
public interface DownloadInvalidListener extends DownloadMonitor {

    /**
     * DownloadAidlSegment has no transaction for this callback, so it does not cross processes
     * that way.
     */
    void onInvalid(DownloadInfo info);
}

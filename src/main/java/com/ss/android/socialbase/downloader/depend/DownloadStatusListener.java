package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadTask;

/**
 * Hears tasks start and end, and the engine stop.
 */
public interface DownloadStatusListener {

    /**
     * downloadId is passed beside the task, so callers need not read it from the task.
     */
    void onDownloadStart(DownloadTask task, int downloadId);

    void onDownloadStatus(DownloadTask task, int downloadId);

    void onStop();
}

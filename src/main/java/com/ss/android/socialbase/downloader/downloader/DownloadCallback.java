/*
 * Receives progress for one download as a progress value out of maxProgress.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface DownloadCallback {
    void onProgress(DownloadInfo info, int maxProgress, int progress);
}

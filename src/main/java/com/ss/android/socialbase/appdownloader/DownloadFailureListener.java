/*
 * Single callback for a failed download, receiving its record, the exception and a retry count.
 */
package com.ss.android.socialbase.appdownloader;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface DownloadFailureListener {
    void onFailed(DownloadInfo downloadInfo, BaseException e, int retryCount);
}

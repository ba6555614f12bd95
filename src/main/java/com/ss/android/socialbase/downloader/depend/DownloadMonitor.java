package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * A download's listener. The status each callback stands for is given beside it.
 */
public interface DownloadMonitor {

    // 1
    void onStart(DownloadInfo info);

    // 2
    void onFirstStart(DownloadInfo info);

    // 6
    void onPrepare(DownloadInfo info);

    // 4
    void onProgress(DownloadInfo info);

    // -2 and -5
    void onPause(DownloadInfo info);

    // -3
    void onSuccessed(DownloadInfo info);

    // -6
    void onFirstSuccess(DownloadInfo info);

    // -4
    void onCanceled(DownloadInfo info);

    // -1
    void onFailed(DownloadInfo info, BaseException e);

    // 7
    void onRetry(DownloadInfo info, BaseException e);

    // 5
    void onRetryDelay(DownloadInfo info, BaseException e);
}

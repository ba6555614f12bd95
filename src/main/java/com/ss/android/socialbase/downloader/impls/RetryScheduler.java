package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Hands a download that failed to the app's own retry scheduling, when the app set one.
 */
public class RetryScheduler {

    public interface RetryCallback {
        void scheduleRetry(DownloadInfo downloadInfo, long currentBytes, boolean needRetry, int currentRetryCount);
    }

    private static volatile RetryCallback retryCallback;

    public static void setRetryCallback(RetryCallback callback) {
        retryCallback = callback;
    }

    static void scheduleRetry(DownloadInfo info) {
        // The callback is read once, so a concurrent setRetryCallback(null) cannot clear it
        // between the check and the call. With no callback the retry is dropped.
        RetryCallback callback = retryCallback;
        if (callback != null) {
            // needRetry is always true from here.
            callback.scheduleRetry(info, info.getCurBytes(), true, info.getRetryCount());
        }
    }
}

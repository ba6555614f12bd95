/*
 * Declares the callbacks used during one download: resuming over a connection from an offset,
 * deciding retries and error handling through ErrorAction results, reporting segment completion,
 * errors and final failure, timeout, speed and stall checks, chunk lookup by index, and progress
 * counts.
 */
package com.ss.android.socialbase.downloader.handler;

import app.network.monitor.HttpConnection;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.ExtraInfoException;
import com.ss.android.socialbase.downloader.exception.ErrorAction;
import com.ss.android.socialbase.downloader.model.DownloadChunk;

public interface DownloadEventListener {
    void resumeDownload(String url, HttpConnection connection, long offset) throws BaseException, ExtraInfoException;
    
    boolean shouldRetry(BaseException e);

    void onError(BaseException e);

    void onSegmentDone(HttpConnection httpConnection);

    void onFinalError(BaseException e);

    ErrorAction prepareRetry(BaseException e, long offset);

    /**
     * Unlike prepareRetry, this also receives the DownloadChunk involved in the failure.
     */
    ErrorAction prepareError(DownloadChunk chunk, BaseException e, long offset);

    void onDownloadFailed(BaseException e, boolean couldRetry);

    void onTimeoutCheck(TimeoutTask currentTask);

    DownloadChunk getDownloadInfo(int index);

    void checkSpeed(long baseSpeed) throws BaseException;

    boolean isStalled(long count) throws BaseException;

    /**
     * Reports bytes written since the last call. True asks the writer to save its progress now.
     */
    boolean onProgress(int count);
}

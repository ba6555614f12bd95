package com.ss.android.socialbase.downloader.handler;

import app.network.monitor.HttpConnection;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.ExtraInfoException;
import com.ss.android.socialbase.downloader.exception.ErrorAction;
import com.ss.android.socialbase.downloader.model.DownloadChunk;

/**
 * Callbacks a download worker uses to resume, retry, report failures and check timeouts and speed.
 */
public interface DownloadEventListener {
    void resumeDownload(String url1, HttpConnection url1Connection, long strategy) throws BaseException, ExtraInfoException;
    
    boolean shouldRetry(BaseException strategy);

    void onError(BaseException downloadException);

    void onSegmentDone(HttpConnection httpConnection);

    void onFinalError(BaseException e);

    ErrorAction prepareRetry(BaseException downloadException, long href);

    ErrorAction prepareError(DownloadChunk downloadChunk, BaseException downloadException, long href);

    void onDownloadFailed(BaseException e, boolean flag);

    void onTimeoutCheck(TimeoutTask currentTask);

    DownloadChunk getDownloadInfo(int index);

    void checkSpeed(long baseSpeed) throws BaseException;

    boolean isStalled(long id) throws BaseException;

    /**
     * Reports bytes written since the last call. True asks the writer to save its progress now.
     */
    boolean onProgress(int count);
}

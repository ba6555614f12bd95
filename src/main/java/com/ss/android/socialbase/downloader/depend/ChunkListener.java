package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Runs on a finished download before it is reported as successful.
 */
public interface ChunkListener {

    boolean accept(DownloadInfo info);

    /**
     * A problem with the finished download is signalled by throwing BaseException.
     */
    void process(DownloadInfo info) throws BaseException;
}

/*
 * Extends the download storage contract with restoreAll, which takes sparse arrays of infos and of
 * chunk lists, both keyed by int, plus a completion callback.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.cache.DownloadCompleteCallback;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

public interface DownloadEngine extends DownloadDao {
    void restoreAll(SparseArray<DownloadInfo> infoMap,
                      SparseArray<List<DownloadChunk>> chunkMap, DownloadCompleteCallback callback);
}

/*
 * Declares the storage contract for downloads, keyed by an int download id: whole DownloadInfo
 * records, their lists of DownloadChunk, and a map of DownloadSegment keyed by long. The mark
 * methods take an id, some also the current byte count, and hand back a DownloadInfo, while the
 * queries filter by url or mime type. DownloadEngine extends it, and SqlDownloadCacheService looks
 * one up through DownloadComponentManager.
 */
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.writer.DownloadSegment;

import java.util.List;
import java.util.Map;

public interface DownloadDao {
    boolean saveInfoAsync(DownloadInfo info);

    void deleteSegments(int downloadId);

    void clearAllAsync();

    boolean isCacheSynced();

    DownloadInfo queryInfo(int downloadId);

    /**
     * The mark methods share one shape: an id goes in and a DownloadInfo comes out, and
     * markFailed, markCompleted, markPaused and markRunning also take the bytes done so far.
     */
    DownloadInfo markFailed(int downloadId, long curBytes);

    List<DownloadChunk> queryChunks(int downloadId);

    void replaceChunks(int downloadId, List<DownloadChunk> chunks);

    void insertChunk(DownloadChunk chunk);

    void ignoreChunks(int downloadId, List<DownloadChunk> chunks);

    void insertChunkAsync(DownloadChunk chunk);

    void deleteChunks(int downloadId);

    List<DownloadInfo> queryAllInfos();

    List<DownloadInfo> queryDownloadingByMimeType(String mimeType);

    List<DownloadInfo> queryFailedByMimeType(String mimeType);

    List<DownloadInfo> queryByUrl(String url);

    List<DownloadInfo> queryCompletedByMimeType(String mimeType);

    void ignoreInfo(DownloadInfo info);

    /**
     * Takes the same long-keyed segment map that getSegments returns, and reports the outcome as a
     * boolean.
     */
    boolean updateSegments(int downloadId, Map<Long, DownloadSegment> segments);

    DownloadInfo markCompleted(int downloadId, long curBytes);

    Map<Long, DownloadSegment> getSegments(int downloadId);

    List<DownloadSegment> getSegmentList(int downloadId);

    DownloadInfo updateChunkCount(int downloadId, int chunkCount);

    DownloadInfo markPaused(int downloadId, long curBytes);

    DownloadInfo markRunning(int downloadId, long curBytes);

    DownloadInfo markStarted(int downloadId);

    DownloadInfo markPrepared(int downloadId);

    DownloadInfo peekInfo(int downloadId);

    /**
     * Records what the server answered for a connected download: total size, eTag and file name.
     */
    DownloadInfo markReady(int id, long totalBytes, String eTag, String name);

    DownloadInfo markInvalid(int downloadId);

    boolean deleteInfo(int downloadId);

    boolean removeTask(int downloadId);

    boolean awaitCacheSynced();

    /**
     * This call finds a chunk by its own index and its host chunk index, whereas
     * updateChunkOffsetByIndex takes only the chunk index.
     */
    void updateChunkOffsetAsync(int id, int chunkIndex, int hostChunkIndex, long curOffset);

    void updateChunkIndexAsync(int id, int chunkIndex, int hostChunkIndex, int newChunkIndex);

    void updateChunkOffsetByIndex(int id, int chunkIndex, long curOffset);
}

package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.writer.DownloadSegment;

import java.util.List;
import java.util.Map;

/**
 * Persistence contract for download records and their chunks and segments, keyed by download id.
 */
public interface DownloadDao {
    boolean insert(DownloadInfo info);

    void delete(int downloadId);

    void clear();

    boolean isEmpty();

    DownloadInfo getById(int downloadId);

    DownloadInfo findChunkInfo(int downloadId, long firstByte);

    List<DownloadChunk> getChunks(int downloadId);

    /**
     * Swaps the whole stored chunk list for the id, rather than merging into it.
     */
    void replaceChunks(int downloadId, List<DownloadChunk> chunks);

    void saveChunk(DownloadChunk chunk);

    void saveChunks(int downloadId, List<DownloadChunk> chunks);

    void updateChunk(DownloadChunk chunk);

    void clearChunks(int downloadId);

    List<DownloadInfo> getAll();

    List<DownloadInfo> queryByName(String name);

    List<DownloadInfo> queryByTag(String tag);

    List<DownloadInfo> queryByUrl(String url);

    List<DownloadInfo> queryByKeyword(String keyword);

    void updateInfo(DownloadInfo info);

    /**
     * Segments are keyed by a long value; the boolean reports whether the replacement was stored.
     */
    boolean replaceSegments(int downloadId, Map<Long, DownloadSegment> segments);

    DownloadInfo getInfoByChunk(int downloadId, long chunkIndex);

    Map<Long, DownloadSegment> getSegmentMap(int downloadId);

    List<DownloadSegment> getSegments(int downloadId);

    DownloadInfo findInfo(int downloadId, int offset);

    DownloadInfo findInfoByOffset(int downloadId, long offset);

    DownloadInfo findByIdAndOffset(int downloadId, long offset);

    DownloadInfo getSnapshot(int downloadId);

    DownloadInfo getCurrent(int downloadId);

    DownloadInfo getInfo(int downloadId);

    /**
     * Looks a record up by id, size, url and name together.
     */
    DownloadInfo findInfoByKey(int id, long size, String url, String name);

    DownloadInfo getRecord(int downloadId);

    boolean isFinished(int downloadId);

    boolean isActive(int downloadId);

    boolean isReady();

    void updateStatus(int id, int status, int progress, long bytes);

    void updateProgress(int id, int current, int total, int size);

    void updateBytes(int id, int total, long bytes);
}

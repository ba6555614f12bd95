/*
 * Declares the task-control contract of the download engine, keyed by int download id. It covers
 * submitting, pausing, resuming, restarting, cancelling and resetting tasks, attaching listeners,
 * and querying DownloadInfo records by id, by url, by url and save path, or by mime type. It also
 * persists infos, chunk lists and per-chunk offsets. The same contract covers the hosting Android
 * service: starting it, its foreground state and notifications, and whether it is connected or
 * runs in an independent process. DownloadFactory returns a RemoteDownloaderProxy as its
 * implementation.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;

import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import sdk.download.common.core.base.constant.ListenerType;

import java.util.List;

public interface DownloadService {
    com.ss.android.socialbase.downloader.depend.DownloadTaskListener getDownloadNotifier(int downloadId);

    com.ss.android.socialbase.downloader.depend.DownloadConfig getDownloadSettings(int downloadId);

    com.ss.android.socialbase.downloader.depend.DownloadChunkInfo getFileUriProvider(int downloadId);

    long getCurrentBytes(int downloadId);

    int getTaskStatus(int downloadId);

    List<DownloadInfo> getDownloadingInfos(String mimeType);

    /**
     * Pairs with findDownloadInfo: both identify a download by url plus save path, one returning
     * its id and the other its record.
     */
    int getDownloadId(String url, String savePath);

    void addDownloadListener(int downloadId,
                        int listenerHashCode,
                        com.ss.android.socialbase.downloader.depend.DownloadMonitor listener,
                        ListenerType listenerType,
                        boolean isMainThread);

    /**
     * Works like addDownloadListener, taking the same arguments.
     */
    void addTaskListener(int downloadId,
                      int listenerHashCode,
                      com.ss.android.socialbase.downloader.depend.DownloadMonitor listener,
                      ListenerType listenerType,
                      boolean isMainThread);

    /**
     * Takes a deleteFile flag, as cancelTask does; Downloader.cancel(id) passes true to
     * cancelTask.
     */
    void resetTask(int downloadId, boolean deleteFile);

    void setCachedFlag(int downloadId, boolean flag);

    void setDownloadSettings(int downloadId, com.ss.android.socialbase.downloader.depend.DownloadConfig settings);

    boolean canResume(int downloadId);

    void unregisterListener(DownloadTask task);

    void startService();

    boolean isTaskPaused(int downloadId);

    boolean isCacheSynced();

    List<DownloadInfo> getAllDownloadInfos();

    boolean isTaskDownloading(int downloadId);

    void startForeground(int downloadId, Notification notification);

    void stopForeground(boolean flag, boolean removeNotification);

    void cancelNotification(int downloadId);

    boolean isTaskFinished(int downloadId);

    void resumeTask(int downloadId);

    void clearTaskCache(int downloadId);

    List<DownloadInfo> getUnCompletedDownloadInfos(String mimeType);

    List<DownloadInfo> getDownloadInfoList(String url);

    boolean isIndependentProcessStarted();

    boolean isServiceForeground();

    void pauseTask(int downloadId);

    void registerDownloadListener(com.ss.android.socialbase.downloader.depend.DownloadProgressListener listener);

    /**
     * Takes a DownloadTask, such as the new one Downloader.with returns.
     */
    void submitTask(DownloadTask task);

    void setTotalBytes(int downloadId, long totalBytes);

    /**
     * Takes the state first and the id second, the reverse of every other id-taking method here.
     */
    void dispatchStateChanged(int state, int downloadId);

    boolean hasDownloadingTask(int downloadId);

    void pauseAll();

    /**
     * Restarts the failed downloads whose mime type is in the list.
     */
    void restartFailedByCategory(List<String> categories);

    /**
     * Restarts the running downloads whose mime type is in the list.
     */
    void restartActiveByCategory(List<String> categories);

    void restartTask(int downloadId);

    DownloadInfo getDownloadInfo(int downloadId);

    List<DownloadChunk> getDownloadChunks(int downloadId);

    boolean updateDownloadInfo(DownloadInfo downloadInfo);

    DownloadInfo findDownloadInfo(String url, String savePath);

    /**
     * Has the same parameters as DownloadDao.updateChunkOffsetByIndex, giving a chunk found by
     * index alone a new current offset.
     */
    void updateSegmentBytes(int downloadId, int chunkIndex, long curOffset);

    List<DownloadInfo> getSuccessDownloadInfos(String mimeType);

    void cancelTask(int downloadId, boolean deleteFile);

    void syncCache();

    void saveChunk(DownloadChunk chunk);

    /**
     * updateSegments and saveSegments both take a whole chunk list for one download, as
     * DownloadDao.replaceChunks does.
     */
    void updateSegments(int downloadId, List<DownloadChunk> chunks);

    boolean isServiceConnected();

    boolean saveDownloadInfo(DownloadInfo downloadInfo);

    /**
     * Has the same parameters as DownloadDao.updateChunkOffsetAsync and finds the chunk by its own
     * index and its host chunk index.
     */
    void updateProgress(int downloadId, int chunkIndex, int hostChunkIndex, long curOffset);

    void removeTask(int downloadId);

    void saveSegments(int downloadId, List<DownloadChunk> chunks);

    /**
     * Has the same parameters as DownloadDao.updateChunkIndexAsync: the chunk found by index and
     * host index receives newChunkIndex.
     */
    void updateStatus(int downloadId, int chunkIndex, int hostChunkIndex, int newChunkIndex);

    /**
     * Takes the listener arguments of addDownloadListener plus addLast.
     */
    void addListenerToTask(int downloadId, int listenerHashCode,
                          com.ss.android.socialbase.downloader.depend.DownloadMonitor listener,
                          ListenerType listenerType,
                          boolean isMainThread,
                          boolean addLast);

    void onDownloadInfoChanged(DownloadInfo info);

    int getStatusCode(int downloadId);

    List<DownloadInfo> getFailedDownloadInfos(String mimeType);
}

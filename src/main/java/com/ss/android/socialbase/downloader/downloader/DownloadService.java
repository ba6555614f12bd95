package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;

import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import sdk.download.common.core.base.constant.ListenerType;

import java.util.List;

/**
 * Cross-process download facade; every call is addressed by download id unless a list of keys is
 * given.
 */
public interface DownloadService {
    com.ss.android.socialbase.downloader.depend.DownloadTaskListener getDownloadProgress(int downloadId);

    com.ss.android.socialbase.downloader.depend.DownloadConfig getDownloadSettings(int downloadId);

    com.ss.android.socialbase.downloader.depend.DownloadChunkInfo getDownloadInfoSnapshot(int downloadId);

    long getCurrentBytes(int downloadId);

    int getTaskStatus(int downloadId);

    List<DownloadInfo> getDownloadingInfos(String key);

    int getUrlStatusCode(String downloadUrl, String md5);

    /**
     * Attaches a listener of the given type to the download.
     */
    void enqueueSegment(int downloadId,
                        int status,
                        com.ss.android.socialbase.downloader.depend.DownloadMonitor handler,
                        ListenerType listener,
                        boolean minSdk);

    /**
     * Works like enqueueSegment, taking the same arguments.
     */
    void retrySegment(int downloadId,
                      int status,
                      com.ss.android.socialbase.downloader.depend.DownloadMonitor handler,
                      ListenerType listener,
                      boolean minSdk);

    void setRetryEnabled(int downloadId, boolean minSdk);

    void setAllowedOverMobile(int downloadId, boolean minSdk);

    void setDownloadSettings(int downloadId, com.ss.android.socialbase.downloader.depend.DownloadConfig settings);

    boolean canResume(int status);

    void unregisterListener(DownloadTask task);

    void startService();

    boolean isTaskPaused(int downloadId);

    boolean isCacheSynced();

    List<DownloadInfo> getAllDownloadInfos();

    boolean isTaskDownloading(int downloadId);

    void startForeground(int downloadId, Notification notification);

    /**
     * The two flags are independent, so the notification can be removed or kept on stopping
     * foreground.
     */
    void stopForeground(boolean status, boolean removeNotification);

    void cancelNotification(int downloadId);

    boolean isTaskFinished(int downloadId);

    void cancelTask(int downloadId);

    void clearTaskCache(int downloadId);

    List<DownloadInfo> getUnCompletedDownloadInfos(String name);

    List<DownloadInfo> getDownloadInfoList(String url);

    boolean isIndependentProcessStarted();

    boolean isServiceForeground();

    void pauseTask(int downloadId);

    void registerDownloadListener(com.ss.android.socialbase.downloader.depend.DownloadProgressListener listener);

    void submitTask(DownloadTask task);

    void setThrottleSpeed(int downloadId, long totalBytes);

    void setTaskFlag(int downloadId, int segmentId);

    boolean hasDownloadingTask(int downloadId);

    void pauseAll();

    /**
     * Entries are string keys rather than int ids.
     */
    void resumeDownloadTasks(List<String> ids);

    /**
     * Entries are string keys rather than int ids.
     */
    void removeDownloadTasks(List<String> notificationIds);

    void restartTask(int notificationId);

    DownloadInfo getDownloadInfo(int downloadId);

    List<DownloadChunk> getDownloadChunks(int segmentId);

    boolean updateDownloadInfo(DownloadInfo downloadInfo);

    DownloadInfo findDownloadInfo(String url, String tag);

    /**
     * The first argument is the segment id and the second the download id, the reverse of most
     * methods here.
     */
    void updateSegmentBytes(int segmentId, int downloadId, long totalBytes);

    List<DownloadInfo> getSuccessDownloadInfos(String tag);

    void setNotificationEnabled(int downloadId, boolean status);

    void syncCache();

    void saveChunk(DownloadChunk info);

    void updateSegments(int segmentId, List<DownloadChunk> status);

    boolean isServiceConnected();

    boolean saveDownloadInfo(DownloadInfo downloadInfo);

    void updateProgress(int downloadId, int status, int progress, long bytes);

    void removeTask(int downloadId);

    void saveSegments(int downloadId, List<DownloadChunk> downloadChunks);

    void updateStatus(int downloadId, int current, int total, int size);

    /**
     * Takes the listener arguments of enqueueSegment plus an extra status flag.
     */
    void updateChunkInfo(int downloadId, int mode,
                          com.ss.android.socialbase.downloader.depend.DownloadMonitor listener,
                          ListenerType listenerType,
                          boolean status,
                          boolean minSdk);

    void onDownloadInfoChanged(DownloadInfo info);

    int getStatusCode(int downloadId);

    List<DownloadInfo> getFailedDownloadInfos(String mimeType);
}

package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;

import com.ss.android.socialbase.downloader.depend.DownloadChunkInfo;
import com.ss.android.socialbase.downloader.depend.DownloadConfig;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.depend.DownloadProgressListener;
import com.ss.android.socialbase.downloader.depend.DownloadTaskListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadDao;
import com.ss.android.socialbase.downloader.downloader.DownloadHandlerRouter;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceHandler;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import app.download.settings.AppSettings;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import sdk.download.core.base.common.monitor.DownloadEventDispatcher;
import sdk.download.common.core.base.constant.ListenerType;
import downloader.ipc.adapter.DownloadFileUtils;
import downloader.ipc.adapter.FlagChecker;

import java.util.List;

/**
 * Forwards each call to the engine (serviceHandler), the cache (taskManager) or the service
 * delegate. Calls on the engine or delegate are null-guarded and fall back to a no-op, false, null
 * or 0. Several taskManager calls are not guarded and throw if the cache instance is null.
 */
public class DownloadProxyImpl implements DownloadService {

    private final AbsDownloadEngine serviceHandler;
    private final DownloadServiceHandler downloadServiceHandler;
    private final DownloadDao taskManager;
    private final boolean serviceAlive;

    public DownloadProxyImpl() {
        this(false);
    }

    @Override
    public boolean canResume(int id) {
        // The result is false whenever the engine is absent.
        return serviceHandler != null && serviceHandler.resumePausedTask(id);
    }

    @Override
    public void onDownloadInfoChanged(DownloadInfo info) {
        taskManager.ignoreInfo(info);
    }

    /**
     * The flag picks which delegate is used. serviceAlive is read once here, so a later change to
     * the setting is not seen by this instance.
     */
    public DownloadProxyImpl(boolean isSecondary) {
        serviceHandler = DownloadComponentManager.getDownloadFileService();
        taskManager = DownloadComponentManager.getDownloadCacheServiceInstance();
        if (!isSecondary)
            downloadServiceHandler = DownloadComponentManager.getDownloadDbDelegate();
        else
            downloadServiceHandler = DownloadComponentManager.getDownloadDbDelegateOne();
        // Missing settings fall back to false.
        serviceAlive = AppSettings.getInstance().getBoolean("service_alive", false);
    }

    @Override
    public void updateProgress(int downloadId, int segmentIndex, int segmentInfo, long segmentTotal) {
        taskManager.updateChunkOffsetAsync(downloadId, segmentIndex, segmentInfo, segmentTotal);
    }

    @Override
    public void updateStatus(int downloadId, int segmentIndex, int segmentInfo, int segmentTotal) {
        taskManager.updateChunkIndexAsync(downloadId, segmentIndex, segmentInfo, segmentTotal);
    }

    @Override
    public void clearTaskCache(int downloadId) {
        if (serviceHandler != null)
            serviceHandler.forceRetry(downloadId);
    }

    @Override
    public void pauseAll() {
        if (serviceHandler != null)
            serviceHandler.pauseAll();
    }

    @Override
    public List<DownloadInfo> getSuccessDownloadInfos(String downloadTag) {
        // This returns null rather than an empty list when the cache is absent. Callers must check
        // for it.
        if (taskManager != null)
            return taskManager.queryCompletedByMimeType(downloadTag);
        return null;
    }

    @Override
    public List<DownloadInfo> getFailedDownloadInfos(String downloadTag) {
        if (taskManager != null)
            return taskManager.queryFailedByMimeType(downloadTag);
        return null;
    }

    @Override
    public List<DownloadInfo> getAllDownloadInfos() {
        if (taskManager != null)
            return taskManager.queryAllInfos();
        return null;
    }

    @Override
    public void syncCache() {
        taskManager.clearAllAsync();
    }

    @Override
    public boolean isServiceConnected() {
        // The setting defaults to false, so this stays false unless "service_alive" is set,
        // whatever state the delegate reports.
        return serviceAlive && downloadServiceHandler != null && downloadServiceHandler.isRunning();
    }

    @Override
    public boolean isCacheSynced() {
        return taskManager.isCacheSynced();
    }

    @Override
    public void resumeDownloadTasks(List<String> downloadUrls) {
        if (serviceHandler != null)
            serviceHandler.restartFailedByName(downloadUrls);
    }

    @Override
    public DownloadInfo findDownloadInfo(String downloadUrl, String downloadPath) {
        // The id comes from the same url+path function as computeTaskId, so a lookup here matches
        // ids made there.
        return getDownloadInfo(DownloadComponentManager.generateDownloadId(downloadUrl, downloadPath));
    }

    @Override
    public boolean isIndependentProcessStarted() {
        return DownloadComponentManager.isMultiProcessStarted();
    }

    @Override
    public List<DownloadInfo> getUnCompletedDownloadInfos(String host) {
        if (taskManager != null)
            return taskManager.queryDownloadingByMimeType(host);
        return null;
    }

    @Override
    public List<DownloadInfo> getDownloadInfoList(String directory) {
        if (serviceHandler != null) {
            return serviceHandler.getDownloadInfosByUrl(directory);
        }
        return null;
    }

    @Override
    public boolean isServiceForeground() {
        return downloadServiceHandler != null && downloadServiceHandler.isForeground();
    }

    @Override
    public List<DownloadInfo> getDownloadingInfos(String name) {
        if (serviceHandler != null) {
            return serviceHandler.findTasksByUrl(name);
        }
        return null;
    }

    @Override
    public int getUrlStatusCode(String downloadInfoUrl, String downloadInfoPath) {
        return DownloadComponentManager.generateDownloadId(downloadInfoUrl, downloadInfoPath);
    }

    @Override
    public boolean updateDownloadInfo(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        // This is true only when the stored status and file show the download already finished on
        // disk. In that case nothing new is started and the task leaves the engine, while its
        // finished file stays. A false result leaves no side effects.
        boolean b = DownloadFileUtils.isFinishedOnDisk(info.getStatus(), info.getSavePath(), info.getFileName());
        if (b) {
            // The global flag checked here decides whether the task's listeners hear of it as
            // canceled. Exactly one of the two calls runs.
            if (FlagChecker.isEnabled(33554432)) {
                setTaskPriority(info.getId(), false);
            } else {
                setNotificationEnabled(info.getId(), false);
            }
        }

        return b;
    }

    @Override
    public void startForeground(int notificationId, Notification notification) {
        if (downloadServiceHandler != null)
            downloadServiceHandler.showNotification(notificationId, notification);
    }

    @Override
    public void stopForeground(boolean downloadingInfo, boolean shouldStartService) {
        // Only shouldStartService reaches the delegate. downloadingInfo has no effect here.
        if (downloadServiceHandler != null)
            downloadServiceHandler.setForeground(shouldStartService);
    }

    @Override
    public void updateSegments(int downloadId, List<DownloadChunk> segmentList) {
        taskManager.ignoreChunks(downloadId, segmentList);
    }

    @Override
    public void updateSegmentBytes(int segmentId, int fromThreadIndex, long segmentBytes) {
        taskManager.updateChunkOffsetByIndex(segmentId, fromThreadIndex, segmentBytes);
    }

    @Override
    public void setTaskFlag(int downloadingInfo, int shouldStartService) {
        if (DownloadComponentManager.getDownloadEventListeners() != null)
            for (DownloadProgressListener listener : DownloadComponentManager.getDownloadEventListeners()) {
                if (listener != null) {
                    // The listener receives the arguments in the reverse order from this method's
                    // parameters: shouldStartService first, then downloadingInfo.
                    listener.onStateChanged(shouldStartService, downloadingInfo);
                }
            }
    }

    @Override
    public void setThrottleSpeed(int id, long maxTryCount) {
        if (serviceHandler != null) {
            serviceHandler.setTotalBytes(id, maxTryCount);
        }
    }

    @Override
    public boolean saveDownloadInfo(DownloadInfo downloadInfo) {
        return taskManager.saveInfoAsync(downloadInfo);
    }

    @Override
    public void saveSegments(int id, List<DownloadChunk> segmentList) {
        taskManager.replaceChunks(id, segmentList);
    }

    @Override
    public void saveChunk(DownloadChunk segment) {
        taskManager.insertChunk(segment);
    }

    @Override
    public void unregisterListener(DownloadTask downloadInfo) {
        if (downloadServiceHandler != null) {
            downloadServiceHandler.detachTask(downloadInfo);
        }
    }

    @Override
    public void setRetryEnabled(int foregroundId, boolean clearNotification) {
        if (serviceHandler != null)
            serviceHandler.removeTaskAsync(foregroundId, clearNotification);
    }

    @Override
    public int getTaskStatus(int downloadId) {
        return DownloadHandlerRouter.getInstance().getStatus(downloadId);
    }

    @Override
    public void setAllowedOverMobile(int downloadId, boolean allow) {
        DownloadHandlerRouter.getInstance().updateDownloadState(downloadId, allow);
    }

    @Override
    public void enqueueSegment(int downloadId, int allowed, DownloadMonitor downloadMonitor, ListenerType taskListener, boolean notifyUI) {
        if (serviceHandler != null) {
            serviceHandler.addDownloadListener(downloadId, allowed, downloadMonitor, taskListener, notifyUI);
        }
    }

    @Override
    public void retrySegment(int downloadId, int allowed, DownloadMonitor downloadMonitor, ListenerType taskListener, boolean notifyUI) {
        if (serviceHandler != null) {
            serviceHandler.addTaskListener(downloadId, allowed, downloadMonitor, taskListener, notifyUI);
        }
    }

    @Override
    public void removeTask(int taskId) {
        taskManager.removeTask(taskId);
    }

    @Override
    public boolean isTaskPaused(int downloadInfo) {
        return getStatusCode(downloadInfo) == -2;
    }

    @Override
    public boolean isTaskFinished(int taskId) {
        return getStatusCode(taskId) == -3;
    }

    @Override
    public void updateChunkInfo(int taskId, int taskTag, DownloadMonitor monitor, ListenerType taskListener, boolean includeSubThreads, boolean waitForCompletion) {
        if (serviceHandler != null)
            serviceHandler.addListenerToTask(taskId, taskTag, monitor, taskListener, includeSubThreads, waitForCompletion);
    }

    public void setNotificationEnabled(int taskId, boolean enabled) {
        if (serviceHandler != null)
            serviceHandler.cancelTask(taskId, enabled);
    }

    @Override
    public DownloadChunkInfo getDownloadInfoSnapshot(int downloadId) {
        if (serviceHandler != null) {
            return serviceHandler.getDownloadMonitor(downloadId);
        }
        return null;
    }

    @Override
    public void registerDownloadListener(DownloadProgressListener listener) {
        DownloadComponentManager.addDownloadEventListener(listener);
    }

    @Override
    public DownloadConfig getDownloadSettings(int taskId) {
        return serviceHandler != null ? serviceHandler.getDownloadSetting(taskId) : null;
    }

    @Override
    public void setDownloadSettings(int taskId, DownloadConfig config) {
        if (serviceHandler != null)
            serviceHandler.setDownloadSetting(taskId, config);
    }

    @Override
    public DownloadTaskListener getDownloadProgress(int downloadInfo) {
        DownloadTaskListener downloadTaskListener = serviceHandler != null ? serviceHandler.getListenerSet(downloadInfo) : null;
        // This falls back to the global notifier both when the engine is missing and when the task
        // has no listener of its own.
        return downloadTaskListener == null ? DownloadComponentManager.getDownloadNotifier() : downloadTaskListener;
    }

    @Override
    public void submitTask(DownloadTask downloadInfo) {

        if (downloadServiceHandler != null) {
            downloadServiceHandler.attachTask(downloadInfo);
        } else if (downloadInfo != null) {
            // With no delegate the task is not silently dropped. Listeners get error 1003, with
            // status 0 when the task carries no DownloadInfo. A null task is ignored without any
            // report.
            BaseException baseException = new BaseException(1003, "downloadServiceHandler is null");
            DownloadEventDispatcher.dispatchError(downloadInfo.getProcessor(), downloadInfo.getDownloadInfo(), baseException, downloadInfo.getDownloadInfo() != null ? downloadInfo.getDownloadInfo().getStatus() : 0);
        }

    }

    @Override
    public void cancelNotification(int taskId) {
        DownloadNotificationManager.getInstance().cancelNotification(taskId);
    }

    public void setTaskPriority(int taskId, boolean set) {
        if (serviceHandler != null)
            serviceHandler.onTaskCanceled(taskId, set);
    }

    @Override
    public void removeDownloadTasks(List<String> hosts) {
        if (serviceHandler != null) {
            serviceHandler.restartActiveByName(hosts);
        }
    }

    @Override
    public void pauseTask(int taskId) {
        if (serviceHandler != null) {
            serviceHandler.pauseTask(taskId);
        }
    }

    @Override
    public boolean hasDownloadingTask(int taskId) {
        return serviceHandler != null && serviceHandler.isTaskActive(taskId);
    }

    @Override
    public void cancelTask(int taskId) {
        if (serviceHandler != null)
            serviceHandler.resumeTask(taskId);
    }

    @Override
    public void restartTask(int taskId) {
        if (serviceHandler != null)
            serviceHandler.resumeFailedTask(taskId);
    }

    @Override
    public long getCurrentBytes(int id) {
        if (taskManager == null) {
            return 0L;
        } else {
            DownloadInfo downloadInfo = taskManager.queryInfo(id);
            if (downloadInfo == null) {
                return 0L;
            } else {
                // A task with one chunk or none keeps its total on the DownloadInfo itself. With
                // more chunks, the total is the sum of the stored chunk sizes.
                int count = downloadInfo.getChunkCount();
                if (count <= 1) {
                    return downloadInfo.getTotalBytes();
                } else {
                    // Multi-chunk task: only sum when every chunk is stored
                    List<DownloadChunk> chunkList = taskManager.queryChunks(id);
                    // A partial chunk list would give a short total. For example, if 3 chunks are
                    // expected but only 2 are stored, this returns 0 rather than the sum of 2.
                    if (chunkList != null && chunkList.size() == count) {
                        return DownloadFileUtils.sumChunkBytes(chunkList);
                    } else {
                        return 0L;
                    }
                }
            }
        }
    }

    @Override
    public int getStatusCode(int taskId) {
        // 0 is returned both when the engine is missing and when the id is unknown, so the two
        // cases cannot be told apart.
        if (serviceHandler == null) {
            return 0;
        } else {
            DownloadInfo info = serviceHandler.getDownloadInfo(taskId);
            return info == null ? 0 : info.getStatus();
        }
    }

    @Override
    public boolean isTaskDownloading(int downloadInfo) {
        return serviceHandler != null && serviceHandler.isTaskDownloading(downloadInfo);
    }

    @Override
    public DownloadInfo getDownloadInfo(int downloadInfo) {
        return serviceHandler != null ? serviceHandler.getDownloadInfo(downloadInfo) : null;
    }

    @Override
    public List<DownloadChunk> getDownloadChunks(int downloadId) {
        return taskManager.queryChunks(downloadId);
    }

    /**
     * This is intentionally empty. No components are released here.
     */
    @Override
    public void startService() {

    }
}

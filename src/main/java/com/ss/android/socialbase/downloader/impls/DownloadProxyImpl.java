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
import downloader.sdk.core.common.base.notification.DownloadLogger;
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
    public boolean isDownloading(int id) {
        // The result is false whenever the engine is absent.
        return serviceHandler != null && serviceHandler.resumePausedTask(id);
    }

    @Override
    public void addDownloadInfo(DownloadInfo info) {
        taskManager.addDownloadInfo(info);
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
    public void saveProgress(int downloadId, int segmentIndex, int segmentInfo, long segmentTotal) {
        taskManager.saveProgress(downloadId, segmentIndex, segmentInfo, segmentTotal);
    }

    @Override
    public void updateStatus(int downloadId, int segmentIndex, int segmentInfo, int segmentTotal) {
        taskManager.updateStatus(downloadId, segmentIndex, segmentInfo, segmentTotal);
    }

    @Override
    public void pauseDownload(int downloadId) {
        if (serviceHandler != null)
            serviceHandler.forceRetry(downloadId);
    }

    @Override
    public void destroy() {
        if (serviceHandler != null)
            serviceHandler.pauseAll();
    }

    @Override
    public List<DownloadInfo> getTasksByTag(String downloadTag) {
        // This returns null rather than an empty list when the cache is absent. Callers must check
        // for it.
        if (taskManager != null)
            return taskManager.getTasksByTag(downloadTag);
        return null;
    }

    @Override
    public List<DownloadInfo> getTasksByMimeType(String downloadTag) {
        if (taskManager != null)
            return taskManager.getTasksByMimeType(downloadTag);
        return null;
    }

    @Override
    public List<DownloadInfo> getAllTasks() {
        if (taskManager != null)
            return taskManager.getAllTasks();
        return null;
    }

    @Override
    public void flushCache() {
        taskManager.flushCache();
    }

    @Override
    public boolean isServiceRunning() {
        // The setting defaults to false, so this stays false unless "service_alive" is set,
        // whatever state the delegate reports.
        return serviceAlive && downloadServiceHandler != null && downloadServiceHandler.isRunning();
    }

    @Override
    public boolean isIdle() {
        return taskManager.isIdle();
    }

    @Override
    public void setMimeTypes(List<String> downloadUrls) {
        if (serviceHandler != null)
            serviceHandler.restartFailedByName(downloadUrls);
    }

    @Override
    public DownloadInfo findDownloadInfo(String downloadUrl, String downloadPath) {
        // The id comes from the same url+path function as computeTaskId, so a lookup here matches
        // ids made there.
        return getDownloadInfo(DownloadComponentManager.getUrlStatusCode(downloadUrl, downloadPath));
    }

    @Override
    public boolean isBackgroundAllowed() {
        return DownloadComponentManager.isMultiProcessStarted();
    }

    @Override
    public List<DownloadInfo> getTasksByHost(String host) {
        if (taskManager != null)
            return taskManager.getTasksByHost(host);
        return null;
    }

    @Override
    public List<DownloadInfo> getTasksByDirectory(String directory) {
        if (serviceHandler != null) {
            return serviceHandler.getDownloadInfosByUrl(directory);
        }
        return null;
    }

    @Override
    public boolean isDownloadServiceReady() {
        return downloadServiceHandler != null && downloadServiceHandler.isForeground();
    }

    @Override
    public List<DownloadInfo> getTasksByName(String name) {
        if (serviceHandler != null) {
            return serviceHandler.findTasksByUrl(name);
        }
        return null;
    }

    @Override
    public int computeTaskId(String downloadInfoUrl, String downloadInfoPath) {
        return DownloadComponentManager.getUrlStatusCode(downloadInfoUrl, downloadInfoPath);
    }

    @Override
    public boolean tryStartDownload(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        // This is true only when the stored status and file show the download already finished on
        // disk. In that case nothing new is started and only a per-task flag is set. A false
        // result leaves no side effects.
        boolean b = DownloadFileUtils.isFinishedOnDisk(info.getStatus(), info.getSavePath(), info.getFileName());
        if (b) {
            // The global flag checked here decides whether priority or the notification flag is
            // set. Exactly one of the two calls runs.
            if (FlagChecker.isFlagEnabled(33554432)) {
                setTaskPriority(info.getId(), true);
            } else {
                setNotificationEnabled(info.getId(), true);
            }
        }

        return b;
    }

    @Override
    public void showNotification(int notificationId, Notification notification) {
        if (downloadServiceHandler != null)
            downloadServiceHandler.showNotification(notificationId, notification);
    }

    @Override
    public void setServiceForeground(boolean downloadingInfo, boolean shouldStartService) {
        // Only shouldStartService reaches the delegate. downloadingInfo has no effect here.
        if (downloadServiceHandler != null)
            downloadServiceHandler.setForeground(shouldStartService);
    }

    @Override
    public void saveSegmentList(int downloadId, List<DownloadChunk> segmentList) {
        taskManager.saveSegmentList(downloadId, segmentList);
    }

    @Override
    public void updateSegmentBytes(int segmentId, int fromThreadIndex, long segmentBytes) {
        taskManager.updateSegmentBytes(segmentId, fromThreadIndex, segmentBytes);
    }

    @Override
    public void dispatchStatusChange(int downloadingInfo, int shouldStartService) {
        if (DownloadComponentManager.getProgressListeners() != null)
            for (DownloadProgressListener listener : DownloadComponentManager.getProgressListeners()) {
                if (listener != null) {
                    // The listener receives the arguments in the reverse order from this method's
                    // parameters: shouldStartService first, then downloadingInfo.
                    listener.onStateChanged(shouldStartService, downloadingInfo);
                }
            }
    }

    @Override
    public void setTotalBytes(int id, long maxTryCount) {
        if (serviceHandler != null) {
            serviceHandler.setTotalBytes(id, maxTryCount);
        }
    }

    @Override
    public boolean canResume(DownloadInfo downloadInfo) {
        return taskManager.canResume(downloadInfo);
    }

    @Override
    public void saveSegments(int id, List<DownloadChunk> segmentList) {
        taskManager.saveSegments(id, segmentList);
    }

    @Override
    public void saveSegment(DownloadChunk segment) {
        taskManager.saveSegment(segment);
    }

    @Override
    public void enqueueTask(DownloadTask downloadInfo) {
        if (downloadServiceHandler != null) {
            downloadServiceHandler.enqueue(downloadInfo);
        }
    }

    @Override
    public void setForeground(int foregroundId, boolean clearNotification) {
        if (serviceHandler != null)
            serviceHandler.removeTaskAsync(foregroundId, clearNotification);
    }

    @Override
    public int getDownloadSetting(int downloadId) {
        return DownloadHandlerRouter.getInstance().getStatus(downloadId);
    }

    @Override
    public void setAllowMobile(int downloadId, boolean allow) {
        DownloadHandlerRouter.getInstance().updateDownloadState(downloadId, allow);
    }

    @Override
    public void addDownloadListener(int downloadId, int allowed, DownloadMonitor downloadMonitor, ListenerType taskListener, boolean notifyUI) {
        if (serviceHandler != null) {
            serviceHandler.addDownloadListener(downloadId, allowed, downloadMonitor, taskListener, notifyUI);
        }
    }

    @Override
    public void removeDownloadListener(int downloadId, int allowed, DownloadMonitor downloadMonitor, ListenerType taskListener, boolean notifyUI) {
        if (serviceHandler != null) {
            serviceHandler.removeDownloadListener(downloadId, allowed, downloadMonitor, taskListener, notifyUI);
        }
    }

    @Override
    public void removeTask(int taskId) {
        taskManager.removeTask(taskId);
    }

    @Override
    public boolean isTaskRunning(int downloadInfo) {
        return taskManager.isTaskRunning(downloadInfo);
    }

    @Override
    public boolean removeSegments(int taskId) {
        return taskManager.removeSegments(taskId);
    }

    @Override
    public void addListenerToTask(int taskId, int taskTag, DownloadMonitor monitor, ListenerType taskListener, boolean includeSubThreads, boolean waitForCompletion) {
        if (serviceHandler != null)
            serviceHandler.addListenerToTask(taskId, taskTag, monitor, taskListener, includeSubThreads, waitForCompletion);
    }

    public void setNotificationEnabled(int taskId, boolean enabled) {
        if (serviceHandler != null)
            serviceHandler.setNotificationEnabled(taskId, enabled);
    }

    @Override
    public DownloadChunkInfo getSegmentInfo(int downloadId) {
        if (serviceHandler != null) {
            return serviceHandler.getDownloadMonitor(downloadId);
        }
        return null;
    }

    @Override
    public void registerGlobalListener(DownloadProgressListener listener) {
        DownloadComponentManager.addDownloadEventListener(listener);
    }

    @Override
    public DownloadConfig getDownloadConfig(int taskId) {
        return serviceHandler != null ? serviceHandler.getDownloadSetting(taskId) : null;
    }

    @Override
    public void setDownloadConfig(int taskId, DownloadConfig config) {
        if (serviceHandler != null)
            serviceHandler.setDownloadSetting(taskId, config);
    }

    @Override
    public DownloadTaskListener getDownloadListener(int downloadInfo) {
        DownloadTaskListener downloadTaskListener = serviceHandler != null ? serviceHandler.getListenerSet(downloadInfo) : null;
        // This falls back to the global notifier both when the engine is missing and when the task
        // has no listener of its own.
        return downloadTaskListener == null ? DownloadComponentManager.getDownloadNotifier() : downloadTaskListener;
    }

    @Override
    public void submitTask(DownloadTask downloadInfo) {

        if (downloadServiceHandler != null) {
            downloadServiceHandler.submit(downloadInfo);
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
        DownloadLogger.cancelNotification(taskId);
    }

    @Override
    public void setTaskPriority(int taskId, boolean set) {
        if (serviceHandler != null)
            serviceHandler.setTaskPriority(taskId, set);
    }

    @Override
    public void setTrustedHosts(List<String> hosts) {
        if (serviceHandler != null) {
            serviceHandler.setTrustedHosts(hosts);
        }
    }

    @Override
    public void deleteCache(int taskId) {
        if (serviceHandler != null) {
            serviceHandler.pauseTask(taskId);
        }
    }

    @Override
    public boolean isTaskComplete(int taskId) {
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
    public long getTotalBytes(int id) {
        if (taskManager == null) {
            return 0L;
        } else {
            DownloadInfo downloadInfo = taskManager.getDownloadInfo(id);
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
                    List<DownloadChunk> chunkList = taskManager.getSegments(id);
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
    public int getTaskStatus(int taskId) {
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
    public boolean isTaskWaiting(int downloadInfo) {
        return serviceHandler != null && serviceHandler.isTaskDownloading(downloadInfo);
    }

    @Override
    public DownloadInfo getDownloadInfo(int downloadInfo) {
        return serviceHandler != null ? serviceHandler.getDownloadInfo(downloadInfo) : null;
    }

    @Override
    public List<DownloadChunk> getSegments(int downloadId) {
        return taskManager.getSegments(downloadId);
    }

    /**
     * This is intentionally empty. No components are released here.
     */
    @Override
    public void shutdown() {

    }
}

/*
 * Adapts the DownloadService calls onto three collaborators looked up once in the constructor: a
 * download engine for task control, status and listeners, a cache DAO for stored info and chunk
 * rows, and a service handler for attaching tasks and foreground notifications. Most methods pick
 * one collaborator and pass their arguments on unchanged. A few combine steps: updateDownloadInfo
 * checks the file on disk before canceling through the engine, and getCurrentBytes reads info and
 * chunks from the cache. isTaskPaused and isTaskFinished build on getStatusCode, and
 * findDownloadInfo derives an id before asking the engine.
 */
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
 * Forwards each call to the engine, the cache (downloadDao) or the service delegate. Calls on the
 * engine or delegate are null-guarded and fall back to a no-op, false, null or 0. Several
 * downloadDao calls are not guarded and throw if the cache instance is null.
 */
public class DownloadProxyImpl implements DownloadService {

    /**
     * Backs task control, status reads and listener registration. Every method that uses it checks
     * it for null first.
     */
    private final AbsDownloadEngine engine;
    /**
     * Chosen in the constructor by the isSecondary flag. It attaches and detaches tasks, shows
     * notifications and sets the foreground state.
     */
    private final DownloadServiceHandler downloadServiceHandler;
    /**
     * Holds stored DownloadInfo and chunk rows. Chunk offsets, segment lists and saved infos are
     * written here rather than to the engine.
     */
    private final DownloadDao downloadDao;
    /**
     * Read only once, at construction, so a later change to the setting does not reach an existing
     * proxy.
     */
    private final boolean serviceAlive;

    /**
     * Uses the default service handler rather than the independent one.
     */
    public DownloadProxyImpl() {
        this(false);
    }

    @Override
    public boolean canResume(int id) {
        // Is false when there is no engine. Otherwise it is whatever the engine's resumePausedTask
        // reports for this id.
        return engine != null && engine.resumePausedTask(id);
    }

    @Override
    public void onDownloadInfoChanged(DownloadInfo info) {
        // Only the cache is given the changed info. The engine is not told.
        downloadDao.ignoreInfo(info);
    }

    /**
     * isSecondary true takes the independent service handler, and false takes the default one. The
     * engine, cache and setting are fetched the same way in both cases.
     */
    public DownloadProxyImpl(boolean isSecondary) {
        engine = DownloadComponentManager.getDownloadFileService();
        downloadDao = DownloadComponentManager.getDownloadCacheServiceInstance();
        if (!isSecondary)
            downloadServiceHandler = DownloadComponentManager.getServiceHandler();
        else
            downloadServiceHandler = DownloadComponentManager.getIndependentServiceHandler();
        // The key service_alive defaults to false, so when the setting is absent
        // isServiceConnected always reports false.
        serviceAlive = AppSettings.getInstance().getBoolean("service_alive", false);
    }

    @Override
    public void updateProgress(int downloadId, int chunkIndex, int hostChunkIndex, long curOffset) {
        // The offset is written to the cache, keyed by download id, chunk index and host chunk
        // index.
        downloadDao.updateChunkOffsetAsync(downloadId, chunkIndex, hostChunkIndex, curOffset);
    }

    @Override
    public void updateStatus(int downloadId, int chunkIndex, int hostChunkIndex, int newChunkIndex) {
        // Moves a chunk from chunkIndex to newChunkIndex in the cache. The engine is not involved.
        downloadDao.updateChunkIndexAsync(downloadId, chunkIndex, hostChunkIndex, newChunkIndex);
    }

    @Override
    public void clearTaskCache(int downloadId) {
        // The cache is not touched here. The only effect is the engine's forceRetry for this id.
        if (engine != null)
            engine.forceRetry(downloadId);
    }

    @Override
    public void pauseAll() {
        if (engine != null)
            engine.pauseAll();
    }

    @Override
    public List<DownloadInfo> getSuccessDownloadInfos(String mimeType) {
        // Returns null, not an empty list, when no cache exists, so callers must check for null.
        if (downloadDao != null)
            return downloadDao.queryCompletedByMimeType(mimeType);
        return null;
    }

    @Override
    public List<DownloadInfo> getFailedDownloadInfos(String mimeType) {
        if (downloadDao != null)
            return downloadDao.queryFailedByMimeType(mimeType);
        return null;
    }

    @Override
    public List<DownloadInfo> getAllDownloadInfos() {
        if (downloadDao != null)
            return downloadDao.queryAllInfos();
        return null;
    }

    @Override
    public void syncCache() {
        // Syncing is done by the cache's clearAllAsync. No engine state is cleared.
        downloadDao.clearAllAsync();
    }

    @Override
    public boolean isServiceConnected() {
        // All three must hold: the setting read at construction, a handler present, and that
        // handler running. With the setting false this is false even while the handler runs.
        return serviceAlive && downloadServiceHandler != null && downloadServiceHandler.isRunning();
    }

    @Override
    public boolean isCacheSynced() {
        return downloadDao.isCacheSynced();
    }

    @Override
    public void restartFailedByCategory(List<String> categories) {
        if (engine != null)
            engine.restartFailedByCategory(categories);
    }

    @Override
    public DownloadInfo findDownloadInfo(String downloadUrl, String downloadPath) {
        // The id comes from the same generator as getDownloadId, so a url and path pair gives the
        // same id as that method. The lookup then goes to the engine.
        return getDownloadInfo(DownloadComponentManager.generateDownloadId(downloadUrl, downloadPath));
    }

    @Override
    public boolean isIndependentProcessStarted() {
        // Answered by the component manager, whichever handler this proxy picked.
        return DownloadComponentManager.isMultiProcessStarted();
    }

    @Override
    public List<DownloadInfo> getUnCompletedDownloadInfos(String mimeType) {
        if (downloadDao != null)
            return downloadDao.queryDownloadingByMimeType(mimeType);
        return null;
    }

    @Override
    public List<DownloadInfo> getDownloadInfoList(String url) {
        if (engine != null) {
            return engine.getDownloadInfosByUrl(url);
        }
        return null;
    }

    @Override
    public boolean isServiceForeground() {
        // Is false when there is no handler.
        return downloadServiceHandler != null && downloadServiceHandler.isForeground();
    }

    @Override
    public List<DownloadInfo> getDownloadingInfos(String category) {
        if (engine != null) {
            return engine.findTasksByCategory(category);
        }
        return null;
    }

    @Override
    public int getDownloadId(String url, String savePath) {
        return DownloadComponentManager.generateDownloadId(url, savePath);
    }

    @Override
    public boolean updateDownloadInfo(DownloadInfo info) {
        // A null info counts as not finished and cancels nothing.
        if (info == null) {
            return false;
        }
        // This is true only when the stored status and file show the download already finished on
        // disk. In that case nothing new is started and the task leaves the engine, while its
        // finished file stays. A false result leaves no side effects.
        boolean finishedOnDisk = DownloadFileUtils.isFinishedOnDisk(info.getStatus(), info.getSavePath(), info.getFileName());
        if (finishedOnDisk) {
            // The global flag checked here decides whether the task's listeners hear of it as
            // canceled. Exactly one of the two calls runs.
            if (FlagChecker.isEnabled(33554432)) {
                onTaskCanceled(info.getId(), false);
            } else {
                cancelTask(info.getId(), false);
            }
        }

        return finishedOnDisk;
    }

    @Override
    public void startForeground(int notificationId, Notification notification) {
        // With no handler the notification is not shown and no error is raised.
        if (downloadServiceHandler != null)
            downloadServiceHandler.showNotification(notificationId, notification);
    }

    @Override
    public void stopForeground(boolean flag, boolean removeNotification) {
        // Only removeNotification reaches the delegate, as its foreground flag. flag has no effect
        // here.
        if (downloadServiceHandler != null)
            downloadServiceHandler.setForeground(removeNotification);
    }

    @Override
    public void updateSegments(int downloadId, List<DownloadChunk> chunks) {
        // The chunk list goes to the cache's ignoreChunks for this id.
        downloadDao.ignoreChunks(downloadId, chunks);
    }

    @Override
    public void updateSegmentBytes(int downloadId, int chunkIndex, long curOffset) {
        // Sets one chunk's offset, addressed by download id and chunk index only, with no host
        // chunk index.
        downloadDao.updateChunkOffsetByIndex(downloadId, chunkIndex, curOffset);
    }

    @Override
    public void dispatchStateChanged(int state, int downloadId) {
        // The listener collection is fetched once for the null check and again for the loop. Null
        // entries inside it are skipped.
        if (DownloadComponentManager.getDownloadEventListeners() != null)
            for (DownloadProgressListener listener : DownloadComponentManager.getDownloadEventListeners()) {
                if (listener != null) {
                    // The listener receives the arguments in the reverse order from this method's
                    // parameters: downloadId first, then state.
                    listener.onStateChanged(downloadId, state);
                }
            }
    }

    @Override
    public void setTotalBytes(int id, long totalBytes) {
        if (engine != null) {
            engine.setTotalBytes(id, totalBytes);
        }
    }

    @Override
    public boolean saveDownloadInfo(DownloadInfo downloadInfo) {
        // The result is whatever the cache's saveInfoAsync returns.
        return downloadDao.saveInfoAsync(downloadInfo);
    }

    @Override
    public void saveSegments(int id, List<DownloadChunk> chunks) {
        // Replaces the stored chunk set for this id, whereas saveChunk inserts a single row.
        downloadDao.replaceChunks(id, chunks);
    }

    @Override
    public void saveChunk(DownloadChunk chunk) {
        downloadDao.insertChunk(chunk);
    }

    @Override
    public void unregisterListener(DownloadTask task) {
        if (downloadServiceHandler != null) {
            downloadServiceHandler.detachTask(task);
        }
    }

    @Override
    public void resetTask(int downloadId, boolean deleteFile) {
        // Maps to the engine's removeTaskAsync, and deleteFile is passed through unchanged.
        if (engine != null)
            engine.removeTaskAsync(downloadId, deleteFile);
    }

    @Override
    public int getTaskStatus(int downloadId) {
        // Read from the handler router singleton, not the engine. It can therefore differ from
        // getStatusCode, which reads the engine's DownloadInfo.
        return DownloadHandlerRouter.getInstance().getStatus(downloadId);
    }

    @Override
    public void setCachedFlag(int downloadId, boolean flag) {
        // The flag is stored through the handler router rather than the engine or the cache.
        DownloadHandlerRouter.getInstance().updateDownloadState(downloadId, flag);
    }

    @Override
    public void addDownloadListener(int downloadId, int listenerHashCode, DownloadMonitor downloadMonitor, ListenerType listenerType, boolean isMainThread) {
        if (engine != null) {
            engine.addDownloadListener(downloadId, listenerHashCode, downloadMonitor, listenerType, isMainThread);
        }
    }

    @Override
    public void addTaskListener(int downloadId, int listenerHashCode, DownloadMonitor downloadMonitor, ListenerType listenerType, boolean isMainThread) {
        if (engine != null) {
            engine.addTaskListener(downloadId, listenerHashCode, downloadMonitor, listenerType, isMainThread);
        }
    }

    @Override
    public void removeTask(int downloadId) {
        downloadDao.removeTask(downloadId);
    }

    @Override
    public boolean isTaskPaused(int downloadId) {
        // A status of -2 counts as paused. With no engine or an unknown id, getStatusCode gives 0,
        // so the result is false.
        return getStatusCode(downloadId) == -2;
    }

    @Override
    public boolean isTaskFinished(int downloadId) {
        // A status of -3 counts as finished. For an unknown id the result is false, as with
        // isTaskPaused.
        return getStatusCode(downloadId) == -3;
    }

    @Override
    public void addListenerToTask(int downloadId, int listenerHashCode, DownloadMonitor monitor, ListenerType listenerType, boolean isMainThread, boolean addLast) {
        // Unlike addDownloadListener and addTaskListener, this also passes addLast to the engine.
        if (engine != null)
            engine.addListenerToTask(downloadId, listenerHashCode, monitor, listenerType, isMainThread, addLast);
    }

    /**
     * Also reached from updateDownloadInfo when the flag check is off.
     */
    public void cancelTask(int downloadId, boolean deleteFile) {
        if (engine != null)
            engine.cancelTask(downloadId, deleteFile);
    }

    @Override
    public DownloadChunkInfo getFileUriProvider(int downloadId) {
        if (engine != null) {
            return engine.getFileUriProvider(downloadId);
        }
        return null;
    }

    @Override
    public void registerDownloadListener(DownloadProgressListener listener) {
        // Listeners go into the component manager's collection, which dispatchStateChanged
        // iterates.
        DownloadComponentManager.addDownloadEventListener(listener);
    }

    @Override
    public DownloadConfig getDownloadSettings(int downloadId) {
        // The per-task config comes from the engine's getNotificationEventListener for this id.
        return engine != null ? engine.getNotificationEventListener(downloadId) : null;
    }

    @Override
    public void setDownloadSettings(int downloadId, DownloadConfig config) {
        if (engine != null)
            engine.setNotificationEventListener(downloadId, config);
    }

    @Override
    public DownloadTaskListener getDownloadNotifier(int downloadId) {
        DownloadTaskListener downloadTaskListener = engine != null ? engine.getNotificationClickHandler(downloadId) : null;
        // The engine's per-task handler takes priority. When there is no engine, or it has no
        // handler for this id, the component manager's notifier is returned.
        return downloadTaskListener == null ? DownloadComponentManager.getDownloadNotifier() : downloadTaskListener;
    }

    @Override
    public void submitTask(DownloadTask task) {

        if (downloadServiceHandler != null) {
            downloadServiceHandler.attachTask(task);
        } else if (task != null) {
            // With no handler the task is not attached. Instead, an error with code 1003 is
            // dispatched, carrying the task's status, or 0 when the task has no info. A null task
            // with no handler does nothing.
            BaseException baseException = new BaseException(1003, "downloadServiceHandler is null");
            DownloadEventDispatcher.dispatchError(task.getProcessor(), task.getDownloadInfo(), baseException, task.getDownloadInfo() != null ? task.getDownloadInfo().getStatus() : 0);
        }

    }

    @Override
    public void cancelNotification(int downloadId) {
        // Goes straight to the notification manager singleton, whatever this proxy's handler is.
        DownloadNotificationManager.getInstance().cancelNotification(downloadId);
    }

    /**
     * Reached from updateDownloadInfo when the flag check is on.
     */
    public void onTaskCanceled(int downloadId, boolean deleteFile) {
        if (engine != null)
            engine.onTaskCanceled(downloadId, deleteFile);
    }

    @Override
    public void restartActiveByCategory(List<String> categories) {
        if (engine != null) {
            engine.restartActiveByCategory(categories);
        }
    }

    @Override
    public void pauseTask(int downloadId) {
        if (engine != null) {
            engine.pauseTask(downloadId);
        }
    }

    @Override
    public boolean hasDownloadingTask(int downloadId) {
        return engine != null && engine.isTaskActive(downloadId);
    }

    @Override
    public void resumeTask(int downloadId) {
        if (engine != null)
            engine.resumeTask(downloadId);
    }

    @Override
    public void restartTask(int downloadId) {
        // Restarting maps to the engine's resumeFailedTask, not to resumeTask.
        if (engine != null)
            engine.resumeFailedTask(downloadId);
    }

    @Override
    public long getCurrentBytes(int id) {
        if (downloadDao == null) {
            return 0L;
        } else {
            // The info is read from the cache, not the engine, so an id unknown to the cache gives
            // 0.
            DownloadInfo downloadInfo = downloadDao.queryInfo(id);
            if (downloadInfo == null) {
                return 0L;
            } else {
                int count = downloadInfo.getChunkCount();
                // With a chunk count of 0 or 1, the result is the stored total bytes, not a sum of
                // chunk offsets.
                if (count <= 1) {
                    return downloadInfo.getTotalBytes();
                } else {
                    // Multi-chunk task: only sum when every chunk is stored
                    List<DownloadChunk> chunkList = downloadDao.queryChunks(id);
                    // For a count of 3 with only 2 stored rows, the result is 0. When all 3 rows
                    // are stored, their bytes are summed.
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
    public int getStatusCode(int downloadId) {
        if (engine == null) {
            return 0;
        } else {
            DownloadInfo info = engine.getDownloadInfo(downloadId);
            // An id the engine does not know gives 0, the same value returned when there is no
            // engine.
            return info == null ? 0 : info.getStatus();
        }
    }

    @Override
    public boolean isTaskDownloading(int downloadId) {
        return engine != null && engine.isTaskDownloading(downloadId);
    }

    @Override
    public DownloadInfo getDownloadInfo(int downloadId) {
        return engine != null ? engine.getDownloadInfo(downloadId) : null;
    }

    @Override
    public List<DownloadChunk> getDownloadChunks(int downloadId) {
        // Chunks come from the cache, the same source that getCurrentBytes sums.
        return downloadDao.queryChunks(downloadId);
    }

    /**
     * A no-op. Nothing is started or bound here.
     */
    @Override
    public void startService() {

    }
}

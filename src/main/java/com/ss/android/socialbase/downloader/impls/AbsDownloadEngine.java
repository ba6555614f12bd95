/*
 * Keeps the in-memory registry of download tasks for an engine whose subclasses run the actual
 * transfers. activeTasks holds every task handed to registerTask, while the completed, failed,
 * paused and waiting maps record where each id landed after a status message. Status changes
 * arrive as messages on a main-looper WeakHandler: onMessage resolves the task, fans the status
 * out to its listeners, then calls onStatusChanged, which moves the task between maps and starts
 * the next entry of waitingQueue. startDownloadTask either queues a task or passes it to
 * tryDownload, which clears the id from every outcome map before registering it, and the cancel
 * and remove paths do file and database cleanup on a CPU thread through downloadDao. Most public
 * methods are synchronized on the engine instance.
 */
package com.ss.android.socialbase.downloader.impls;

import lib.download.sdk.core.base.constants.DelayRetryType;
import lib.download.sdk.core.base.constants.EnqueueType;
import sdk.download.common.core.base.constant.ListenerType;
import lib.download.sdk.core.base.constants.RestartType;
import lib.download.sdk.core.base.constants.StatusUtils;
import sdk.download.core.base.common.log.DownloadLogger;
import sdk.download.core.base.common.monitor.DownloadEventDispatcher;
import app.download.settings.AppSettings;
import downloader.ipc.adapter.DownloadFileUtils;
import downloader.ipc.adapter.ListenerDispatcher;
import downloader.ipc.adapter.FlagChecker;
import downloader.ipc.adapter.LruCache;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.depend.DownloadChunkInfo;
import com.ss.android.socialbase.downloader.depend.DownloadConfig;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.depend.DownloadTaskListener;
import com.ss.android.socialbase.downloader.downloader.DownloadCallback;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadDao;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskController;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.handler.DownloadRunnable;
import com.ss.android.socialbase.downloader.handler.WeakHandler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class AbsDownloadEngine implements WeakHandler.MessageCallback {
    /**
     * Keyed by download id. onStatusChanged fills it for statuses -3 and -6, and tryDownload,
     * removeTaskRecord and clearDownloadData drop the id again.
     */
    private final SparseArray<DownloadTask> completedTasks = new SparseArray<>(); // 已完成的任务
    /**
     * Filled for statuses -1 and -7 only when the id is still in activeTasks; the first entry for
     * an id is kept. isTaskActive counts an id found here as active, and resumeFailedTask looks
     * here before pausedTasks.
     */
    private final SparseArray<DownloadTask> failedTasks = new SparseArray<>(); // 失败的任务
    /**
     * Filled for status 7; resumePausedTask and resumeFailedTask restart tasks found here, and
     * tryDownload removes the id when the task starts again.
     */
    private final SparseArray<DownloadTask> pausedTasks = new SparseArray<>(); // 暂停的任务
    /**
     * Filled for status 8 while the task also stays in activeTasks; forceRetry only acts on ids
     * present here.
     */
    private final SparseArray<DownloadTask> waitingTasks =  new SparseArray<>(); // 正在等待的任务
    /**
     * Holds the task that tryDownload last registered for each id. removeTask takes it out either
     * at once for listener key 0 or when the last listener copy in sameTaskListeners is removed.
     */
    private final SparseArray<DownloadTask> activeTasks = new SparseArray<>(); // 下载中的任务

    /**
     * For each download id, maps a listener key to the task that brought it. onMessage uses
     * msg.arg2 to pick a copy from here, and removeTask shrinks the inner map, dropping the id
     * from activeTasks when it becomes empty.
     */
    private final SparseArray<SparseArray<DownloadTask>> sameTaskListeners = new SparseArray<>(); // 缓存的不同listener的相同下载task
    /**
     * Tasks created by addListenerToTask for ids that have no task model yet, while flag 32768 is
     * enabled; tryDownload merges and removes the entry when the id is started, and both cleanup
     * paths discard it.
     */
    private final LruCache<Integer, DownloadTask> earlyListeners = new LruCache<>(); // 缓存的早期下载task监听器

    // 上次任务开始下载时间
    private final SparseArray<Long> startTimes = new SparseArray<>();

    /**
     * Runs on the main looper and delivers status messages to onMessage; cancelTask,
     * addListenerToTask and the cancel paths post their listener and notification work through it.
     */
    protected final WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * The head is the task most recently started by enqueueTask; startNextQueued polls the head
     * when its id reports a status change and then starts whatever is first.
     */
    private final LinkedBlockingDeque<DownloadTask> waitingQueue = new LinkedBlockingDeque<>();
    /**
     * Persisted DownloadInfo records; lookups such as getDownloadInfo and pauseTask consult it
     * before the in-memory maps.
     */
    private final DownloadDao downloadDao;

    protected AbsDownloadEngine() {
        downloadDao = DownloadComponentManager.getDownloadCacheServiceInstance();
    }

    public abstract void removeRunnable(DownloadRunnable downloadRunnable);

    // 绑定下载相关信息
    public synchronized void setNotificationEventListener(int downloadId, DownloadConfig listener) {
        // Only a task in activeTasks receives the listener; ids that sit only in an outcome map
        // are silently ignored.
        DownloadTask task = activeTasks.get(downloadId);
        if (task != null) {
            task.setNotificationEventListener(listener);
        }
    }

    public synchronized List<DownloadInfo> getDownloadInfosByUrl(String url) {
        // An empty or null url returns null, while an unmatched url returns an empty list. Stored
        // records win: the active tasks are scanned only when the DAO returns null or an empty
        // list.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        List<DownloadInfo> downloadInfos = downloadDao.queryByUrl(url);
        if (downloadInfos != null && !downloadInfos.isEmpty()) {
            return downloadInfos;
        }
        downloadInfos = new ArrayList<>();
        for (int i = 0, size = activeTasks.size(); i < size; i++) {
            DownloadTask task = activeTasks.valueAt(i);
            if (task != null && task.getDownloadInfo() != null && url.equals(task.getDownloadInfo().getUrl())) {
                downloadInfos.add(task.getDownloadInfo());
            }
        }
        return downloadInfos;
    }

    // 根据downloadId，在已有任务或早期缓存的任务上设置监听器
    public synchronized void addTaskListener(
            int downloadId,
            int listenerHashCode,
            DownloadMonitor listener,
            ListenerType listenerType,
            boolean
                    isMainThread
    ) {
        // findTaskModel searches the five state maps first, then the early-listener cache; when
        // neither has the id the listener is dropped, unlike addListenerToTask, which can create
        // an early entry.
        DownloadTask task = findTaskModel(downloadId);
        if (task == null) {
            task = earlyListeners.get(downloadId);
        }
        if (task != null) {
            task.addTaskListener(listenerHashCode, listener, listenerType, isMainThread);
        }
    }

    // downloadId 下载任务的id
    // taskStatus 下载任务的状态
    public synchronized void onStatusChanged(int downloadId, int listenerHashCode, int taskStatus) {
        // Each branch records the outcome before removeTask so the task is still reachable in
        // activeTasks, then most branches call startNextQueued so the waiting queue advances.
        DownloadTask task;
        switch (taskStatus) {
            // -7 is handled exactly like -1. With a nonzero listener key removeTask may leave the
            // task active when other listener copies remain, yet the copy in failedTasks is
            // already recorded.
            case -7:
            case -1:
                // 下载失败
                task = activeTasks.get(downloadId);
                if (task != null) {
                    if (failedTasks.get(downloadId) == null) {
                        failedTasks.put(downloadId, task);
                    }
                    removeTask(downloadId, listenerHashCode);
                }
                // 开始下一个
                startNextQueued(downloadId);
                break;
            // Status 8 keeps the task in activeTasks and only adds it to waitingTasks; the queue
            // still advances.
            case 8:
                task = activeTasks.get(downloadId);
                if (task != null && waitingTasks.get(downloadId) == null) {
                    waitingTasks.put(downloadId, task);
                }
                // 开始下一个
                startNextQueued(downloadId);
                break;
            case -3:
                // 下载成功
                task = activeTasks.get(downloadId);
                // The put runs before removeTask because it reads the task from activeTasks, which
                // removeTask may clear.
                completedTasks.put(downloadId, task);
                removeTask(downloadId, listenerHashCode);
                // 开始下一个
                startNextQueued(downloadId);
                break;
            case -4:
                // 下载被取消
                removeTask(downloadId, listenerHashCode);
                // 开始下一个
                startNextQueued(downloadId);
                break;
            // Recorded as completed like -3, but this status does not advance waitingQueue.
            case -6:
                task = activeTasks.get(downloadId);
                completedTasks.put(downloadId, task);
                removeTask(downloadId, listenerHashCode);
                break;
            // A task in activeTasks is copied to pausedTasks once, so resumePausedTask can find it
            // later.
            case 7:
                task = activeTasks.get(downloadId);
                if (task != null) {
                    if (pausedTasks.get(downloadId) == null) {
                        pausedTasks.put(downloadId, task);
                    }
                    removeTask(downloadId, listenerHashCode);
                }
                // 开始下一个
                startNextQueued(downloadId);
                break;
            default:
                break;
        }
    }

    // 把一个任务添加到后台下载队列里
    public synchronized void startDownloadTask(DownloadTask task) {
        // A null task or a task without info is ignored without any callback.
        if (task == null) {
            return;
        }
        DownloadInfo info = task.getDownloadInfo();
        if (info == null) {
            return;
        }
        // Resets the auto-resumed flag for every explicit start. restartActiveByCategory sets it
        // back to true only after this call returns.
        info.setAutoResumed(false);
        // Any enqueue type other than ENQUEUE_NONE goes through waitingQueue; ENQUEUE_NONE starts
        // at once with isEnqueue true, so cancelAlarm resets delayed-retry state first.
        if (info.getEnqueueType() != EnqueueType.ENQUEUE_NONE) {
            enqueueTask(task);
        } else {
            tryDownload(task, true);
        }
    }

    public synchronized void restartFailedByCategory(List<String> categories) {
        try {
            // onWifi stays true unless flag 1048576 is enabled, so while the flag is off tasks
            // marked isOnlyWifi are restarted on any network.
            boolean onWifi = true;
            if (FlagChecker.isEnabled(1048576)) {
                onWifi = DownloadFileUtils.isWifi(DownloadComponentManager.getAppContext());
            }
            // startDownloadTask goes through tryDownload, which removes entries from failedTasks,
            // so the loop walks a copy of the map.
            SparseArray<DownloadTask> failed = failedTasks.clone();
            for (int i = 0; i < failed.size(); i++) {
                int downloadId = failed.keyAt(i);
                // Reads the live map, not the copy, so an id whose entry was removed after the
                // copy was taken is skipped.
                DownloadTask task = failedTasks.get(downloadId);
                if (task != null) {
                    DownloadInfo info = task.getDownloadInfo();
                    // Category must match an entry exactly; a task without a category is never
                    // restarted here.
                    if (info != null && info.getCategory() != null && categories.contains(info.getCategory()) &&
                            (!info.isOnlyWifi() || onWifi)) {
                        // Both restart flags are set on the info before startDownloadTask, so
                        // tryDownload and the subclass receive an info already marked as
                        // restarted.
                        info.setAutoRestart(true);
                        info.setFromRestart(true);
                        startDownloadTask(task);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop, so failed tasks after the throwing one are not
            // restarted.
            e.printStackTrace();
        }
    }

    public synchronized boolean cancelTask(final int downloadId, boolean deleteFile) {
        DownloadTask taskModel = activeTasks.get(downloadId);
        // Only activeTasks is searched unless flag 65536 is enabled, in which case findTaskModel
        // lets a failed, completed, paused or waiting task be cancelled too.
        if (taskModel == null && FlagChecker.isEnabled(65536)) {
            taskModel = findTaskModel(downloadId);
        }
        if (taskModel != null) {
            // 是否修复了cancel方法重复调用的问题
            boolean fixOnCancelCallTwice =
                    AppSettings.getInstance(downloadId).optBoolean("fix_on_cancel_call_twice", true);
            if (!fixOnCancelCallTwice) {
                new DownloadTaskController(taskModel, handler).onCanceled();
            }
            final DownloadInfo info = taskModel.getDownloadInfo();
            // The listener maps are captured now and iterated later on the main thread while
            // holding each map's own monitor.
            final SparseArray<DownloadMonitor> mainThreadListeners = taskModel.getListenersByType(ListenerType.MAIN);
            final SparseArray<DownloadMonitor> notificationListeners =
                    taskModel.getListenersByType(ListenerType.NOTIFICATION);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mainThreadListeners != null) {
                        synchronized (mainThreadListeners) {
                            for (int i = 0; i < mainThreadListeners.size(); i++) {
                                int key = mainThreadListeners.keyAt(i);
                                DownloadMonitor taskStatusListener = mainThreadListeners.get(key);
                                if (taskStatusListener != null) {
                                    taskStatusListener.onCanceled(info);
                                }
                            }
                        }
                    }
                    // Notification listeners hear the cancel only when the info exists and
                    // canShowNotification allows it; MAIN listeners are called regardless.
                    if (info != null && info.canShowNotification()) {
                        if (notificationListeners != null) {
                            synchronized (notificationListeners) {
                                for (int i = 0; i < notificationListeners.size(); i++) {
                                    int key = notificationListeners.keyAt(i);
                                    DownloadMonitor taskStatusListener = notificationListeners.get(key);
                                    if (taskStatusListener != null) {
                                        taskStatusListener.onCanceled(info);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
        // The stored info object gets status -4: with flag 65536 any status is overwritten,
        // otherwise only one that StatusUtils reports as downloading.
        final DownloadInfo info = downloadDao.queryInfo(downloadId);

        if (FlagChecker.isEnabled(65536)) {
            if (info != null) {
                info.setStatus(-4);
            }
        } else if (info != null && StatusUtils.isDownloading(info.getStatus())) {
            info.setStatus(-4);
        }

        // Always returns true, even when neither a task nor a stored record exists; file and
        // database cleanup happens asynchronously in onTaskCanceled.
        onTaskCanceled(downloadId, deleteFile);
        return true;
    }

    /**
     * Subclass answer consulted by tryDownload, enqueueTask, forceRetry paths and
     * addListenerToTask to reject duplicate starts and to decide result replays.
     */
    public abstract boolean isTaskDownloading(int downloadId);

    public void updateTotalBytes(int downloadId, long totalBytes) {
        // Not synchronized: the stored info object is updated first, then the subclass receives
        // the same total through setTotalBytes.
        DownloadInfo info = downloadDao.queryInfo(downloadId);
        if (info != null) {
            info.setTotalBytes(totalBytes);
        }
        setTotalBytes(downloadId, totalBytes);
    }

    public void pauseAll() {
        // A null snapshot from the subclass means nothing is paused; each id then goes through
        // pauseTask, which takes the engine lock per call.
        List<Integer> runningTaskIds = getRunningTaskIds();
        if (runningTaskIds == null) {
            return;
        }

        for (Integer downloadId : runningTaskIds) {
            pauseTask(downloadId);
        }
    }

    /**
     * Matches the category, not the download url. It only searches ids that the subclass reports
     * as running.
     */
    public List<DownloadInfo> findTasksByCategory(String category) {
        if (TextUtils.isEmpty(category)) {
            return null;
        }
        List<Integer> downloadingTaskIds = getRunningTaskIds();
        List<DownloadInfo> downloadInfoList = new ArrayList<>();
        for (int downloadId : downloadingTaskIds) {
            // getDownloadInfo prefers the stored record and falls back to the active task, so the
            // category compared is the stored one when both exist.
            DownloadInfo downloadInfo = getDownloadInfo(downloadId);
            if (downloadInfo != null && category.equals(downloadInfo.getCategory())) {
                downloadInfoList.add(downloadInfo);
            }
        }
        return downloadInfoList;
    }

    /**
     * 为已存在或者即将存在的下载任务添加监听器
     * @param downloadId  与listener相关的下载任务id，一般为DownloadInfo中的id
     * @param listenerHashCode 监听器的hasCode
     * @param listener 监听器的实体
     * @param listenerType 监听器的类型，如Main或者Sub
     * @param isMainThread 传给任务的监听器标记
     */
    public synchronized void addDownloadListener(
            int downloadId,
            int listenerHashCode,
            DownloadMonitor listener,
            ListenerType listenerType,
            boolean isMainThread
    ) {
        // addLast is always true here, so a listener attached to a finished task that is not
        // downloading receives its success or failure replay.
        addListenerToTask(downloadId, listenerHashCode, listener, listenerType, isMainThread, true);
    }

    /**
     * pauseAll treats a null result as no running tasks.
     */
    protected abstract List<Integer> getRunningTaskIds();

    public abstract void setTotalBytes(int downloadId, long totalBytes);

    /**
     * tryDownload calls this only after putting the task in activeTasks and startTimes, so the
     * subclass can already find it there.
     */
    protected abstract void registerTask(int downloadId, DownloadTask task);

    // 尝试去缓存相同的downloadTask
    private void tryCacheSameTask(DownloadTask downloadTask) {
        // The listener key is the task hash code, falling back to the listener hash code only when
        // shouldUseTaskHashCode allows it. For example, getHashCode 0 with shouldUseTaskHashCode
        // false leaves key 0 and nothing is cached, so messages reach that task only through
        // activeTasks with arg2 0.
        int listenerHashCode = downloadTask.getHashCode();
        if (listenerHashCode == 0) {
            if (downloadTask.shouldUseTaskHashCode()) {
                listenerHashCode = downloadTask.getListenerHashCode();
            }
        }
        if (listenerHashCode == 0) {
            return;
        }
        SparseArray<DownloadTask> taskArray = sameTaskListeners.get(downloadTask.getTaskId());
        if (taskArray == null) {
            taskArray = new SparseArray<>();
            sameTaskListeners.put(downloadTask.getTaskId(), taskArray);
        }
        DownloadLogger.d("AbsDownloadEngine", "tryCacheSameTaskWithListenerHashCode id:" + downloadTask.getTaskId() + " listener hasCode:" + listenerHashCode);
        // A later task with the same key replaces the earlier one for this id.
        taskArray.put(listenerHashCode, downloadTask);
    }

    // 尝试去开始下载任务
    private void tryDownload(DownloadTask task, boolean isEnqueue) {
        // Validates the info, clears the id from every outcome map, then either folds the task
        // into a still-downloading predecessor or registers it as the new active task through
        // registerTask.
        if (task == null) {
            return;
        }
        DownloadInfo info = task.getDownloadInfo();
        if (info == null) {
            return;
        }
        // An invalid info is reported as error 1003 with its url, name and save path, and nothing
        // is registered.
        if (info.isInvalid()) {
            DownloadEventDispatcher.dispatchError(task.getProcessor(), info, new BaseException(
                            1003,
                            "downloadInfo is Invalid, url is " + info.getUrl()
                                    + " name is " + info.getName()
                                    + " savePath is " + info.getSavePath()
                    )
                    , info.getStatus());
            return;
        }
        AppSettings settings = AppSettings.getInstance(info.getId());
        // Connectivity is checked only when no_net_opt is 1; with the default 0 a task may be
        // registered while offline.
        int noNetOpt = settings.optInt("no_net_opt", 0);
        if (noNetOpt == 1) {
            Context context = DownloadComponentManager.getAppContext();
            boolean isNetworkAvailable = DownloadFileUtils.isNetworkAvailable(context);

            // 无网络时回调不能下载
            if (!isNetworkAvailable && !info.canDownloadWithoutNetwork()) {
                // The offline failure goes through a controller as error 1049 instead of the event
                // dispatcher used above.
                DownloadTaskController downloadTaskController = new DownloadTaskController(task, handler);
                downloadTaskController.onError(new BaseException(1049, "network_not_available"));
                return;
            }
        }
        int downloadId = info.getId();
        // isEnqueue is false only for resumePausedTask, so that path keeps a status of 7 and any
        // delayed-retry state instead of resetting them in cancelAlarm.
        if (isEnqueue) {
            cancelAlarm(info);
        }
        // 如果任务失败队列中有任务存在则清除
        if (failedTasks.get(downloadId) != null) {
            failedTasks.remove(downloadId);
        }
        // 如果任务完成队列中有任务存在则清除
        if (completedTasks.get(downloadId) != null) {
            completedTasks.remove(downloadId);
        }
        // 如果任务暂停队列中有任务存在则清除
        if (pausedTasks.get(downloadId) != null) {
            pausedTasks.remove(downloadId);
        }
        // 如果任务等待队列中有任务存在则清除
        if (waitingTasks.get(downloadId) != null) {
            waitingTasks.remove(downloadId);
        }

        // 如果已经在下载中，而且addListenerToSameTask为false，直接RETURN
        boolean isDownloading = isTaskDownloading(downloadId);
        if (isDownloading
                && !info.isAddListenerToSameTask()
        ) {
            DownloadLogger.d("AbsDownloadEngine", "another task with same id is downloading when tryDownload");
            task.handleSameTask(); // 缓存相同的任务监听器
            DownloadEventDispatcher.dispatchError(task.getProcessor(), info,
                    new BaseException(1003, "downloadInfo is isDownloading and addListenerToSameTask is false"), info.getStatus());
            return;
        }

        DownloadLogger.d("AbsDownloadEngine", "no downloading task :" + downloadId);

        if (info.isAddListenerToSameTask()) {
            // With merging allowed the info is marked ASYNC_HANDLE_RESTART before the decision
            // below, whether or not an old task exists.
            info.setAsyncHandleState(RestartType.ASYNC_HANDLE_RESTART);
        }
        boolean isEarlyListenerOn = FlagChecker.isEnabled(32768);
        // Listeners collected by addListenerToTask before the task existed are merged into this
        // task, and the early entry is consumed so it cannot merge twice.
        if (isEarlyListenerOn) {
            DownloadTask cacheTask = earlyListeners.remove(downloadId);
            if (cacheTask != null) {
                task.mergeFrom(cacheTask);
            }
        }

        long currentTime = SystemClock.uptimeMillis();

        // 如果当前任务和已有的任务相同，则进行合并加到这个下载任务中
        DownloadTask oldTaskModel = activeTasks.get(downloadId);

        DownloadInfo oldTaskDownloadInfo = null;
        boolean canAddListener = false;
        int oldTaskStatus = 0;
        // When the old active task still reports a downloading status, the new task's listeners
        // are folded into it via handleSameTask and nothing is registered; otherwise, for example
        // with an old status of -3, the new task replaces it in activeTasks, gets a start time and
        // goes to registerTask.
        if (oldTaskModel != null) {
            oldTaskDownloadInfo = oldTaskModel.getDownloadInfo();
            if (oldTaskDownloadInfo != null) {
                oldTaskStatus = oldTaskDownloadInfo.getStatus();
                canAddListener = StatusUtils.isDownloading(oldTaskStatus);
            }
        }
        DownloadLogger.d("AbsDownloadEngine", "can add listener " + canAddListener + " , oldTaskStatus is :" + oldTaskStatus);

        // 如果当前的旧任务允许添加新的任务监听器，则直接添加。否则，缓存并注册新任务
        if (canAddListener) {
            task.handleSameTask(); // 缓存相同的任务监听器
        } else {
            tryCacheSameTask(task);
            activeTasks.put(downloadId, task); // 缓存正在下载的任务
            startTimes.put(downloadId, currentTime);
            registerTask(downloadId, task);
        }
    }


    // 判断是否允许任务继续执行
    private boolean isAllowResume(DownloadInfo downloadInfo) {
        // Resumes only when auto-resume is enabled and canAutoResume agrees; a null info is never
        // resumed.
        if (downloadInfo == null) {
            return false;
        }
        if (downloadInfo.isAutoResumeEnabled()) {
            return downloadInfo.canAutoResume();
        }
        return false;
    }

    /**
     * Run from removeTaskAsync on the CPU thread. Files are deleted according to deleteFile and
     * the info is reset and saved back after its chunks are deleted, so the record stays with
     * reset data.
     */
    private synchronized void removeTaskRecord(int downloadId, boolean deleteFile) {
        try {
            DownloadInfo info = downloadDao.queryInfo(downloadId);
            if (info != null) {
                DownloadFileUtils.deleteDownloadFiles(info, deleteFile);
                info.resetData();
            }
            // Database errors are only printed, so the in-memory cleanup below still runs.
            try {
                downloadDao.deleteChunks(downloadId);
                downloadDao.saveInfoAsync(info);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            // Only the failed and completed entries are cleared here; activeTasks, paused and
            // waiting entries are left as they are.
            if (failedTasks.get(downloadId) != null) {
                failedTasks.remove(downloadId);
            }
            if (completedTasks.get(downloadId) != null) {
                completedTasks.remove(downloadId);
            }
            earlyListeners.remove(downloadId);
            // Per-id settings are dropped, so a later AppSettings.getInstance for this id builds a
            // fresh instance.
            AppSettings.removeInstance(downloadId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onTaskCanceled on the CPU thread. Unlike removeTaskRecord it deletes the stored
     * info entirely instead of saving a reset copy.
     */
    private synchronized void clearDownloadData(final int downloadId, final boolean deleteFile) {
        DownloadLogger.d("AbsDownloadEngine", "clearDownloadDataInSubThread::id=" + downloadId + " deleteTargetFile=" + deleteFile);
        try {
            DownloadInfo info = downloadDao.queryInfo(downloadId);
            // deleteFile chooses between deleting every file for the task and deleting only the
            // temp file.
            if (info != null) {
                // deleteFile chooses between deleting every file for the task and deleting
                // only the temp file.
                if (deleteFile) {
                    DownloadFileUtils.deleteAllDownloadFiles(info);
                } else {
                    DownloadFileUtils.deleteTempFile(info.getTempPath(), info.getTempName());
                }

                info.resetData();
            }
            try {
                downloadDao.deleteInfo(downloadId);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
            // Feeding -4 with listener key 0 removes the id from activeTasks and sameTaskListeners
            // and advances waitingQueue after the cancel.
            onStatusChanged(downloadId, 0, -4);
            if (failedTasks.get(downloadId) != null) {
                failedTasks.remove(downloadId);
            }
            if (completedTasks.get(downloadId) != null) {
                completedTasks.remove(downloadId);
            }
            earlyListeners.remove(downloadId);
            AppSettings.removeInstance(downloadId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 返回当前的正在下载的任务的存储对象，包含监听器和注册器等
    private synchronized DownloadTask findTaskModel(int downloadId) {
        // Search order is active, failed, completed, paused, waiting, and the first hit wins, so
        // an id present in several maps resolves to its active task.
        DownloadTask task = activeTasks.get(downloadId);
        if (task == null) {
            task = failedTasks.get(downloadId);
            if (task == null) {
                task = completedTasks.get(downloadId);
                if (task == null) {
                    task = pausedTasks.get(downloadId);
                    if (task == null) {
                        task = waitingTasks.get(downloadId);
                    }
                }
            }
        }
        return task;
    }

    // 移除一个下载的任务
    private void removeTask(int downloadId, int listenerHashCode) {
        DownloadLogger.d("AbsDownloadEngine", "removeTask id: " + downloadId + " listener hasCode: " + listenerHashCode);
        // Key 0 removes the whole id. A nonzero key removes only that listener's copy and the id
        // leaves activeTasks once the last copy goes: with copies keyed 11 and 22, removing 11
        // keeps the task active and removing 22 then drops it. With no copies recorded the id
        // leaves activeTasks directly.
        if (listenerHashCode == 0) {
            activeTasks.remove(downloadId);
            sameTaskListeners.remove(downloadId);
        } else {
            SparseArray<DownloadTask> taskArray = sameTaskListeners.get(downloadId);
            if (taskArray != null) {
                taskArray.remove(listenerHashCode);
                DownloadLogger.d("AbsDownloadEngine", "after downloadTaskWithListenerMap removeTask taskArray.size: " + taskArray.size());
                if (taskArray.size() == 0) {
                    activeTasks.remove(downloadId);
                    sameTaskListeners.remove(downloadId);
                }
            } else {
                activeTasks.remove(downloadId);
            }
        }
    }

    public synchronized void addListenerToTask(
            int downloadId,
            int listenerHashCode,
            DownloadMonitor downloadListener,
            ListenerType listenerType,
            boolean
                    isMainThread,
            boolean addLast
    ) {
        // The listener goes onto the existing task model; only when none exists does the
        // early-listener cache come into play.
        DownloadTask downloadTask = findTaskModel(downloadId);
        if (downloadTask != null) {
            downloadTask.addTaskListener(listenerHashCode, downloadListener, listenerType, isMainThread);
            final DownloadInfo info = downloadTask.getDownloadInfo();
            // A replay needs addLast, an info, a task the subclass reports as not downloading, and
            // a MAIN listener or a NOTIFICATION listener with canShowNotification. For example, a
            // NOTIFICATION listener on a finished task whose canShowNotification is false gets no
            // replay.
            boolean shouldReplayResult =
                    addLast &&
                    info != null &&
                    !isTaskDownloading(downloadId) &&
                    (listenerType == ListenerType.MAIN || listenerType == ListenerType.NOTIFICATION) &&
                    (listenerType == ListenerType.NOTIFICATION ? info.canShowNotification() : true);
            // 如果任务不在下载中则立即分发当前状态
            if (shouldReplayResult) {
                final DownloadMonitor monitor = downloadListener;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (monitor != null) {
                            // Only success (-3) and failure (-1) are replayed, and the status is
                            // read when the post runs rather than when the listener was added.
                            if (info.getStatus() == -3) {
                                monitor.onSuccessed(info);
                            } else if (info.getStatus() == -1) {
                                monitor.onFailed(info, new BaseException(1000, "try add listener for failed task"));
                            }
                        }
                    }
                });
            }
        } else {
            // With flag 32768 on and a stored record whose status is not -3, the listener is held
            // on an early DownloadTask built from that record until tryDownload merges it; without
            // the flag or the record, the listener is dropped.
            boolean isEarlyListenerOn = FlagChecker.isEnabled(32768);
            if (isEarlyListenerOn) {
                DownloadInfo downloadInfo = downloadDao.queryInfo(downloadId);
                if (downloadInfo != null) {
                    int status = downloadInfo.getStatus();
                    if (status != -3) {
                        DownloadTask cacheTask = earlyListeners.get(downloadId);
                        if (cacheTask == null) {
                            cacheTask = new DownloadTask(downloadInfo);
                            earlyListeners.put(downloadId, cacheTask);
                        }
                        cacheTask.addTaskListener(listenerHashCode, downloadListener, listenerType, isMainThread);
                    }
                }
            }
        }
    }

    public synchronized boolean resumePausedTask(int downloadId) {
        // A paused task returns true even when canStartRetryDelayTask refuses the restart. Without
        // a paused task the stored info may still be restarted, but the method then returns false.
        DownloadTask task = pausedTasks.get(downloadId);
        if (task != null) {
            DownloadInfo downloadInfo = task.getDownloadInfo();
            if (downloadInfo != null) {
                boolean allowResumed = downloadInfo.canStartRetryDelayTask();
                if (allowResumed) {
                    tryDownload(task, false);
                }
                return true;
            }
        }
        DownloadInfo downloadInfo = downloadDao.queryInfo(downloadId);
        if (downloadInfo != null && downloadInfo.canStartRetryDelayTask()) {
            tryDownload(new DownloadTask(downloadInfo), false);
        }
        return false;
    }

    private void enqueueTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        DownloadInfo info = task.getDownloadInfo();
        if (info == null) {
            return;
        }
        try {
            // With an empty queue the task starts first and is then kept as head, so
            // startNextQueued recognises it when its id reports back.
            if (waitingQueue.isEmpty()) {
                tryDownload(task, true);
                waitingQueue.put(task);
            } else {
                // ENQUEUE_TAIL waits behind the head. A duplicate of the running head is ignored;
                // otherwise the first queued entry with the same id is removed so the task appears
                // once, then it is appended and reported as queued.
                if (info.getEnqueueType() == EnqueueType.ENQUEUE_TAIL) {
                    DownloadTask firstInqueue = waitingQueue.getFirst();
                    // 如果是当前正在下载的重复任务，那么直接忽略
                    if (firstInqueue.getTaskId() == task.getTaskId()) {
                        boolean isRunningTask = isTaskDownloading(task.getTaskId());
                        if (isRunningTask) {
                            return;
                        }
                    }

                    Iterator<DownloadTask> iterator = waitingQueue.iterator();
                    while (iterator.hasNext()) {
                        DownloadTask element = iterator.next();
                        if (element != null && element.getTaskId() == task.getTaskId()) {
                            iterator.remove();
                            break;
                        }
                    }
                    waitingQueue.put(task);
                    DownloadTaskController controller = new DownloadTaskController(task, handler);
                    controller.onQueued();
                } else {

                    // Any other enqueue type preempts the head: with head 5 and new task 7, 5 is
                    // paused, 7 starts and is put in front, and 5 stays queued behind it. A task
                    // with the head's id is started but not added again.
                    DownloadTask firstInqueue = waitingQueue.getFirst();
                    // 如果是当前正在下载的重复任务，那么直接忽略
                    if (firstInqueue.getTaskId() == task.getTaskId()) {
                        boolean isRunningTask = isTaskDownloading(task.getTaskId());
                        if (isRunningTask) {
                            return;
                        }
                    }
                    pauseTask(firstInqueue.getTaskId());
                    tryDownload(task, true);
                    if (firstInqueue.getTaskId() != task.getTaskId()) { // 非相同后再进行添加，否则直接丢弃
                        waitingQueue.putFirst(task);
                    }
                }
            }
        } catch (InterruptedException ie) {
        }
    }

    /**
     * The head is dropped only when it is the id that changed status, then the new head is
     * started. With queue [3, 4] and id 3 finishing, 3 is polled and 4 starts while staying head;
     * if id 9 finishes instead, nothing is polled and tryDownload runs again for 3.
     */
    private void startNextQueued(int downloadId) {
        if (waitingQueue.isEmpty()) {
            return;
        }
        DownloadTask firstTask = waitingQueue.getFirst();
        if (firstTask != null && firstTask.getTaskId() == downloadId) {
            waitingQueue.poll();
        }

        if (waitingQueue.isEmpty()) {
            return;
        }
        DownloadTask downloadTask = waitingQueue.getFirst();
        if (downloadTask != null) {
            tryDownload(downloadTask, true);
        }
    }

    public synchronized boolean pauseTask(int downloadId) {
        DownloadLogger.d("AbsDownloadEngine", "pause id=" + downloadId);
        DownloadInfo downloadInfo = downloadDao.queryInfo(downloadId);
        // A stored status of 11 refuses the pause and returns false before the subclass is asked
        // to stop anything.
        if (downloadInfo != null && downloadInfo.getStatus() == 11) {
            return false;
        }
        synchronized (activeTasks) {
            // stopActiveTask runs while holding both the engine lock and the activeTasks monitor.
            stopActiveTask(downloadId);
        }
        // Without a stored record, the pause is reported through a controller only for an active
        // task; otherwise false.
        if (downloadInfo == null) {
            DownloadTask downloadTask = activeTasks.get(downloadId);
            if (downloadTask != null) {
                DownloadTaskController controller = new DownloadTaskController(downloadTask, handler);
                controller.onPaused();
                return true;
            }
            return false;
        }
        // cancelAlarm runs before the checks below and can change a status of 7 to 5.
        cancelAlarm(downloadInfo);
        // Status 1 is paused through the active task's controller; any other downloading status is
        // set to -2 on the stored info with no controller callback.
        if (downloadInfo.getStatus() == 1) {
            DownloadTask downloadTask = activeTasks.get(downloadId);
            if (downloadTask != null) {
                DownloadTaskController controller = new DownloadTaskController(downloadTask, handler);
                controller.onPaused();
                return true;
            }
        } else {
            if (StatusUtils.isDownloading(downloadInfo.getStatus())) {
                downloadInfo.setStatus(-2);
                return true;
            }
        }
        return false;
    }

    public synchronized boolean resumeTask(int downloadId) {
        // An active id is restarted in place with the auto-resumed flag cleared; otherwise
        // resumeFailedTask decides. The result is true either way, whatever resumeFailedTask
        // returns.
        DownloadTask downloadTask = activeTasks.get(downloadId);
        if (downloadTask != null) {
            DownloadInfo info = downloadTask.getDownloadInfo();
            if (info != null) {
                info.setAutoResumed(false);
            }
            startDownloadTask(downloadTask);
        } else {
            resumeFailedTask(downloadId);
        }
        return true;
    }

    /**
     * Failed tasks take priority over paused ones with the same id, and both over the stored info.
     */
    public synchronized boolean resumeFailedTask(int downloadId) {
        DownloadTask downloadTask = failedTasks.get(downloadId);
        if (downloadTask == null) {
            downloadTask = pausedTasks.get(downloadId);
        }
        if (downloadTask == null) {
            // After a restart only the stored info is left of a paused, failed or interrupted task.
            DownloadInfo stored = downloadDao.queryInfo(downloadId);
            // Stored info is revived only when it is state-locked or can auto-resume; any other
            // record leaves the method returning false.
            if (stored != null && (stored.isStateLocked() || stored.canAutoResume())) {
                downloadTask = new DownloadTask(stored);
            }
        }
        if (downloadTask != null) {
            DownloadInfo info = downloadTask.getDownloadInfo();
            if (info != null) {
                info.setAutoResumed(false);
            }
            startDownloadTask(downloadTask);
            return true;
        }
        return false;
    }

    public synchronized DownloadInfo getDownloadInfo(int downloadId) {
        // The stored record wins; the active task's info is used only when no record exists.
        DownloadInfo downloadInfo = downloadDao.queryInfo(downloadId);
        if (downloadInfo == null) {
            DownloadTask downloadTask = activeTasks.get(downloadId);
            if (downloadTask != null) {
                downloadInfo = downloadTask.getDownloadInfo();
            }
        }
        return downloadInfo;
    }

    public synchronized DownloadConfig getNotificationEventListener(int downloadId) {
        // Lookup order is active, completed, failed, paused, waiting, which differs from
        // findTaskModel, where failed comes before completed.
        DownloadTask downloadTask = activeTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getNotificationEventListener();
        }
        downloadTask = completedTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getNotificationEventListener();
        }
        downloadTask = failedTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getNotificationEventListener();
        }
        downloadTask = pausedTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getNotificationEventListener();
        }
        downloadTask = waitingTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getNotificationEventListener();
        }
        return null;
    }

    public synchronized DownloadChunkInfo getFileUriProvider(int downloadId) {
        // Same lookup order as getNotificationEventListener.
        DownloadTask downloadTask = activeTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getFileUriProvider();
        }
        downloadTask = completedTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getFileUriProvider();
        }
        downloadTask = failedTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getFileUriProvider();
        }
        downloadTask = pausedTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getFileUriProvider();
        }
        downloadTask = waitingTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getFileUriProvider();
        }
        return null;
    }

    public synchronized DownloadTaskListener getNotificationClickHandler(int downloadId) {
        // Same lookup order as getNotificationEventListener.
        DownloadTask downloadTask = activeTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getNotificationClickHandler();
        }
        downloadTask = completedTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getNotificationClickHandler();
        }
        downloadTask = failedTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getNotificationClickHandler();
        }
        downloadTask = pausedTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getNotificationClickHandler();
        }
        downloadTask = waitingTasks.get(downloadId);
        if (downloadTask != null) {
            return downloadTask.getNotificationClickHandler();
        }
        return null;
    }

    public synchronized void forceRestart(int downloadId) {
        // Only an active task is force-restarted; ids elsewhere are ignored and nothing is
        // reported.
        DownloadTask downloadTask = activeTasks.get(downloadId);
        if (downloadTask != null) {
            DownloadInfo info = downloadTask.getDownloadInfo();
            if (info != null) {
                info.setForceRestart(true);
                startDownloadTask(downloadTask);
            }
        }
    }

    public synchronized boolean forceRetry(int downloadId) {
        // Returns true for any waiting task with an info but restarts it only when merging onto
        // the same task is allowed, since tryDownload rejects a duplicate start without it while
        // the subclass still reports the id as downloading.
        DownloadTask downloadTask = waitingTasks.get(downloadId);
        if (downloadTask != null) {
            DownloadInfo info = downloadTask.getDownloadInfo();
            if (info != null) {
                boolean allowMerge = info.isAddListenerToSameTask();
                if (allowMerge) {
                    startDownloadTask(downloadTask);
                }
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isTaskActive(int downloadId) {
        // Id 0 is never active; a failed task counts as active alongside registered ones.
        return downloadId != 0 && (activeTasks.get(downloadId) != null || failedTasks.get(downloadId) != null);
    }

    // 把某个任务的定时器给解除
    private void cancelAlarm(DownloadInfo downloadInfo) {
        // A status of 7 or any delayed-retry state becomes status 5 with no delayed retry; for
        // example status 7 with DELAY_RETRY_NONE becomes 5, while status -2 with no delay is left
        // alone. Errors are printed and swallowed.
        try {
            if (downloadInfo == null) {
                return;
            }
            if (downloadInfo.getStatus() == 7
                    || downloadInfo.getRetryDelayStatus() != DelayRetryType.DELAY_RETRY_NONE) {
                downloadInfo.setStatus(5);
                downloadInfo.setRetryDelayStatus(DelayRetryType.DELAY_RETRY_NONE);
                DownloadLogger.d("AbsDownloadEngine", "cancelAlarm");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(Message msg) {
        // arg1 carries the download id, arg2 the listener key used in sameTaskListeners, what the
        // new status and obj an optional exception.
        int downloadId = msg.arg1;
        int listenerHashCode = msg.arg2;
        DownloadLogger.d("AbsDownloadEngine", "handleMsg id: " + downloadId + " listener hasCode: " + listenerHashCode);
        BaseException baseException = msg.obj instanceof Exception ? (BaseException) msg.obj : null;
        DownloadTask downloadTask = null;

        synchronized (AbsDownloadEngine.this) {
            // Key 0 resolves the shared active task; any other key resolves only that listener's
            // copy, and an unknown id or key drops the message without any state change.
            if (listenerHashCode == 0) {
                downloadTask = activeTasks.get(downloadId);
            } else {
                SparseArray<DownloadTask> taskArray = sameTaskListeners.get(downloadId);
                if (taskArray != null) {
                    downloadTask = taskArray.get(listenerHashCode);
                }
            }

            if (downloadTask == null) {
                return;
            }
            // Listeners hear the status before the maps change, and both steps run under the
            // engine lock so no other engine call interleaves.
            notifyListeners(msg.what, baseException, downloadTask);
            onStatusChanged(downloadId, listenerHashCode, msg.what);
        }
    }

    /**
     * pauseTask calls this while holding the engine lock and the activeTasks monitor.
     */
    protected abstract void stopActiveTask(int downloadId);

    private void notifyListeners(int downloadStatus, BaseException exception, DownloadTask downloadTask) {
        if (downloadTask != null) {
            final DownloadInfo downloadInfo = downloadTask.getDownloadInfo();
            SparseArray<DownloadMonitor> mainThreadListeners = downloadTask.getListenersByType(ListenerType.MAIN);
            SparseArray<DownloadMonitor> notificationListeners = downloadTask.getListenersByType(ListenerType.NOTIFICATION);

            // MAIN listeners are dispatched with true; NOTIFICATION listeners get downloadActive,
            // which holds while the task runs or the info forces notifications to show.
            boolean downloadActive = downloadTask.isRunning() || downloadInfo.isForceShowNotification();
            ListenerDispatcher.dispatch(downloadStatus, mainThreadListeners, true, downloadInfo, exception);
            ListenerDispatcher.dispatch(downloadStatus, notificationListeners, downloadActive, downloadInfo, exception);
        }
    }

    /**
     * Not synchronized itself: it resets alarm state on the stored info, removes the notification
     * on the main thread and leaves stopping and cleanup to a CPU thread.
     */
    public void onTaskCanceled(final int downloadId, final boolean deleteFile) {
        final DownloadInfo downloadInfo = downloadDao.queryInfo(downloadId);

        if (downloadInfo != null) {
            cancelAlarm(downloadInfo);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadNotificationManager.getInstance().cancelNotification(downloadId);
            }
        });
        DownloadComponentManager.runOnCpuThread(new Runnable() {
            @Override
            public void run() {
                // The runnable is looked up off the engine lock; findTaskModel takes it.
                DownloadRunnable downloadRunnable = stopRunnable(downloadId);
                // When the subclass has no runner to stop, SUB listeners of any task model for the
                // id are told of the cancel here.
                if (downloadRunnable == null) {
                    DownloadTask downloadTask = findTaskModel(downloadId);
                    if (downloadTask != null) {
                        DownloadInfo downloadInfo = downloadTask.getDownloadInfo();
                        SparseArray<DownloadMonitor> subListenerMap = downloadTask.getListenersByType(ListenerType.SUB);
                        if (subListenerMap != null) {
                            synchronized (subListenerMap) {
                                for(int i = 0; i < subListenerMap.size(); i++) {
                                    int key = subListenerMap.keyAt(i);
                                    DownloadMonitor downloadListener = subListenerMap.get(key);
                                    if (downloadListener != null) {
                                        downloadListener.onCanceled(downloadInfo);
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs whether or not a runner was stopped, deleting files and the stored info and
                // then reporting -4 through onStatusChanged.
                clearDownloadData(downloadId, deleteFile);
            }
        }, false);
    }

    /**
     * Returns the stopped runner or null; onTaskCanceled notifies SUB listeners itself when it
     * gets null.
     */
    protected abstract DownloadRunnable stopRunnable(final int downloadId);

    public synchronized void restartActiveByCategory(List<String> categories) {
        try {
            // Unlike restartFailedByCategory, nothing restarts off Wi-Fi, whatever the flags or
            // isOnlyWifi say.
            boolean onWifi = DownloadFileUtils.isWifi(DownloadComponentManager.getAppContext());
            if (!onWifi) {
                return ;
            }
            for (int i = 0; i < activeTasks.size(); i++) {
                int downloadId = activeTasks.keyAt(i);
                DownloadTask task = activeTasks.get(downloadId);
                if (task != null) {
                    DownloadInfo info = task.getDownloadInfo();
                    // A task restarts only when its category is listed and isAllowResume agrees,
                    // so tasks with auto-resume disabled are skipped.
                    if (info != null &&
                            info.getCategory() != null &&
                            categories.contains(info.getCategory()) &&
                            isAllowResume(info)) {
                        info.setAutoRestart(true);
                        info.setFromRestart(true);
                        startDownloadTask(task);
                        // Set after startDownloadTask because that call resets the flag to false.
                        info.setAutoResumed(true);
                        // The app-wide DownloadCallback, when present, gets a progress call for
                        // each restarted info.
                        DownloadCallback listener = Downloader.getInstance(DownloadComponentManager.getAppContext()).getDownloadCallback();
                        if (listener != null) {
                            listener.onProgress(info, 5, 2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like onTaskCanceled, but it resets the record rather than deleting it, does not change
     * status or notify listeners, and the stopRunnable result is unused.
     */
    public void removeTaskAsync(final int downloadId, final boolean deleteFile) {

        final DownloadInfo downloadInfo = downloadDao.queryInfo(downloadId);

        if (downloadInfo != null) {
            cancelAlarm(downloadInfo);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadNotificationManager.getInstance().cancelNotification(downloadId);
            }
        });

        DownloadComponentManager.runOnCpuThread(new Runnable() {
            @Override
            public void run() {
                // stopRunnable runs first, so the subclass stops the transfer before files and the
                // record are reset.
                stopRunnable(downloadId);
                removeTaskRecord(downloadId, deleteFile);
            }
        }, false);
    }

}

/*
 * Keeps a registry of download runnables keyed by download id and schedules them on one of the
 * component manager's executors. submitTask prepares the runnable, records it in taskMap and hands
 * it to the mix, sub or custom executor chosen by the download's executor group. stopTask and
 * pauseTask look it up, cancel or pause it, pull it from that same executor and drop it from the
 * map. Runnables whose isAlive is false are pruned lazily by removeFinishedTasks.
 */
package com.ss.android.socialbase.downloader.handler;

import sdk.download.core.base.common.monitor.DownloadEventDispatcher;
import app.download.settings.AppSettings;
import downloader.ipc.adapter.DownloadFileUtils;
import downloader.ipc.adapter.FlagChecker;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.exception.BaseException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Tracks submitted download tasks by download id. Every read and write of taskMap holds the
 * class lock, so all instances share one lock.
 */
public class DownloadExecutorManager {

    // 下载情况缓存
    private volatile SparseArray<DownloadRunnable> taskMap = new SparseArray<DownloadRunnable>();

    // 防止taskMap过大引起OOM
    private int taskCount = 0;

    static {
        new ThreadPoolExecutor(2, 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("Download_OP_Thread"));
    }

    /**
     * Undoes scheduling for a stopped or paused runnable by resolving the executor the same way
     * submitTask does, so the two switches must stay in step. ThreadPoolExecutor.remove only takes
     * entries still waiting in the work queue. A runnable already running is reached only by
     * cancelling its Future, which interrupts the thread and exists only when pause_with_interrupt
     * made submitTask use submit.
     */
    private void removeFromExecutor(DownloadRunnable downloadTask) {
        if (downloadTask == null) {
            return;
        }

        try {
            // Group 3 maps to the sub executor and 4 to the custom one; any other value, or a task
            // without download info, keeps the mix executor.
            ExecutorService downloadExecutor = DownloadComponentManager.getMixExecutor();
            com.ss.android.socialbase.downloader.model.DownloadTask task = downloadTask.getTaskModel();
            if (task != null && task.getDownloadInfo() != null) {
                switch (task.getDownloadInfo().getExecutorGroup()) {
                    case 3:
                        downloadExecutor = DownloadComponentManager.getDownloadSubExecutor();
                        break;
                    case 4:
                        downloadExecutor = DownloadComponentManager.getCustomExecutor();
                        break;
                }
            }

            if (downloadExecutor != null && downloadExecutor instanceof ThreadPoolExecutor) {
                ((ThreadPoolExecutor) downloadExecutor).remove(downloadTask);

                boolean pauseWithInterrupt = AppSettings.obtain(downloadTask.getDownloadId()).getBoolean("pause_with_interrupt", false);
                if (pauseWithInterrupt) {
                    Future future = downloadTask.getFuture();
                    if (future != null) {
                        future.cancel(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers hold the class lock. Dead keys are collected first and removed in a second pass,
     * because removing while walking by index would shift later entries and skip some. A throw
     * during the scan abandons the whole pass, so nothing is removed that time.
     */
    private void removeFinishedTasks() {
        try {
            List<Integer> downloadIds = new ArrayList<Integer>();
            for (int i = 0; i < taskMap.size(); i++) {
                int key = taskMap.keyAt(i);
                DownloadRunnable task = taskMap.get(key);
                if (!task.isAlive()) {
                    downloadIds.add(key);
                }
            }
            for (int j = 0; j < downloadIds.size(); j++) {
                try {
                    Integer id = downloadIds.get(j);
                    if (id != null) {
                        taskMap.remove(id);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 获取所有的下载id
    public List<Integer> getTaskIds() {
        synchronized (DownloadExecutorManager.class) {
            // Pruning first means the list holds only runnables alive at this moment.
            removeFinishedTasks();
            List<Integer> ids = new ArrayList<Integer>();
            for (int i = 0; i < taskMap.size(); i++) {
                DownloadRunnable task = taskMap.get(taskMap.keyAt(i));
                if (task != null) {
                    ids.add(task.getDownloadId());
                }
            }
            return ids;
        }
    }

    /**
     * An unknown id is ignored.
     */
    public void updateTaskTime(int downloadId, long time) {
        synchronized (DownloadExecutorManager.class) {
            DownloadRunnable task = taskMap.get(downloadId);
            if (task != null) {
                task.updateTime(time);
            }
        }
    }

    public void submitTask(DownloadRunnable downloadTask) {
        downloadTask.prepare();
        synchronized (DownloadExecutorManager.class) {
            // taskCount counts submissions, not map entries. Calls 1 to 500 raise it to 500, and
            // call 501 prunes dead runnables and resets it to 0 without incrementing, so pruning
            // happens on every 501st submit.
            if (taskCount >= 500) {
                removeFinishedTasks();
                taskCount = 0;
            } else {
                taskCount++;
            }
            // A second submit for the same id replaces the earlier runnable in the map; the
            // earlier one is not cancelled here.
            taskMap.put(downloadTask.getDownloadId(), downloadTask);
        }
        ExecutorService downloadExecutor = null;
        com.ss.android.socialbase.downloader.model.DownloadTask task = downloadTask.getTaskModel();
        try {
            downloadExecutor = DownloadComponentManager.getMixExecutor();
            if (task != null && task.getDownloadInfo() != null) {
                // Plugin downloads, while the global divide_plugin setting is 1 (its default), get
                // executor_group 3 written into the download info's extras before the group is
                // read below.
                if ("mime_type_plg".equals(task.getDownloadInfo().getMimeType()) && AppSettings.obtainGlobal().getInt("divide_plugin", 1) == 1) {
                    task.getDownloadInfo().putExtra("executor_group", 3);
                }
                switch (task.getDownloadInfo().getExecutorGroup()) {
                    case 3:
                        downloadExecutor = DownloadComponentManager.getDownloadSubExecutor();
                        break;
                    case 4:
                        downloadExecutor = DownloadComponentManager.getCustomExecutor();
                        break;
                }
            }
            if (downloadExecutor != null) {
                // With pause_with_interrupt set, submit is used so the Future can be kept for
                // removeFromExecutor to cancel with interrupt; otherwise execute leaves no Future.
                boolean interrupt = AppSettings.obtain(downloadTask.getDownloadId()).getBoolean("pause_with_interrupt", false);
                if (interrupt) {
                    Future<?> future = downloadExecutor.submit(downloadTask);
                    downloadTask.setFuture(future);
                } else {
                    downloadExecutor.execute(downloadTask);
                }
            } else {
                // Error code 1003 covers every scheduling failure in this method. The status
                // passed along is the download info's, or 0 when there is none.
                DownloadEventDispatcher.dispatchError(task.getProcessor(), task.getDownloadInfo(), new BaseException(1003, "execute failed cpu thread executor service is null"), task.getDownloadInfo() != null ? task.getDownloadInfo().getStatus() : 0);
            }
        } catch (Exception e) {
            if (task != null) {
                DownloadEventDispatcher.dispatchError(task.getProcessor(), task.getDownloadInfo(), new BaseException(1003, DownloadFileUtils.getErrorMessage(e, "DownloadThreadPoolExecute")), task.getDownloadInfo() != null ? task.getDownloadInfo().getStatus() : 0);
            }
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            if (task != null) {
                DownloadEventDispatcher.dispatchError(task.getProcessor(), task.getDownloadInfo(), new BaseException(1003, "execute OOM"), task.getDownloadInfo() != null ? task.getDownloadInfo().getStatus() : 0);
            }
            e.printStackTrace();
        }
    }

    // whether the task is stored in taskMap and still alive

    public boolean isTaskActive(int downloadId) {
        // Unlike getTaskIds this does no pruning; an unknown id or an empty map gives false.
        synchronized (DownloadExecutorManager.class) {
            return taskMap != null && taskMap.size() > 0 && taskMap.get(downloadId) != null && taskMap.get(downloadId).isAlive();
        }
    }

    /**
     * Prunes first, so a runnable that has already finished yields null just like an unknown id.
     */
    public DownloadRunnable stopTask(int downloadId) {
        synchronized (DownloadExecutorManager.class) {
            removeFinishedTasks();
            DownloadRunnable task = taskMap.get(downloadId);
            if (task != null) {
                task.cancel();
                removeFromExecutor(task);
                taskMap.remove(downloadId);
                return task;
            } else {
                return null;
            }
        }
    }

    public void removeTask(DownloadRunnable downloadTask) {
        if (downloadTask == null) {
            return;
        }
        synchronized (DownloadExecutorManager.class) {
            try {
                // With flag 524288 enabled, removal is by identity (SparseArray.indexOfValue
                // compares with ==), so a newer runnable submitted under the same id stays in
                // place. Without the flag, whatever is mapped to the id is removed.
                if (FlagChecker.isEnabled(524288)) {
                    int index = taskMap.indexOfValue(downloadTask);
                    if (index >= 0) {
                        taskMap.removeAt(index);
                    }
                } else {
                    taskMap.remove(downloadTask.getDownloadId());
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as stopTask, but it calls pause instead of cancel and returns nothing; an unknown
     * or finished id does nothing.
     */
    public void pauseTask(int downloadId) {
        synchronized (DownloadExecutorManager.class) {
            removeFinishedTasks();
            DownloadRunnable task = taskMap.get(downloadId);
            if (task != null) {
                task.pause();

                removeFromExecutor(task);
                taskMap.remove(downloadId);
            }
        }
    }
}

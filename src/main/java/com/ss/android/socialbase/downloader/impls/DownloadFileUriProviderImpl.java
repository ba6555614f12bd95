package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.handler.DownloadExecutorManager;
import com.ss.android.socialbase.downloader.handler.DownloadRunnable;
import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.util.List;

/**
 * The engine of this process: each registered task runs as a DownloadRunnable on the thread
 * pools of DownloadExecutorManager.
 */
public class DownloadFileUriProviderImpl extends AbsDownloadEngine {

    /**
     * Holds the thread pools and the map of the active runnables.
     */
    private final DownloadExecutorManager executorManager = new DownloadExecutorManager();

    /**
     * Called by a runnable that has ended, so its task no longer counts as running.
     */
    @Override
    public void removeRunnable(DownloadRunnable downloadRunnable) {
        // Every ended runnable must be removed, or its id keeps counting as running.
        executorManager.removeTask(downloadRunnable);
    }

    /**
     * A paused task leaves the executor's map at once; a runnable started for it again waits
     * until the paused one has stopped writing.
     */
    @Override
    public boolean isTaskDownloading(int downloadId) {
        return executorManager.isTaskActive(downloadId);
    }

    @Override
    protected List<Integer> getRunningTaskIds() {
        // Ids of the tasks in the executor's map. A paused task has already left it.
        return executorManager.getTaskIds();
    }

    /**
     * The running task shares the stored info, which updateTotalBytes has already changed.
     */
    @Override
    public void setTotalBytes(int downloadId, long totalBytes) {
    }

    @Override
    protected void registerTask(int downloadId, DownloadTask task) {
        // Every registration builds a new runnable; a paused runnable is not reused.
        executorManager.submitTask(new DownloadRunnable(task, handler));
    }

    @Override
    protected void stopActiveTask(int downloadId) {
        // The task leaves the map at once, so a resume can submit a new runnable right away.
        executorManager.pauseTask(downloadId);
    }

    /**
     * Stops the task's running runnable, which then reports the cancel itself; null when none
     * runs.
     */
    @Override
    protected DownloadRunnable stopRunnable(int downloadId) {
        return executorManager.stopTask(downloadId);
    }
}

/*
 * Collects the ids of failed downloads in arrival order and hands each one to RetryScheduler as it
 * comes. flush then resumes every collected id through DownloadHandlerRouter. The set drops a
 * repeated id, so each task resumes once per flush.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.DownloadHandlerRouter;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps failed downloads to retry, and resumes them when a download connects again.
 */
public class DownloadScheduler {

    private static final DownloadScheduler INSTANCE = new DownloadScheduler();

    private final Set<Integer> pending = new LinkedHashSet<>();

    public static DownloadScheduler getInstance() {
        return INSTANCE;
    }

    public void scheduleRetry(DownloadInfo info) {
        if (info == null) {
            return;
        }
        synchronized (pending) {
            pending.add(info.getId());
        }
        RetryScheduler.scheduleRetry(info);
    }

    public void flush() {
        List<Integer> ids;
        synchronized (pending) {
            // The ids are copied and the set cleared under the lock, then resumed outside it, so
            // an id scheduled meanwhile waits for the next flush.
            ids = new ArrayList<>(pending);
            pending.clear();
        }
        for (int id : ids) {
            DownloadHandlerRouter.getInstance().resumeTask(id);
        }
    }
}

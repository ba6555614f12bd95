/*
 * Holds per-download notification state (id, file name, byte counts, a status code, an update
 * counter and a showing flag) and leaves building the real Notification to subclasses through
 * onStatusChanged. Status changes from updateStatus and progress from updateProgress both lead
 * into onStatusChanged. A subclass can then pass its built Notification to showNotification, which
 * forwards it with the current status to the DownloadNotificationManager singleton.
 * bindDownloadInfo can later replace the id and file name given to the constructor.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public abstract class BaseDownloadNotification {
    private int downloadId;

    private String fileName;

    private long totalBytes;

    private long downloadedBytes;

    /**
     * Starts at 0, so a first updateStatus with 0 is skipped unless isInitialization is true.
     */
    private int status = 0;

    private long startTimeMillis;

    private int updateCount;

    private boolean showing;

    protected Notification notification;

    public BaseDownloadNotification(int downloadId, String fileName) {
        this.downloadId = downloadId;
        this.fileName = fileName;
    }

    protected void setShowing(boolean showing) {
        this.showing = showing;
    }

    public int getDownloadId() {
        return downloadId;
    }

    /**
     * force goes unchanged to onStatusChanged; a call that repeats the current status does
     * nothing.
     */
    public void updateStatus(int status, BaseException baseException, boolean force) {
        updateStatusInternal(status, baseException, force, false);
    }

    /* Skips the update when the status is unchanged, unless isInitialization is set. */
    public void updateStatusInternal(int newStatus, BaseException baseException, boolean force, boolean isInitialization) {
        if (isInitialization || this.status != newStatus) {
            this.status = newStatus;
            onStatusChanged(baseException, force);
        }
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void showNotification(Notification notification) {
        // Id 0 counts as no download here, and the manager rejects it too.
        if (downloadId == 0 || notification == null) {
            return;
        }
        DownloadNotificationManager.getInstance().postNotification(downloadId, status, notification);
    }

    public void updateProgress(long totalBytes, long downloadedBytes) {
        this.totalBytes = totalBytes;
        this.downloadedBytes = downloadedBytes;
        // Unlike updateStatusInternal, this calls onStatusChanged even when the status is already
        // 4. The manager throttles posts with this status to one per second per id.
        status = 4;
        onStatusChanged(null, false);
    }

    public void bindDownloadInfo(DownloadInfo downloadInfo) {
        // A null info keeps the id and name from the constructor.
        if (downloadInfo == null) {
            return;
        }
        downloadId = downloadInfo.getId();
        fileName = downloadInfo.getFileName();
    }

    public abstract void onStatusChanged(BaseException baseException, boolean force);

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public int getStatus() {
        return status;
    }

    public String getFileName() {
        return fileName;
    }

    /* Lazily records the first time this is asked for. */
    public long getStartTimeMillis() {
        // 0 doubles as not yet set, so the first call fixes the time and later calls return it
        // unchanged.
        if (startTimeMillis == 0) {
            startTimeMillis = System.currentTimeMillis();
        }
        return startTimeMillis;
    }

    /**
     * Locks on this object so concurrent increments are not lost.
     */
    public synchronized void incrementUpdateCount() {
        updateCount += 1;
    }

    public boolean isShowing() {
        return showing;
    }

    public int getUpdateCount() {
        return updateCount;
    }

}

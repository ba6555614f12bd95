/*
 * Builds and posts the notification of one download from the status, byte counts and start time
 * held by its base class. Callers use show for a status change, update for fresh download info, or
 * showComplete for a finished download with custom text. onStatusChanged, the base-class hook
 * overridden here, rebuilds the whole notification every time. The title falls back to the file
 * name, and an error message replaces the content text. The result is stored, counted and posted
 * through the base class.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The system notification of one download: its title and text, a progress bar while it runs,
 * and the final state once it ends.
 */
public class NotificationItem extends BaseDownloadNotification {

    private String title;
    private String content;

    public NotificationItem(int downloadId, String fileName) {
        super(downloadId, fileName);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void show(int status, BaseException baseException, boolean force) {
        updateStatus(status, baseException, force);
    }

    public void update(DownloadInfo info) {
        bindDownloadInfo(info);
        updateProgress(info.getTotalBytes(), info.getCurBytes());
    }

    public void showComplete(String content, String title) {
        setContent(content);
        setTitle(title);
        // Status -3 is not above 0, so onStatusChanged treats it as not running: done icon, no
        // progress bar, not ongoing.
        updateStatusInternal(-3, null, true, true);
    }

    @Override
    public void onStatusChanged(BaseException baseException, boolean force) {
        Context context = DownloadComponentManager.getAppContext();
        // Without an application context no builder can be made, so nothing is posted or stored.
        if (context == null) {
            return;
        }
        int status = getStatus();
        // Positive statuses get the download icon, an ongoing notification and a progress bar.
        // Zero and negative statuses get the done icon and can be dismissed.
        boolean running = status > 0;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DownloadNotificationService.CHANNEL_ID)
                .setSmallIcon(running ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(title != null ? title : getFileName())
                .setContentText(baseException != null ? baseException.getErrorMsg() : content)
                .setWhen(getStartTimeMillis())
                .setOnlyAlertOnce(true)
                .setOngoing(running);
        if (running) {
            long total = getTotalBytes();
            // Percent done, e.g. 25 of 200 bytes gives 25*100/200 = 12 in long arithmetic. An
            // unknown total (0 or less) shows an indeterminate bar at 0 instead of dividing by
            // zero.
            builder.setProgress(100, total > 0 ? (int) (getDownloadedBytes() * 100 / total) : 0, total <= 0);
        }
        Notification notification = builder.build();
        // The field is inherited, so the base class keeps the latest built notification.
        this.notification = notification;
        incrementUpdateCount();
        setShowing(true);
        showNotification(notification);
    }
}

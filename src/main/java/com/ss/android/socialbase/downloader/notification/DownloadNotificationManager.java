/*
 * A process-wide singleton that keeps a registry of BaseDownloadNotification objects keyed by
 * download id. It turns notify and cancel requests into Intents started on
 * DownloadNotificationService. postNotification carries the status and Notification as extras and
 * drops repeat status-4 posts for the same id that come within a second. refreshNotification looks
 * up the DownloadInfo and records state 3 for ended downloads through the DAO. It then removes the
 * registry entry and sends a cancel when the download has ended with notification state 1 or 3.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadDao;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import sdk.download.core.base.common.log.DownloadLogger;

import java.util.HashMap;
import java.util.Map;

public class DownloadNotificationManager {

    /**
     * Last post time per download id, written only for status 4, under its own lock, separate from
     * notificationTasks.
     */
    private final Map<Integer, Long> lastNotifyTimes = new HashMap<>();
    /**
     * Keyed by getDownloadId at registration time; each access below locks on the array itself.
     */
    private final SparseArray<BaseDownloadNotification> notificationTasks;

    private static volatile DownloadNotificationManager instance;

    private DownloadNotificationManager() {
        notificationTasks = new SparseArray<>();
    }

    /**
     * Double-checked locking; the volatile field makes other threads see a fully built instance.
     */
    public static DownloadNotificationManager getInstance() {
        if (instance == null) {
            synchronized (DownloadNotificationManager.class) {
                if (instance == null) {
                    instance = new DownloadNotificationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Worked cases: ended with state 3 gives true, ended with state 2 gives false, and a download
     * that has not ended gives false whatever its state.
     */
    static boolean isNotifiable(DownloadInfo info) {
        return info.isDownloadEnded() && isActiveStatus(info.getNotificationState());
    }

    public void cancelNotification(int downloadId) {
        final Context context = DownloadComponentManager.getAppContext();
        // A missing app context or id 0 makes this a no-op; any failure starting the service is
        // caught and printed, so the caller carries on.
        if (context != null && downloadId != 0) {
            try {
                Intent cancelIntent = new Intent(context, DownloadNotificationService.class);
                cancelIntent.setAction("android.ss.intent.action.DOWNLOAD_NOTIFICATION_CANCEL");
                cancelIntent.putExtra("DOWNLOAD_NOTIFICATION_BUNDLE_EXTRA_ID", downloadId);
                context.startService(cancelIntent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshNotification(int downloadId) {
        final Context context = DownloadComponentManager.getAppContext();
        DownloadInfo downloadInfo = Downloader.getInstance(context).getDownloadInfo(downloadId);
        if (downloadInfo == null) {
            return;
        }
        // Order matters: persistPausedState first sets state 3 on an ended download, so
        // cancelNotificationIfNeeded then sees an active state and dismisses. If the DAO is null
        // the state stays as it was, and the notification may stay.
        persistPausedState(downloadInfo);
        cancelNotificationIfNeeded(downloadInfo);
    }

    void persistPausedState(DownloadInfo downloadInfo) {
        DownloadDao dao = DownloadComponentManager.getDownloadCacheServiceInstance();
        if (dao == null) {
            return;
        }
        // Downloads that have not ended are left unwritten.
        if (downloadInfo.isDownloadEnded()) {
            downloadInfo.setNotificationState(3);
            try {
                // Only SQLiteException is caught; other exceptions from the save reach
                // refreshNotification's caller.
                dao.saveInfoAsync(downloadInfo);
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    public void postNotification(int downloadId, int status, Notification notification) {
        Context context = DownloadComponentManager.getAppContext();
        boolean shouldProceed = context != null && downloadId != 0 && notification != null;
        if (!shouldProceed) {
            return;
        }
        // Progress updates for the same download are sent at most once per second.
        if (status == 4) {
            synchronized (lastNotifyTimes) {
                Long lastNotifyTime = lastNotifyTimes.get(downloadId);
                long currentTime = System.currentTimeMillis();
                long interval = 1000;
                // Example: with a last post at 10,000 ms, a call at 10,400 gives 400 < 1000 and is
                // dropped. A call at 11,000 gives 1000, so it posts and stores 11,000. Math.abs
                // also treats a clock that moved back by under a second as too soon. The time is
                // stored before the Intent is sent, so a failed send still blocks the next second.
                if (lastNotifyTime != null && Math.abs(currentTime - lastNotifyTime) < interval) {
                    return;
                } else {
                    lastNotifyTimes.put(downloadId, currentTime);
                }
            }
        }
        try {
            Intent notifyIntent = new Intent(context, DownloadNotificationService.class);
            notifyIntent.setAction("android.ss.intent.action.DOWNLOAD_NOTIFICATION_NOTIFY");
            notifyIntent.putExtra("DOWNLOAD_NOTIFICATION_EXTRA_STATUS", status);
            notifyIntent.putExtra("DOWNLOAD_NOTIFICATION_BUNDLE_EXTRA_ID", downloadId);
            // Notification is Parcelable, so it travels inside the Intent to the service.
            notifyIntent.putExtra("DOWNLOAD_NOTIFICATION_BUNDLE_EXTRA", notification);
            context.startService(notifyIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live array, not a copy. The lock covers only the return, so a caller holds no
     * lock while using it unless it takes one on the array.
     */
    SparseArray<BaseDownloadNotification> getNotificationTasks() {
        synchronized (notificationTasks) {
            return notificationTasks;
        }
    }

    public void registerNotification(BaseDownloadNotification notification) {
        if (notification == null) {
            return;
        }
        synchronized (notificationTasks) {
            // A second registration with the same id replaces the earlier object.
            notificationTasks.put(notification.getDownloadId(), notification);
        }
    }

    void cancelNotificationIfNeeded(DownloadInfo downloadInfo) {
        if (!isNotifiable(downloadInfo)) {
            return;
        }
        int id = downloadInfo.getId();
        // Removes the registry entry and sends the cancel Intent.
        dismissNotification(id);
    }

    static boolean isActiveStatus(int status) {
        // The notification states isNotifiable accepts; 3 is also the state persistPausedState
        // writes.
        return status == 1 || status == 3;
    }

    public BaseDownloadNotification removeNotificationTask(int id) {
        if (id == 0) {
            return null;
        }
        BaseDownloadNotification notification;
        synchronized (notificationTasks) {
            // Get and remove happen under one lock, so two concurrent callers cannot both receive
            // the same removed object. Returns null when nothing was registered.
            notification = notificationTasks.get(id);
            if (notification != null) {
                notificationTasks.remove(id);
                DownloadLogger.log("removeNotificationId " + id);
            }
        }
        return notification;
    }

    public BaseDownloadNotification getNotificationTask(int downloadId) {
        if (downloadId == 0) {
            return null;
        }
        synchronized (notificationTasks) {
            return notificationTasks.get(downloadId);
        }
    }

    public void dismissNotification(int downloadId) {
        // The registry entry goes first, so getNotificationTask returns null even before the
        // service handles the cancel. getInstance() here is this same singleton.
        removeNotificationTask(downloadId);
        if (downloadId != 0) {
            getInstance().cancelNotification(downloadId);
        }
    }
}

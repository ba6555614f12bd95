/*
 * Ties a notification listener to one download and, on success, passes marked APK downloads to
 * AppInstallUtils. The listener either wraps an existing notification or builds a notification
 * item from an id, file name and title. All fields are fixed at construction.
 * createNotificationItem reads them when the base class asks for its item, and onSuccessed uses
 * only the context.
 */
package com.ss.android.socialbase.appdownloader.ui;

import android.content.Context;

import com.ss.android.socialbase.appdownloader.AppInstallUtils;
import com.ss.android.socialbase.downloader.depend.NotificationDownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.BaseDownloadNotification;
import com.ss.android.socialbase.downloader.notification.NotificationItem;

/**
 * Shows an app download in the notification bar and, when the task asks for it, hands the
 * finished APK to the installer.
 */
public class AppDownloadMonitor extends NotificationDownloadListener {

    private final Context context;
    private final int downloadId;
    private final String title;
    private final String fileName;
    /**
     * This is null when the listener is built from ids, since only the first constructor sets it.
     */
    private final BaseDownloadNotification notification;

    public AppDownloadMonitor(BaseDownloadNotification notification) {
        this.context = DownloadComponentManager.getAppContext();
        this.downloadId = notification.getDownloadId();
        // This form gives no title of its own.
        this.title = null;
        this.fileName = notification.getFileName();
        this.notification = notification;
    }

    public AppDownloadMonitor(Context context, int downloadId, String title, String savePath, String fileName, String extra) {
        // The application context is kept rather than the given one, so the listener does not hold
        // on to an activity or service context.
        this.context = context.getApplicationContext();
        this.downloadId = downloadId;
        this.title = title;
        this.fileName = fileName;
        this.notification = null;
    }

    @Override
    protected NotificationItem createNotificationItem() {
        // The wrapped notification is reused when it is already a NotificationItem. Otherwise a
        // fresh item is made from the id, file name and title.
        if (notification instanceof NotificationItem) {
            return (NotificationItem) notification;
        }
        NotificationItem item = new NotificationItem(downloadId, fileName);
        item.setTitle(title);
        return item;
    }

    @Override
    public void onSuccessed(DownloadInfo info) {
        super.onSuccessed(info);
        // Either extra flag is enough to install, but only for a non-null info with an APK mime
        // type. For example, an APK with only auto_install_without_notification set still gets
        // installAll, while a finished image download never does.
        if (info != null && AppInstallUtils.isApkMimeType(info.getMimeType())
                && (info.getExtras().optBoolean("auto_install_with_notification")
                || info.getExtras().optBoolean("auto_install_without_notification"))) {
            AppInstallUtils.installApk(context, info.getId(), false);
        }
    }
}

package com.ss.android.socialbase.appdownloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.DownloadStatusCallback;
import com.ss.android.socialbase.downloader.depend.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;

/**
 * Carries out what the user asked for on a download outside a screen: deleting it, or a click on
 * its notification.
 */
public class DownloadHandlerService extends Service {

    public static final String ACTION_DOWNLOAD_DELETE = "android.ss.intent.action.DOWNLOAD_DELETE";

    /**
     * Tells the callback, then acts on the task by its status (a paused task goes on), unless the
     * task's own config takes the click over.
     */
    public static void handleClick(Context context, DownloadInfo info, DownloadStatusCallback callback, DownloadConfig config) {
        // A null task does nothing. A click that the task's config handles itself also returns
        // here, so the callback is not told either.
        if (info == null || (config != null && config.shouldHandle(true))) {
            return;
        }
        if (callback != null) {
            callback.onClick(info);
        }
        AppDownloader.getInstance().handleDownloadAction(context, info.getId(), info.getStatus());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_DOWNLOAD_DELETE.equals(intent.getAction())) {
            // 0 is taken as no id, so an intent without the extra deletes nothing.
            int id = intent.getIntExtra("extra_click_download_ids", 0);
            if (id != 0) {
                // The notification is removed first, then the task is cancelled.
                DownloadNotificationManager.getInstance().cancelNotification(id);
                Downloader.getInstance(this).cancel(id, true);
            }
        }
        // This stops only for this start's id, so a later start that is still running keeps the
        // service alive. Being not sticky, it is not brought back after its process dies.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

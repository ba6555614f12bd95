/*
 * Posts or removes one system notification per download on request. Each start intent carries a
 * download id and either a notify action with a prebuilt notification, or a cancel action. The
 * service hands that notification or the cancel straight to NotificationManager, using the
 * download id as the notification id. On API 26 and up, onCreate first registers the
 * low-importance channel that these notifications are built on.
 */
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Shows and removes the download notifications that DownloadNotificationManager sends here.
 */
public class DownloadNotificationService extends Service {

    /**
     * NotificationItem builds its notifications on this channel id. The two must match, or on API
     * 26 and up the notifications are not shown.
     */
    static final String CHANNEL_ID = "downloads";

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(com.fdsed.tizdzz.R.string.core_download_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int downloadId = intent.getIntExtra("DOWNLOAD_NOTIFICATION_BUNDLE_EXTRA_ID", 0);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The id falls back to 0 when the extra is absent, so such intents are ignored rather
            // than posting or cancelling notification 0.
            if (manager != null && downloadId != 0) {
                if ("android.ss.intent.action.DOWNLOAD_NOTIFICATION_NOTIFY".equals(intent.getAction())) {
                    Notification notification = intent.getParcelableExtra("DOWNLOAD_NOTIFICATION_BUNDLE_EXTRA");
                    if (notification != null) {
                        manager.notify(downloadId, notification);
                    }
                } else if ("android.ss.intent.action.DOWNLOAD_NOTIFICATION_CANCEL".equals(intent.getAction())) {
                    manager.cancel(downloadId);
                }
            }
        }
        // The service keeps no state between commands, so after being killed it is not restarted
        // with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

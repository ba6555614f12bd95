package com.ss.android.socialbase.downloader.impls;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

/**
 * Keeps the process in service state while downloads run. The multi-process notice also starts
 * the independent download process.
 */
public class DownloadHandleService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The context must be set before the bootstrap, because this service may be the first
        // thing to run in a fresh process.
        DownloadComponentManager.initContext(getApplicationContext());
        if (intent != null && "com.ss.android.downloader.action.MULTI_PROCESS_NOTIFY".equals(intent.getAction())) {
            DownloadBootstrap.getInstance(true).init();
        }
        // Not sticky: once the process is killed, the system does not restart this service with a
        // null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This service is only started, never bound.
        return null;
    }
}

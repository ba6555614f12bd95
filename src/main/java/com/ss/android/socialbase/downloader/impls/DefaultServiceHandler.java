/*
 * Serves the download service inside the current process. It tracks a running flag and a
 * foreground flag, passes each attached task straight to the download file service to start, and
 * posts or cancels notifications through DownloadNotificationManager by download id. Binding
 * returns no IBinder, so nothing reaches this handler over a bound connection. Both flags are
 * volatile, so a value written on one thread is seen by any other thread that reads it.
 */
package com.ss.android.socialbase.downloader.impls;

import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadServiceHandler;
import com.ss.android.socialbase.downloader.downloader.ServiceBinder;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;

import java.lang.ref.WeakReference;

/**
 * The service side of this process: tasks run on the engine here, so attaching one starts it at
 * once, and notifications go through the notification manager.
 */
@SuppressWarnings("rawtypes")
public class DefaultServiceHandler implements DownloadServiceHandler {

    /**
     * Set by handleStartCommand, startService and attachTask, and cleared by stopService and
     * destroyService.
     */
    private volatile boolean running;
    private volatile boolean foreground;
    protected volatile ServiceBinder serviceBinder;
    private WeakReference serviceRef;

    @Override
    public void setServiceBinder(ServiceBinder binder) {
        this.serviceBinder = binder;
    }

    @Override
    public IBinder onBindIntent(Intent intent) {
        return null;
    }

    @Override
    public void handleStartCommand(Intent intent, int flags, int startId) {
        running = true;
    }

    @Override
    public void stopService() {
        running = false;
    }

    @Override
    public void startService() {
        running = true;
    }

    @Override
    public void destroyService() {
        running = false;
        // Only destroyService clears foreground; stopService leaves it as it was set.
        foreground = false;
    }

    @Override
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    @Override
    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void attachTask(DownloadTask task) {
        if (task == null) {
            return;
        }
        // Attaching a task marks the service running even if startService was never called; a null
        // task changes nothing.
        running = true;
        DownloadComponentManager.getDownloadFileService().startDownloadTask(task);
    }

    /**
     * Attached tasks start at once, so none waits here to be taken back.
     */
    @Override
    public void detachTask(DownloadTask task) {
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void showNotification(int downloadId, Notification notification) {
        // Posted under the download id, which stopById passes to cancelNotification to take it
        // down again.
        DownloadNotificationManager.getInstance().postNotification(downloadId, 0, notification);
    }

    @Override
    public void stopById(int downloadId) {
        DownloadNotificationManager.getInstance().cancelNotification(downloadId);
    }

    @Override
    public void setServiceRef(WeakReference ref) {
        this.serviceRef = ref;
    }
}

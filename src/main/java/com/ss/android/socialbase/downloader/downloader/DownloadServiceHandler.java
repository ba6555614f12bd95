/*
 * Declares how the download Android service is driven: binding, start commands, starting, stopping
 * and destroying it, foreground state and notifications, and attaching or detaching tasks. It is
 * generic in the Service subtype, which is held through a WeakReference. DownloadFactory supplies
 * DefaultDownloadServiceHandler.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.lang.ref.WeakReference;

public interface DownloadServiceHandler<T extends Service> {

    void setServiceBinder(ServiceBinder binder);

    IBinder onBindIntent(Intent intent);

    void handleStartCommand(Intent intent, int flags, int startId);

    void stopService();

    void startService();

    void destroyService();

    void setForeground(boolean foreground);

    boolean isForeground();

    void attachTask(DownloadTask task);

    void detachTask(DownloadTask task);

    boolean isRunning();

    void showNotification(int downloadId, Notification notification);

    void stopById(int downloadId);

    void setServiceRef(WeakReference<T> ref);
}

package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Receives a task's notification events and says whether the host handles them itself.
 */
public interface DownloadConfig {

    void onNotificationEvent(int event, DownloadInfo info, String apkPath, String packageName);

    /**
     * Receives the notification switch, so the answer may differ when notifications are off.
     */
    boolean shouldHandle(boolean notificationEnabled);

    String getTag();
}

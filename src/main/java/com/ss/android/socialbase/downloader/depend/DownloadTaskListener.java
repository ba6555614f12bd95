package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Handles clicks on a task's notification; each returns true when it handled the click.
 */
public interface DownloadTaskListener {

    boolean onNotificationClick(DownloadInfo info);

    /**
     * A notification removal is reported apart from a click, with its own return value.
     */
    boolean onNotificationDelete(DownloadInfo info);

    boolean onNotificationAction(DownloadInfo info);
}

package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

public interface DownloadListProvider {
    /**
     * URLs of the tasks that are to be restarted when the cache has been restored.
     */
    List<String> getPendingUrls();
    /**
     * Restarts the given restored tasks; mode tells why.
     */
    void restartTasks(List<DownloadInfo> result, int mode);
}

package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.List;

public interface DownloadListProvider {
    List<String> getNames();
    /**
     * Updates the given list in place according to mode.
     */
    void applyStatus(List<DownloadInfo> result, int mode);
}

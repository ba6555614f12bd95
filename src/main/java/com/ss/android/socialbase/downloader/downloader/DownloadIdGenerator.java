package com.ss.android.socialbase.downloader.downloader;

public interface DownloadIdGenerator {
    /**
     * The id of the download of url into savePath.
     */
    int generateId(String url, String savePath);
}

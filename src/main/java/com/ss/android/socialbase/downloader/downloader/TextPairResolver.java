package com.ss.android.socialbase.downloader.downloader;

public interface TextPairResolver {
    /**
     * The id of the download of url into savePath.
     */
    int generateId(String url, String savePath);
}

package com.ss.android.socialbase.downloader.cache;

/**
 * Told once a restore has filled the caller's maps.
 */
public interface DownloadCompleteCallback {
    /**
     * Takes no data. The restored entries are already in the maps the caller supplied.
     */
    void onComplete();
}

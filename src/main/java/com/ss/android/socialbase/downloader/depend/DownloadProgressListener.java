package com.ss.android.socialbase.downloader.depend;

/**
 * Hears a task's state in the download process change.
 */
public interface DownloadProgressListener {

    /**
     * Argument order is id, then state. The binder dispatchStateChanged sends state first.
     */
    void onStateChanged(int id, int state);
}

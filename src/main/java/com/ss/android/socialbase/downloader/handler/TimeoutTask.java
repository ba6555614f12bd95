package com.ss.android.socialbase.downloader.handler;

/**
 * A running chunk writer whose range can be narrowed while it downloads, so its timeout checks
 * use the new end.
 */
public interface TimeoutTask {

    /**
     * Replaces the end and content length that later timeout checks of the running write compare
     * against.
     */
    void setRange(long end, long contentLen);
}

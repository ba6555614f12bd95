package com.ss.android.socialbase.downloader.downloader;

public interface DurationResolver {
    /**
     * The delay in milliseconds before the given retry, counting from 1, of at most maxRetries.
     */
    long computeDuration(int retry, int maxRetries);
}

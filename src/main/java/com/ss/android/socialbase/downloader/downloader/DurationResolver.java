package com.ss.android.socialbase.downloader.downloader;

public interface DurationResolver {
    /**
     * Computes a long duration from an int range.
     */
    long computeDuration(int minValue, int maxValue);
}

package com.ss.android.socialbase.downloader.downloader;

public interface TextPairResolver {
    /**
     * Compares two names and returns an int ordering.
     */
    int compareText(String name1, String name2);
}

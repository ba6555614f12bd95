package com.ss.android.socialbase.downloader.downloader;

public interface ChunkIndexResolver {
    /**
     * Maps a byte offset to an int index.
     */
    int toIndex(long offset);
}

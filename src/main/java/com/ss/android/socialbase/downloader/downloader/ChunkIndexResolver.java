package com.ss.android.socialbase.downloader.downloader;

public interface ChunkIndexResolver {
    /**
     * The number of chunks a download of the given length is split into.
     */
    int calculateChunkCount(long length);
}

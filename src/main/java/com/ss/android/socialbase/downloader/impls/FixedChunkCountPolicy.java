package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.ChunkIndexResolver;

/**
 * 始终返回 1。
 */
public class FixedChunkCountPolicy implements ChunkIndexResolver {

    @Override
    public int calculateChunkCount(long length) {
        // Ignores the length: every download is a single chunk.
        return 1;
    }
}

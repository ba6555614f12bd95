package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.ChunkIndexResolver;

/**
 * 始终返回 1。
 */
public class FixedChunkCountPolicy implements ChunkIndexResolver {

    @Override
    public int calculateChunkCount(long byteOffset) {
        // Ignores the offset, so every byte position maps to the same index 1.
        return 1;
    }
}

package com.ss.android.socialbase.downloader.writer;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Description: 将两个ChunkSink链接起来
 */

class ChainedChunkSink implements ChunkSink {

    private final ChunkSink first;
    private final ChunkSink second;

    ChainedChunkSink(ChunkSink first, ChunkSink second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(@NonNull ByteChunk chunk) throws IOException, SegmentWriteException {
        // Must be set before handing the chunk on, because the consumer may call chunk.owner.accept
        // as soon as it takes the chunk.
        chunk.owner = second;
        first.accept(chunk);
    }

}

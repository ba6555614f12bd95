package com.ss.android.socialbase.downloader.writer;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Description: ChunkSink
 * 接收数据块接口
 */

public interface ChunkSink {

    /**
     * May queue or write the chunk. Failures surface as IOException, or as SegmentWriteException
     * when the chunk's segment cannot be written.
     */
    void accept(@NonNull ByteChunk chunk) throws IOException, SegmentWriteException;
}

/*
 * Hands out empty chunks and takes them back for reuse; obtain may block or abort.
 */
package com.ss.android.socialbase.downloader.writer;

import androidx.annotation.NonNull;

public interface ChunkPool {

    @NonNull
    ByteChunk obtain() throws AbortException, InterruptedException;

    void recycle(@NonNull ByteChunk chunk);

}

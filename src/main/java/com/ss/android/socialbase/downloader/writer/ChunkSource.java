/*
 * Yields filled chunks in order, blocking until one arrives or the source aborts.
 */
package com.ss.android.socialbase.downloader.writer;

import androidx.annotation.NonNull;

public interface ChunkSource {

    @NonNull
    ByteChunk take() throws AbortException, InterruptedException;

}

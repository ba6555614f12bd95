/*
 * Fixed-size buffer: used counts valid bytes in data, and next links chunks into lists.
 */
package com.ss.android.socialbase.downloader.writer;

public final class ByteChunk {

    public ByteChunk next;
    ChunkSink owner;

    public final byte[] data;
    public int used;

    public ByteChunk(int capacity) {
        this.data = new byte[capacity];
    }

}

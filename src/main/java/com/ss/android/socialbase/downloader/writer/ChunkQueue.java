/*
 * Combines a bounded pool of empty chunks with a producer-consumer queue of filled ones, each a
 * linked list under its own lock. A writer obtains an empty chunk, fills it and passes it to
 * accept; the reader calls take and later recycles the chunk. Chunks are allocated lazily up to
 * maxCount, after which obtain blocks until one is recycled. take detaches the whole filled list
 * and serves the rest from cached without locking, so it assumes a single reader thread. abort
 * wakes every waiter so blocked calls throw AbortException.
 */
package com.ss.android.socialbase.downloader.writer;

import androidx.annotation.NonNull;

class ChunkQueue implements ChunkPool, ChunkSource, ChunkSink {

    private final int maxCount;
    private final int chunkSize;

    /**
     * Guards recycleHead, recycleTail and allocated.
     */
    private final Object recycleLock = new Object();
    private ByteChunk recycleHead;
    private ByteChunk recycleTail;
    private int allocated;

    /**
     * Guards filledHead and filledTail.
     */
    private final Object filledLock = new Object();
    private ByteChunk filledHead;
    private ByteChunk filledTail;

    // remainder of the last batch taken from the filled list, read without locking
    private ByteChunk cached;

    private volatile boolean aborted;

    ChunkQueue(int maxCount, int chunkSize) {
        // Example: (10, 4096) becomes maxCount 64 and chunkSize 8192.
        if (chunkSize < 8192) chunkSize = 8192;
        if (maxCount < 64) maxCount = 64;
        this.maxCount = maxCount;
        this.chunkSize = chunkSize;
    }

    @Override
    public void recycle(@NonNull ByteChunk chunk) {
        synchronized (recycleLock) {
            // Assumes chunk.next is null; a non-null next would splice extra nodes into the list.
            if (recycleTail == null) {
                recycleHead = chunk;
                recycleTail = chunk;
            } else {
                recycleTail.next = chunk;
                recycleTail = chunk;
            }
            // One chunk can satisfy only one waiting obtain, so notify is enough.
            recycleLock.notify();
        }
    }

    @Override
    public void accept(@NonNull ByteChunk chunk) {
        synchronized (filledLock) {
            if (filledTail == null) {
                filledHead = chunk;
                filledTail = chunk;
                // Notifies only on the empty-to-nonempty change, since take waits only while the
                // list is empty.
                filledLock.notify();
            } else {
                filledTail.next = chunk;
                filledTail = chunk;
            }
        }
    }

    /**
     * Takes each lock to notify it, so waiters wake, recheck aborted and throw.
     */
    public void abort() {
        aborted = true;
        synchronized (recycleLock) {
            recycleLock.notifyAll();
        }
        synchronized (filledLock) {
            filledLock.notifyAll();
        }
    }

    @Override
    public @NonNull
    ByteChunk take() throws AbortException, InterruptedException {
        // Fast path: if the filled list held A→B→C, the first take returns A and caches B, and the
        // next returns B and caches C.
        ByteChunk slice = cached;
        if (slice != null) {
            cached = slice.next;
            slice.next = null;
            return slice;
        }
        synchronized (filledLock) {
            while (true) {
                slice = filledHead;
                if (slice != null) {
                    cached = slice.next;
                    // Detaches the whole list at once, so producers start a fresh one.
                    filledHead = filledTail = null;
                    slice.next = null;
                    return slice;
                }
                // Checked only when nothing is queued, so chunks already filled are still
                // delivered after abort.
                if (aborted) throw new AbortException("read");
                filledLock.wait();
            }
        }
    }

    @Override
    public @NonNull
    ByteChunk obtain() throws AbortException, InterruptedException {
        synchronized (recycleLock) {
            // Fails even when recycled chunks are available.
            if (aborted) throw new AbortException("obtain");
            ByteChunk slice = recycleHead;
            if (slice == null) {
                if (allocated < maxCount) {
                    ++allocated;
                    return new ByteChunk(chunkSize);
                }
                while (true) {
                    // Waits in a loop because a wake-up may come from abort or be spurious.
                    recycleLock.wait();
                    if (aborted) throw new AbortException("obtain");
                    slice = recycleHead;
                    if (slice != null) break;
                }
            }
            recycleHead = slice.next;
            // Removing the last node clears the tail, so recycle restarts the list.
            if (slice == recycleTail) recycleTail = null;
            slice.next = null;
            return slice;
        }
    }
}

package com.ss.android.socialbase.downloader.depend;

/**
 * A per-task hook the task holds and hands on: answers a disk-space check for a task, and may
 * call the callback later.
 */
public interface Notifier {

    /**
     * taskId is a long here, while the binder service uses int ids.
     */
    boolean hasEnoughSpace(long taskId, long expectedFileLength, DiskSpaceCallback callback);

    interface DiskSpaceCallback {

        void onDiskSpaceCallback();
    }
}

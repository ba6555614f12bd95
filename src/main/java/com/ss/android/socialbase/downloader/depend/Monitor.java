package com.ss.android.socialbase.downloader.depend;

/**
 * A per-task hook the task holds and hands on: says whether the task's download is intercepted.
 */
public interface Monitor {

    /**
     * Takes no arguments, so the answer can rest only on state the hook holds.
     */
    boolean shouldIntercept();
}

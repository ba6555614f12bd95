package com.ss.android.socialbase.downloader.depend;

/**
 * A per-task hook the task holds and hands on.
 */
public interface Monitor {
}

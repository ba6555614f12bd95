package com.ss.android.socialbase.downloader.exception;

/**
 * Thrown while writing when the task has been asked to stop.
 */
public class DownloadStoppedException extends BaseException {
}

package com.ss.android.socialbase.downloader.exception;

/**
 * Thrown while writing when the task is paused or its download condition no longer holds.
 */
public class DownloadConditionException extends BaseException {
}

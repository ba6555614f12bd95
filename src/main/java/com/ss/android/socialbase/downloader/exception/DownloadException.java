package com.ss.android.socialbase.downloader.exception;

/**
 * A throwable wrapped by an ExceptionHandler.
 */
public class DownloadException extends BaseException {

    public DownloadException(int errorCode, Throwable throwable) {
        // Code and cause go to BaseException unchanged; no message is added.
        super(errorCode, throwable);
    }
}

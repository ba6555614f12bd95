package com.ss.android.socialbase.downloader.exception;

/**
 * A failure that ends the download as paused (-2) rather than failed.
 */
public class InterruptException extends BaseException {

    public InterruptException(int errorCode, String errorMsg) {
        // Code and message pass to BaseException unchanged; no cause is kept.
        super(errorCode, errorMsg);
    }
}

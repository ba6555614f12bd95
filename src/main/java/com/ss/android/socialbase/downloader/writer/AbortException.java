package com.ss.android.socialbase.downloader.writer;

/**
 * Thrown by a blocked take() or obtain() once the queue has been aborted.
 */
public class AbortException extends Exception {

    /**
     * Carries a message only; no cause is attached here.
     */
    public AbortException(String message) {
        super(message);
    }
}

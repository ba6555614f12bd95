package com.ss.android.socialbase.downloader.exception;

/**
 * A response that cannot be written, such as an empty body.
 */
public class ResponseException extends BaseException {

    public ResponseException(int errorCode, String errorMsg) {
        // Code and message pass to BaseException unchanged; no cause is kept.
        super(errorCode, errorMsg);
    }
}

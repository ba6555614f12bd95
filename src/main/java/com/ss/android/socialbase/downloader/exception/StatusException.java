/*
 * Adds a fixed secondary code beside the parent's code, but the inherited writeToParcel does not
 * write subCode.
 */
package com.ss.android.socialbase.downloader.exception;

public class StatusException extends BaseException {

    private final int subCode;

    public StatusException(int errorCode, int subCode, String errorMsg) {
        super(errorCode, errorMsg);
        this.subCode = subCode;
    }

    public int getSubCode() {
        return subCode;
    }
}

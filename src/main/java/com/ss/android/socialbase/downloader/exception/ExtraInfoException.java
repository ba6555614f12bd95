/*
 * Uses the no-argument parent constructor, so code is 0 and message null; extraInfo is not
 * parceled.
 */
package com.ss.android.socialbase.downloader.exception;

public class ExtraInfoException extends BaseException {

    private String extraInfo;

    public ExtraInfoException(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

}

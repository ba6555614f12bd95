/*
 * Adds a fluent setter that returns the same instance, so a description can be chained onto
 * construction.
 */
package com.ss.android.socialbase.downloader.exception;

public class DescribedException extends BaseException {

    public DescribedException(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    public DescribedException withDescription(String description) {
        setDescription(description);
        return this;
    }

    public String getDescriptionText() {
        return getDescription();
    }
}

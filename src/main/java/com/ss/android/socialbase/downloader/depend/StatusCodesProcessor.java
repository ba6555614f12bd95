package com.ss.android.socialbase.downloader.depend;

/**
 * A Processor that also gives the status codes it is meant for.
 */
public interface StatusCodesProcessor extends Processor {

    /**
     * Returns an array, so one processor may name several status codes.
     */
    int[] getStatusCodes();
}

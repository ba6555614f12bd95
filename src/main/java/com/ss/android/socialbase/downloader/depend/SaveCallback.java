package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;

/**
 * Result of saving a downloaded file under its target name.
 */
public interface SaveCallback {

    void onSuccess();

    /**
     * Failure carries the BaseException; success has no payload.
     */
    void onFailed(BaseException e);
}

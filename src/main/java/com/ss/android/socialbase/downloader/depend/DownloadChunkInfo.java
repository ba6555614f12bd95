package com.ss.android.socialbase.downloader.depend;

import android.net.Uri;

/**
 * Gives the content Uri of a downloaded file.
 */
public interface DownloadChunkInfo {

    /**
     * Authority and path both come from the caller; the Uri is built from them.
     */
    Uri getUri(String authority, String path);
}

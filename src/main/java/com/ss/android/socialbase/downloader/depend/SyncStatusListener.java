package com.ss.android.socialbase.downloader.depend;

/**
 * Hears the stored downloads being restored.
 */
public interface SyncStatusListener {

    /**
     * Only start and success are reported; a failed restore has no callback here.
     */
    void onSyncStart();

    void onSyncSuccess();
}

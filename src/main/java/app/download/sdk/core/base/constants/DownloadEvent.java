package app.download.sdk.core.base.constants;

/**
 * Stages of restoring the download cache, told to the sync listeners.
 */
public enum DownloadEvent {
    /**
     * SYNC_START comes before the restore; SYNC_SUCCESS only after it succeeds.
     */
    SYNC_START,
    SYNC_SUCCESS
}

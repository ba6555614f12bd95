package lib.download.sdk.core.base.constants;

/**
 * State of a task's retry after a delay (status 7).
 */
public enum DelayRetryType {
    /**
     * The delay-retry status itself is 7; see StatusUtils.isDelayRetryStatus.
     */
    DELAY_RETRY_NONE,
    DELAY_RETRY_DOWNLOADING,
    DELAY_RETRY_DOWNLOADED
}

package app.download.core.common.base.constants;

/**
 * State of a task's retry after its byte count came out wrong.
 */
public enum ByteInvalidRetryState {
    /**
     * Ordinals follow this order, so moving a constant changes any ordinal that was stored or
     * compared.
     */
    BYTE_INVALID_RETRY_STATUS_NONE,
    BYTE_INVALID_RETRY_STATUS_DOWNLOADING,
    BYTE_INVALID_RETRY_STATUS_DOWNLOADED
}

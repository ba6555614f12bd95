package lib.download.sdk.core.base.constants;

/**
 * State of a task that is restarted asynchronously, as another start of the same task merges
 * into it.
 */
public enum RestartType {
    /**
     * NONE is the state of a task with no asynchronous restart.
     */
    ASYNC_HANDLE_NONE,
    ASYNC_HANDLE_RESTART,
    ASYNC_HANDLE_WAITING,
    ASYNC_HANDLE_DOWNLOADING,
    ASYNC_HANDLE_DOWNLOADED
}

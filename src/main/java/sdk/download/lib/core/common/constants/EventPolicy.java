package sdk.download.lib.core.common.constants;

/**
 * Whether a task's status changes are reported as monitor events.
 */
public enum EventPolicy {
    /**
     * REPORT means status changes go out as monitor events; SUPPRESS means they do not.
     */
    REPORT,
    SUPPRESS
}

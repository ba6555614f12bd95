package sdk.download.common.core.base.constant;

/**
 * Which set of a task's listeners a listener belongs to. The ordinal crosses the binder, so the
 * order must not change.
 */
public enum ListenerType {
    /**
     * Ordinals are 0, 1 and 2 in this order; a new value goes after NOTIFICATION so these keep
     * theirs.
     */
    MAIN,
    SUB,
    NOTIFICATION
}

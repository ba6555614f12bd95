package lib.download.sdk.core.base.constants;

/**
 * How a task enters the engine: directly, at the end of the serial queue, or ahead of it.
 */
public enum EnqueueType {
    /**
     * NONE enters the engine directly, HEAD goes ahead of the serial queue, TAIL joins its end.
     */
    ENQUEUE_NONE,
    ENQUEUE_HEAD,
    ENQUEUE_TAIL
}

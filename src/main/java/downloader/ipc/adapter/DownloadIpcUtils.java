package downloader.ipc.adapter;

import sdk.download.common.core.base.constant.ListenerType;

/**
 * Helpers for values that cross the binder.
 */
public class DownloadIpcUtils {

    /**
     * The listener type whose ordinal was sent across the binder.
     */
    public static ListenerType toListenerType(int ordinal) {
        // Both sides must share the same enum order; an ordinal outside 0 to values().length - 1
        // throws ArrayIndexOutOfBoundsException.
        return ListenerType.values()[ordinal];
    }
}

package app.download.callback;

/**
 * Permission request result callback interface
 * Used to handle the result of permission requests
 */
public interface PermissionCallback {

    void onMessage(String message);

    /**
     * Signals that the request has ended; it carries no grant result itself.
     */
    void onDone();
}

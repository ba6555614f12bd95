package app.download.callback;

/**
 * Permission request result callback interface
 * Used to handle the result of permission requests
 */
public interface PermissionCallback {

    void onDenied(String permission);

    /**
     * Called when the requested permission was granted.
     */
    void onGranted();
}

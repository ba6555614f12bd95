package app.download.callback;

import android.content.Context;

/**
 * Interface for permission checking operations
 * 
 * This interface defines the contract for checking permission states,
 * providing a way to determine if a specific permission has been granted.
 */
public interface PermissionChecker {
    /**
     * Checks if a specific permission has been granted
     * @param context The context to check with
     * @param permission The permission to check
     * @return true if the permission is granted, false otherwise
     */
    boolean checkPermission(Context context, String permission);
}

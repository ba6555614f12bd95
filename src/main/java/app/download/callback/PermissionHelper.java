/*
 * Adds to PermissionChecker a second permission test, a request call that takes a
 * PermissionCallback, and a hook for an activity's permission result.
 */
package app.download.callback;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

public interface PermissionHelper extends PermissionChecker {
    
    void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    boolean hasPermission(@NonNull Context context, @NonNull String permission);

    void requestPermissions(@NonNull Activity activity, @NonNull String[] permission, PermissionCallback callback);

}

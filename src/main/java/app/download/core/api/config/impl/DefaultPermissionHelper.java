/*
 * Asks for runtime permissions and reports the result to one stored callback. requestPermissions
 * keeps the callback and asks the activity. The callback fires later, once the activity's result
 * is handed to onRequestPermissionsResult.
 */
package app.download.core.api.config.impl;

import app.download.callback.PermissionCallback;
import app.download.callback.PermissionHelper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * 请求运行时权限的实现
 */

public class DefaultPermissionHelper implements PermissionHelper {

    /**
     * Holds only the latest request's callback; a second request made before the first answer
     * replaces it.
     */
    private PermissionCallback callback;

    @Override
    public void requestPermissions(@NonNull Activity activity, @NonNull String[] permissions, PermissionCallback callback) {
        // Runtime permissions start at API 23. Earlier versions grant them at install, so the grant
        // is reported at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.callback = callback;
            // The request code is always 1, and onRequestPermissionsResult never checks it.
            activity.requestPermissions(permissions, 1);
        } else if (callback != null) {
            callback.onGranted();
        }
    }

    @Override
    public boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        // A null context counts as not granted.
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean checkPermission(Context context, String permission) {
        return hasPermission(context, permission);
    }

    @Override
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array or a missing callback reports nothing. Only index 0 is read, so
        // when several permissions are asked for, the first one alone decides between onDenied and
        // onGranted.
        if (grantResults.length > 0 && callback != null) {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                callback.onDenied(permissions[0]);
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.onGranted();
            }
        }
    }
}

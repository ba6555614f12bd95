/*
 * Static helpers to check and request runtime permissions; an empty permission list is logged as
 * an error and treated as not granted.
 */
package com.dratetia.module.feedback.permission;

import lib.common.base.log.util.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasPermissions(Context context, String... permissions) {
        if (permissions.length <= 0) {
            Logger.error("WTF! no permission?");
            return false;
        }

        // Stops at the first permission not granted, so only that one is logged; for example, with
        // camera granted and storage denied, the result is false after the storage check.
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(context, per) != PackageManager.PERMISSION_GRANTED) {
                Logger.warn("no permission: " + per);
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        if (permissions.length <= 0) {
            Logger.error("WTF! no permission?");
            return;
        }
        // The outcome arrives later in the activity's onRequestPermissionsResult, tagged with this
        // request code.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }


}

/*
 * Runs permission requests through a delegate activity and hands each result back by key.
 * requestPermissions stores the callback under a key made from the current time in milliseconds,
 * then starts the request with that key. The first notify call for that key removes the callback
 * and invokes it, so a later notify for the same key does nothing.
 */
package app.download.core;

import app.download.controller.ExceptionReporter;

import android.text.TextUtils;

import com.ss.android.downloadlib.activity.TTDelegateActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PermissionUtils {
    /**
     * Pending callbacks keyed by request. An entry lives from requestPermissions until the first
     * notify for its key.
     */
    private static Map<String, PermissionCallback> callbacks = Collections.synchronizedMap(new HashMap<>());

    public interface PermissionCallback {
        void onComplete();

        void onCompleteWithData(String permission);
    }

    public static void notifyComplete(String key) {
        if (!TextUtils.isEmpty(key)) {
            PermissionCallback callback = unregisterCallback(key);
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    private static void registerCallback(String key, PermissionCallback callback) {
        if (!TextUtils.isEmpty(key) && callback != null) {
            callbacks.put(key, callback);
        }
    }

    public static void notifyWithData(String key, String permission) {
        if (!TextUtils.isEmpty(key)) {
            PermissionCallback callback = unregisterCallback(key);
            if (callback != null) {
                callback.onCompleteWithData(permission);
            }
        }
    }

    public static void requestPermissions(String[] permissions, PermissionCallback callback) {
        // A null or empty permissions array starts nothing, so the callback is never called.
        if (permissions != null && permissions.length > 0) {
            // Two requests in the same millisecond share a key, and the second put replaces the
            // first callback.
            String key = String.valueOf(System.currentTimeMillis());
            // A null callback is not stored, but the request still starts; notify then finds
            // nothing to call.
            registerCallback(key, callback);
            TTDelegateActivity.startPermissionRequest(key, permissions);
        }
    }

    private static PermissionCallback unregisterCallback(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return callbacks.remove(key);
    }

    /**
     * Checks against the app context, using the permission helper that ExceptionReporter supplies.
     */
    public static boolean hasPermission(String permission) {
        return ExceptionReporter.getPermissionHelper().hasPermission(ExceptionReporter.getAppContext(), permission);
    }
}

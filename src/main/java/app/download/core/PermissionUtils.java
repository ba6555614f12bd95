package app.download.core;

import app.download.controller.ExceptionReporter;

import android.text.TextUtils;

import com.ss.android.downloadlib.activity.TTDelegateActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds callbacks keyed by request id until the result arrives. Each fires at most once, since it
 * is removed before being called.
 */
public class PermissionUtils {
    private static Map<String, PermissionCallback> map = Collections.synchronizedMap(new HashMap<>());

    public interface PermissionCallback {
        void onComplete();

        void onCompleteWithData(String str);
    }

    public static void notifyComplete(String str) {
        if (!TextUtils.isEmpty(str)) {
            PermissionCallback remove = unregisterCallback(str);
            if (remove != null) {
                remove.onComplete();
            }
        }
    }

    private static void registerCallback(String str, PermissionCallback callback) {
        if (!TextUtils.isEmpty(str) && callback != null) {
            map.put(str, callback);
        }
    }

    public static void notifyWithData(String str, String str2) {
        if (!TextUtils.isEmpty(str)) {
            PermissionCallback remove = unregisterCallback(str);
            if (remove != null) {
                remove.onCompleteWithData(str2);
            }
        }
    }

    /**
     * The key is the current time in milliseconds, so a second request in the same millisecond
     * replaces the first callback. A null or empty array does nothing, and the callback never
     * fires.
     */
    public static void requestPermissions(String[] strArr, PermissionCallback callback) {
        if (strArr != null && strArr.length > 0) {
            String valueOf = String.valueOf(System.currentTimeMillis());
            registerCallback(valueOf, callback);
            TTDelegateActivity.startPermissionRequest(valueOf, strArr);
        }
    }

    private static PermissionCallback unregisterCallback(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return map.remove(str);
    }

    public static boolean hasPermission(String str) {
        return ExceptionReporter.getPermissionChecker().hasPermission(ExceptionReporter.getAppContext(), str);
    }
}

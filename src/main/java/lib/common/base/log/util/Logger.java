/*
 * Writes messages to logcat under one tag; log and debug both use debug priority.
 */
package lib.common.base.log.util;

import android.util.Log;

/**
 * The app's log.
 */
public class Logger {

    private static final String TAG = "tizdzz";

    public static void log(String message) {
        // String.valueOf logs a null message as the text null.
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}

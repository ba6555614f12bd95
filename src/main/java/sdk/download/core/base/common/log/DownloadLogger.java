/*
 * Wraps android.util.Log with several aliases per level. Every message goes through
 * String.valueOf, so a null message is logged as the text null.
 */
package sdk.download.core.base.common.log;

import android.util.Log;

/**
 * The download engine's log, over android.util.Log.
 */
public class DownloadLogger {

    /**
     * The tag for the overloads that take none.
     */
    private static final String TAG = "Downloader";

    /**
     * Checks Log.isLoggable at DEBUG for this tag only; the debug-level methods below do not
     * consult it.
     */
    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    /**
     * Writes under the default tag.
     */
    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    /**
     * The only overload that also logs a throwable's stack trace.
     */
    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}

/*
 * Sends log lines to whatever EventReceiver ExceptionReporter holds at the moment of the call.
 * Each line is tagged with the android.util.Log priority constant for verbose, debug or error.
 * When no receiver is set, the calls do nothing, and nothing is written to logcat here.
 */
package app.download.core;

import app.download.callback.EventReceiver;
import app.download.controller.ExceptionReporter;

import android.util.Log;

import org.json.JSONObject;

public class Logger {
    /**
     * The two-argument form forwards with a null extra.
     */
    public static void logError(String tag, String message) {
        logError(tag, message, null);
    }

    public static void logVerbose(String tag, String message, JSONObject extra) {
        EventReceiver eventReceiver = ExceptionReporter.getEventReceiver();
        if (eventReceiver != null) {
            eventReceiver.onEvent(Log.VERBOSE, tag, message, extra);
        }
    }

    public static void logDebug(String tag, String message, JSONObject extra) {
        EventReceiver eventReceiver = ExceptionReporter.getEventReceiver();
        if (eventReceiver != null) {
            eventReceiver.onEvent(Log.DEBUG, tag, message, extra);
        }
    }

    public static void logError(String tag, String message, JSONObject extra) {
        EventReceiver eventReceiver = ExceptionReporter.getEventReceiver();
        if (eventReceiver != null) {
            eventReceiver.onEvent(Log.ERROR, tag, message, extra);
        }
    }
}

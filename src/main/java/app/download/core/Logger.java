package app.download.core;

import app.download.callback.EventReceiver;
import app.download.controller.ExceptionReporter;

import org.json.JSONObject;

/**
 * Calls are dropped, not queued, while ExceptionReporter has no event receiver. The first onEvent
 * argument is the level: 2 verbose, 3 debug, 6 error.
 */
public class Logger {
    /**
     * Sends no extra JSON.
     */
    public static void logError(String str, String str2) {
        logError(str, str2, null);
    }

    public static void logVerbose(String str, String str2, JSONObject jSONObject) {
        EventReceiver eventReceiver = ExceptionReporter.getEventReceiver();
        if (eventReceiver != null) {
            eventReceiver.onEvent(2, str, str2, jSONObject);
        }
    }

    public static void logDebug(String str, String str2, JSONObject jSONObject) {
        EventReceiver eventReceiver = ExceptionReporter.getEventReceiver();
        if (eventReceiver != null) {
            eventReceiver.onEvent(3, str, str2, jSONObject);
        }
    }

    public static void logError(String str, String str2, JSONObject jSONObject) {
        EventReceiver eventReceiver = ExceptionReporter.getEventReceiver();
        if (eventReceiver != null) {
            eventReceiver.onEvent(6, str, str2, jSONObject);
        }
    }
}

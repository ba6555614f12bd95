package com.ss.android.downloadlib.addownload.compliance;

import app.ad.download.core.AdEventReporter;

import org.json.JSONObject;

/**
 * The events of the compliance screens, under the ad's id.
 */
public class AppEventTracker {

    public static void sendEvent(String label, long appId) {
        AdEventReporter.getInstance().sendEvent(label, appId, new JSONObject());
    }

    public static void sendShowEvent(String label, long appId) {
        // Sends the same event as sendEvent.
        sendEvent(label, appId);
    }

    /** An error of the screens, e.g. 8 when the app icon could not be loaded. */
    public static void reportError(int code, long appId) {
        // The error code goes in the payload under "error_code"; the label is always
        // "lp_compliance_error".
        AdEventReporter.getInstance().sendEvent("lp_compliance_error", appId, AdEventReporter.json("error_code", code));
    }
}

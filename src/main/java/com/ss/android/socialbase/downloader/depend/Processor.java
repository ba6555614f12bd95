package com.ss.android.socialbase.downloader.depend;

import org.json.JSONObject;

/**
 * Receives a task's monitor events.
 */
public interface Processor {

    /**
     * Each event is one JSONObject; its fields are set by the sender.
     */
    void onEvent(JSONObject event);

    String getEventTag();
}

package com.ss.android.socialbase.downloader.depend;

import org.json.JSONObject;

/**
 * The host's global download settings.
 */
public interface DownloadSettings {

    /**
     * All settings arrive as one JSONObject; no lookup by key is offered here.
     */
    JSONObject getSettings();
}

package app.download.model;

import org.json.JSONObject;

/**
 * Per-click event configuration of an ad download: the event tag and refer its events carry, the
 * v3 event flag and the download mode (0 is the direct mode).
 */
public interface DownloadConfig {

    Object getPayload();

    String getBackupUrl();

    String getDirectory();

    String getEtag();

    String getName();

    String getUrl();

    String getTitle();

    String getEventRefer();

    String getEventTag();

    String getMd5();

    /**
     * 0 is the direct mode. setDownloadMode can change the mode after the config is bound, and
     * setUrl the URL.
     */
    int getDownloadMode();

    boolean isActive();

    boolean isV3Event();

    JSONObject getExtraJson();

    JSONObject getResultJson();

    void setDownloadMode(int mode);

    void setUrl(String url);
}

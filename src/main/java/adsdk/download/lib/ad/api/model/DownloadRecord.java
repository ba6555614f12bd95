/*
 * Declares the read-only view of one ad download record: its ids, URLs, package, event and funnel
 * settings, extra JSON, and the ad model, event config and control flags derived from it.
 * Implementations may return null for optional parts such as track URLs, payload, and the cache or
 * replay JSON.
 */
package adsdk.download.lib.ad.api.model;

import app.download.model.AdDownloadModel;
import app.download.model.DownloadControl;
import app.download.model.DownloadConfig;

import java.util.List;

import org.json.JSONObject;

public interface DownloadRecord {

    int getDefaultMode();

    String getDownloadUrl();

    JSONObject getExtras();

    long getExtValue();

    String getEventTag();

    long getId();

    boolean isAd();

    String getLogExtra();

    String getPackageName();

    AdDownloadModel getAdInfo();

    /**
     * The control flags built from the model, a ShortInfo in NativeDownloadModel.
     */
    DownloadControl getShortInfo();

    DownloadConfig getConfig();

    String getEventRefer();

    boolean isV3Event();

    int getFunnelType();

    String getOpenUrl();

    List<String> getTrackUrls();

    Object getPayload();

    JSONObject getOptionalJson();

    JSONObject getCacheJson();

    JSONObject getReplayJson();

    int getDownloadId();

    boolean isEnableNewActivity();
}

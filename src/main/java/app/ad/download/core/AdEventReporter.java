package app.ad.download.core;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;
import app.download.controller.ModelBox;
import app.download.core.AdConfigUtils;
import app.download.core.Logger;
import app.download.core.ModelBoxManager;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.json.JSONObject;

/**
 * The ad events of the download layer: each goes to the layer's event log under its label, with
 * the ad id and its values.
 */
public class AdEventReporter {
    private static final AdEventReporter INSTANCE = new AdEventReporter();

    public static AdEventReporter getInstance() {
        return INSTANCE;
    }

    /** A click of the given type (1 install check, 2 download) or a status report of the ad. */
    public void sendAdEvent(long adId, int type) {
        sendEvent("ad_click", adId, json("type", type));
    }

    /** The user denied a permission the download needed (1 storage). */
    public void sendDeniedEvent(long adId, int type) {
        sendEvent("permission_denied", adId, json("type", type));
    }

    /** A download status of the ad (2 info, 3 active, 4 paused, 5 finished) with its record. */
    public void sendDownloadEvent(long adId, int type, DownloadInfo info) {
        sendEvent("download_status", adId, info == null ? json("type", type) : json("type", type, "download_id", info.getId(),
                "status", info.getStatus(), "current_bytes", info.getCurBytes(), "total_bytes", info.getTotalBytes()));
    }

    public void sendJsonEvent(String label, JSONObject data, ModelBox box) {
        sendEvent(label, box == null ? 0 : box.id, data == null ? new JSONObject() : data);
    }

    public void sendValueEvent(String label, int value, ModelBox box) {
        sendJsonEvent(label, json("value", value), box);
    }

    /** The first start of a download, for the ad whose record it is. */
    public void sendStartEvent(DownloadInfo info) {
        NativeDownloadModel model = ModelBoxManager.getInstance().getNativeModel(info);
        sendEvent("download_start", model == null ? 0 : model.getId(), json("download_id", info == null ? 0 : info.getId()));
    }

    public void reportEvent(String label, NativeDownloadModel model) {
        if (model != null) {
            sendEvent(label, model.getId(), json("download_id", model.getDownloadId()));
        }
    }

    public void reportError(long adId, BaseException e) {
        sendEvent("download_failed", adId, e == null ? new JSONObject() : json("error_code", e.getErrorCode(), "error_msg", e.getErrorMsg()));
    }

    public void sendEvent(String label, long adId, JSONObject data) {
        AdConfigUtils.putJsonOpt(data, "ad_id", adId);
        Logger.logDebug("AdEventReporter", label, data);
    }

    /** A JSON object of the given keys, each followed by its value. */
    public static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            AdConfigUtils.putJsonOpt(json, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }
}

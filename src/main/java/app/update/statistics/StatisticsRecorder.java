/*
 * Serialises each ChannelStatistics in the store's snapshot with one Gson instance, logs the JSON,
 * then gives the string and a parsed JSONObject to the holder's callback when there is one.
 */
package app.update.statistics;

import com.bykv.vk.openvk.preload.geckox.statistic.model.ChannelStatistics;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.DebugLog;
import sdk.core.lib.common.util.update.StatisticsHolder;

/**
 * Reports a pipeline's statistics, one JSON record per channel, to the debug log and to the
 * holder's JsonCallback.
 */
final class StatisticsRecorder {

    private StatisticsRecorder() {
    }

    static void record(StatisticsHolder holder, StatisticsStore store) {
        Gson gson = new Gson();
        for (ChannelStatistics statistics : store.snapshot()) {
            String json = gson.toJson(statistics);
            DebugLog.d("gecko-debug-tag", "update statistics:", json);
            // Fetched again for each record; when it is null the record is logged but not
            // delivered.
            JsonCallback callback = holder.getJsonCallback();
            if (callback == null) {
                continue;
            }
            try {
                callback.onJson(json, new JSONObject(json));
            } catch (JSONException e) {
                DebugLog.e("gecko-debug-tag", "bad statistics json", e);
            }
        }
    }
}

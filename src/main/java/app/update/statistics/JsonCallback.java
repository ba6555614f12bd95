/*
 * Callback that receives a JSON string together with a statistics JSONObject.
 */
package app.update.statistics;

import org.json.JSONObject;

public interface JsonCallback {
    void onJson(String json, JSONObject statistics);
}

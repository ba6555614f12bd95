package app.download.sdk.core.base.monitor;

import org.json.JSONObject;

/**
 * Hears the result of a request whose answer is a JSON object.
 */
public interface JsonEventListener {

    /**
     * what and traceId name the request; both outcomes carry a settings object.
     */
    void onSuccess(int what, String traceId, JSONObject settings);

    void onFailure(int what, String traceId, JSONObject settings);
}

/*
 * Receives a response body string with its status code and options.
 */
package app.download.callback;

import org.json.JSONObject;

public interface JsonResponseHandler {
    void onResponse(String responseJson, int statusCode, JSONObject options);
}

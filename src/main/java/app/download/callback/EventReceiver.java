package app.download.callback;

import org.json.JSONObject;

public interface EventReceiver {
    /**
     * status is a string here, whereas AdDownloadModel.getStatus returns an int.
     */
    void onEvent(int downloadId, String status, String filePath, JSONObject extra);
}

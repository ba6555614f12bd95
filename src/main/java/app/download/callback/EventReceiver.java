package app.download.callback;

import org.json.JSONObject;

public interface EventReceiver {
    /**
     * The first argument is the log level: 2 verbose, 3 debug, 6 error (see core.Logger).
     */
    void onEvent(int downloadId, String status, String filePath, JSONObject extra);
}

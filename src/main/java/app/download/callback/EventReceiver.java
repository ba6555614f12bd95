package app.download.callback;

import org.json.JSONObject;

public interface EventReceiver {
    /**
     * level is the log level: 2 verbose, 3 debug, 6 error (see core.Logger).
     */
    void onEvent(int level, String tag, String message, JSONObject extra);
}

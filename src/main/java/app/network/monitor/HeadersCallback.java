package app.network.monitor;

import java.util.Map;

/**
 * Callback that receives response headers as a name-to-value string map.
 */
public interface HeadersCallback {

    void onHeaders( Map<String, String> headers);
}

package analytics.core;

import java.util.Map;

/**
 * Hears each event that Analytics passes to its sink.
 */
public interface EventObserver {

    void onEvent(String eventName, Map<String, ?> eventParams);
}

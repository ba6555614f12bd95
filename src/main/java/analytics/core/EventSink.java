package analytics.core;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Where Analytics sends what it tracks.
 */
public interface EventSink {

    void onForegroundStateChanged(ForegroundMonitor.ForegroundState state);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void trackEvent(Context context, String key, String value);

    void trackPageView(Context context, String key);

    void trackEventWithParams(Context context, String eventName, Map<String, ?> eventParams);
}

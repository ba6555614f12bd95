package analytics.core;

import lib.common.base.log.util.Logger;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * The app's sink: records what Analytics tracks to the log.
 */
public class LogEventSink implements EventSink {

    @Override
    public void onForegroundStateChanged(ForegroundMonitor.ForegroundState state) {
        Logger.log("analytics foreground " + state);
    }

    @Override
    public void onResume(Activity activity) {
        Logger.log("analytics resume " + activity.getClass().getSimpleName());
    }

    @Override
    public void onPause(Activity activity) {
        Logger.log("analytics pause " + activity.getClass().getSimpleName());
    }

    @Override
    public void trackEvent(Context context, String key, String value) {
        Logger.log("analytics event " + key + "=" + value);
    }

    @Override
    public void trackPageView(Context context, String key) {
        Logger.log("analytics page " + key);
    }

    @Override
    public void trackEventWithParams(Context context, String eventName, Map<String, ?> eventParams) {
        Logger.log("analytics event " + eventName + " " + eventParams);
    }
}

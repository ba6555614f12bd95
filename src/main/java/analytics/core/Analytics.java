/*
 * A static front for analytics that passes lifecycle calls and events to one EventSink, set by the
 * first init call, and drops them while no sink is set. Each resume or pause call with a non-null
 * activity updates the ForegroundMonitor singleton first, even before init. A listener registered
 * when the class loads passes foreground changes on to the sink once it exists. Only events with
 * parameters also reach the observers, which run on the caller's thread before the sink.
 */
package analytics.core;

import lib.common.base.log.util.Logger;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 统计入口
 */
public class Analytics {

    static {
        new HashMap<>();
        new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    /**
     * Null until init, and isReady only tests this field, so every sink call before init is
     * skipped without error.
     */
    private static EventSink sink;

    /**
     * Copy-on-write lets an observer be added while a notification loop runs without disturbing
     * it. Duplicates are kept, so an observer added twice is called twice.
     */
    private static final List<EventObserver> observers = new CopyOnWriteArrayList<>();

    private static final ForegroundMonitor.ForegroundListener foregroundListener = new ForegroundMonitor.ForegroundListener() {

        @Override
        public void onStateChanged(ForegroundMonitor.ForegroundState state) {
            // Foreground changes that arrive before init are not queued, so the sink only sees
            // changes that happen after init.
            if (isReady()) sink.onForegroundStateChanged(state);
        }
    };

    static {
        ForegroundMonitor.getInstance().addListener(foregroundListener);
    }

    public static void addObserver(EventObserver observer) {
        observers.add(observer);
    }

    public static boolean isReady() {
        return sink != null;
    }

    public static void init(Context context, @NonNull EventSink sink) {
        // The first sink wins, and later calls leave it unchanged.
        if (Analytics.sink == null) {
            Analytics.sink = sink;
        }
    }

    private static void notifyObservers(final String eventName, final Map<String, ?> eventParams) {
        for (EventObserver observer : observers) {
            observer.onEvent(eventName, eventParams);
        }
    }

    public static void onResume(Activity context) {
        if (context == null) {
            Logger.log("unexpected null context in onResume");
            return;
        }
        final ForegroundMonitor foregroundMonitor = ForegroundMonitor.getInstance();
        // The monitor is updated whether or not a sink is set, so foreground state is already
        // correct when init happens later.
        foregroundMonitor.onActivityResumed(context);
        if (isReady()) {
            sink.onResume(context);
        }
    }

    public static void trackEvent(Context context, String key, String value) {
        if (context == null) {
            Logger.log("unexpected null context in onReg");
            return;
        }
        if (isReady()) {
            sink.trackEvent(context, key, value);
        }
    }

    public static void trackPageView(Context context, String key) {
        if (context == null) {
            Logger.log("unexpected null context in onReg");
            return;
        }
        if (isReady()) {
            sink.trackPageView(context, key);
        }
    }

    public static void trackEventWithParams(Context context, final String eventName, final HashMap<String, ?> eventParams) {
        if (context == null) {
            Logger.log("unexpected null context in onReg");
            return;
        }

        if (isReady()) {
            // Observers get the event only when a sink is set, and before the sink gets it.
            notifyObservers(eventName, eventParams);
            sink.trackEventWithParams(context, eventName, eventParams);
        }
    }

    public static void onPause(Activity context) {
        if (context == null) {
            Logger.log("unexpected null context in onPause");
            return;
        }
        final ForegroundMonitor foregroundMonitor = ForegroundMonitor.getInstance();
        foregroundMonitor.onActivityPaused(context);
        if (isReady()) {
            sink.onPause(context);
        }
    }

}

/*
 * Tests the static Analytics front. Calls made before init are dropped; after init each call
 * reaches the EventSink, and events with parameters also reach the registered observers.
 * Foreground state follows resume and pause: IN_FOREGROUND comes once the main looper runs, and
 * NOT_IN_FOREGROUND only after a delay, which the test covers by idling the looper 31 seconds.
 * Analytics keeps its sink in a static field, so a reflection step clears it before each test.
 */
package analytics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTest {

    /**
     * Records each sink and observer call as a string, so the order of all calls is checked in one
     * assertion.
     */
    private final List<String> seen = new ArrayList<>();

    private final EventSink sink = new EventSink() {
        @Override
        public void onForegroundStateChanged(ForegroundMonitor.ForegroundState state) {
            seen.add("state " + state);
        }

        @Override
        public void onResume(Activity activity) {
            seen.add("resume");
        }

        @Override
        public void onPause(Activity activity) {
            seen.add("pause");
        }

        @Override
        public void trackEvent(Context context, String key, String value) {
            seen.add("event " + key + "=" + value);
        }

        @Override
        public void trackPageView(Context context, String key) {
            seen.add("page " + key);
        }

        @Override
        public void trackEventWithParams(Context context, String eventName, Map<String, ?> eventParams) {
            seen.add("params " + eventName + eventParams);
        }
    };

    @Before
    public void clearTheSink() throws Exception {
        // the sink is static and kept for the whole process: start each test without one
        Field field = Analytics.class.getDeclaredField("sink");
        field.setAccessible(true);
        // The field is static, so the instance argument is null; writing null leaves Analytics
        // uninitialised.
        field.set(null, null);
    }

    @Test
    public void passesEverythingToTheSinkAndObserversOnceInitialisedAndDropsItBefore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The observer is added before init and still hears the event sent after init; in the
        // expected list it comes before the sink's params entry.
        Analytics.addObserver((name, params) -> seen.add("observer " + name));

        Analytics.trackEvent(activity, "early", "1");
        Analytics.trackEventWithParams(activity, "early", new HashMap<>());
        Analytics.onResume(activity);
        ShadowLooper.idleMainLooper();
        // Nothing reached the sink or the observer before init, even after the looper ran.
        assertTrue(seen.isEmpty());
        Analytics.onPause(activity);
        // Runs out any delayed work the early pause may have scheduled, so the checks below start
        // from a quiet looper.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);

        Analytics.init(activity, sink);
        assertTrue(Analytics.isReady());
        Analytics.onResume(activity);
        ShadowLooper.idleMainLooper();
        Analytics.trackEvent(activity, "key", "value");
        Analytics.trackPageView(activity, "page");
        HashMap<String, String> params = new HashMap<>();
        params.put("a", "b");
        Analytics.trackEventWithParams(activity, "name", params);
        Analytics.onPause(activity);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);

        // The resume passes through at once and its foreground state follows after the looper
        // runs; the observer gets the event name before the sink gets the params; the pause comes
        // before the background state, which waited for the long idle.
        assertEquals(List.of("resume", "state IN_FOREGROUND", "event key=value", "page page",
                "observer name", "params name{a=b}", "pause", "state NOT_IN_FOREGROUND"), seen);

        // a short trip to the background is not reported
        seen.clear();
        Analytics.onResume(activity);
        ShadowLooper.idleMainLooper();
        Analytics.onPause(activity);
        Analytics.onResume(activity);
        // The app resumed again before the delay ran out, so neither NOT_IN_FOREGROUND nor a
        // second IN_FOREGROUND appears, only the raw calls.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(List.of("resume", "state IN_FOREGROUND", "pause", "resume"), seen);
    }
}

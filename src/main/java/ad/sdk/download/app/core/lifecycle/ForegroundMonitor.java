package ad.sdk.download.app.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether one of the app's activities is resumed, and calls back when the app comes to the
 * front or leaves it.
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    public interface Callback {
        void onResume();

        void onPause();
    }

    private static final ForegroundMonitor INSTANCE = new ForegroundMonitor();

    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private int resumedCount;
    private Application application;

    public static ForegroundMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Starts following the activities of the context's application; again for the same one does
     * nothing.
     */
    public synchronized void register(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application && appContext != application) {
            application = (Application) appContext;
            application.registerActivityLifecycleCallbacks(this);
            resumedCount = 0;
        }
    }

    public boolean isForeground() {
        return resumedCount > 0;
    }

    public void addListener(Callback callback) {
        callbacks.add(callback);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (resumedCount++ == 0) {
            for (Callback callback : callbacks) {
                callback.onResume();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumedCount > 0 && --resumedCount == 0) {
            for (Callback callback : callbacks) {
                callback.onPause();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

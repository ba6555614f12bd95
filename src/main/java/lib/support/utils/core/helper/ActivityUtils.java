package lib.support.utils.core.helper;

import android.app.Activity;

public class ActivityUtils {

    /**
     * True when the activity is null, finishing or destroyed.
     */
    public static boolean isActivityGone(Activity activity) {
        // Short-circuits, so a null activity is never dereferenced.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}

package com.ss.android.downloadlib.addownload.compliance;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that hosts the compliance dialog, so the screens opened from it can close it.
 */
public class DownloadController {
    private static final DownloadController INSTANCE = new DownloadController();

    private WeakReference<Activity> activityRef;

    public static DownloadController getInstance() {
        return INSTANCE;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }
}

package com.ss.android.downloadlib.addownload.compliance;

import app.download.core.DownloadManager;
import app.download.core.ModelBoxManager;
import app.download.model.AdDownloadModel;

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

    /** Starts the download of the ad whose app information was shown, as a click on it. */
    public void startDownload(long appId) {
        AdDownloadModel model = ModelBoxManager.getInstance().getAdModel(appId);
        app.download.controller.DownloadController task = model == null ? null : DownloadManager.getInstance().findTask(model.getDownloadUrl());
        if (task != null) {
            task.checkPermissionAndStart(true, true);
        }
    }
}

/*
 * Runs automatic APK installs one at a time, holding background requests in a short queue of
 * download ids. enqueueInstall decides for each request whether to install now, to retry the
 * decision a second later, or to queue the id. processQueue takes the oldest id, starts its
 * install on the main thread and reschedules itself 20 seconds later; app resume and completed
 * downloads also drive it. The queue, the installing flag and both timestamps live in one
 * process-wide instance that all of these paths share.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Queue;

import ad.sdk.download.app.core.lifecycle.ForegroundMonitor;
import sdk.download.core.base.common.log.DownloadLogger;
import app.download.settings.AppSettings;

public class ActivityStackHelper {
    private SoftReference<JumpUnknownSourceActivity> activityRef;
    /**
     * Holds download ids, oldest first; every poll, trim and offer runs inside a block
     * synchronized on the queue itself.
     */
    private final Queue<Integer> installQueue = new ArrayDeque<>();
    /**
     * Set when the installer returns 1 and cleared only when processQueue finds the queue empty.
     * Below Android 10, a true value sends background requests to the queue.
     */
    private boolean installing = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so removeCallbacks and hasCallbacks can find a pending queue run
     * and avoid stacking several.
     */
    private Runnable queueRunnable = new Runnable() {
        @Override
        public void run() {
            processQueue();
        }
    };
    /**
     * Time of the last resume that actually processed the queue; used to throttle processing
     * driven by resume.
     */
    private long lastResumeTime;
    private long lastInstallTime;

    private static class InstanceHolder {
        private static final ActivityStackHelper instance = new ActivityStackHelper();
    }

    public static ActivityStackHelper getInstance() {
        return InstanceHolder.instance;
    }

    private int doInstall(Context context, int downloadId, boolean byUser) {
        int installResult = AppInstallUtils.installDownloadedApk(context, downloadId, byUser);
        if (installResult == 1) {
            installing = true;
        }
        // Stamped even when the install fails, so any attempt holds back the next automatic one
        // for a second.
        lastInstallTime = System.currentTimeMillis();
        return installResult;
    }

    private void processQueue() {
        // On Android 10 and above queued installs only start while the app is in the foreground
        if (Build.VERSION.SDK_INT >= 29 && !ForegroundMonitor.getInstance().isForeground())
            return;
        Integer downloadId = null;
        synchronized (installQueue) {
            downloadId = installQueue.poll();
        }
        // Cancels pending runs so that at most one is scheduled after this call.
        handler.removeCallbacks(queueRunnable);
        // An empty queue ends the cycle: installing is cleared and nothing is rescheduled.
        if (downloadId != null) {
            final Context appContext = DownloadComponentManager.getAppContext();
            final Integer finalDownloadId = downloadId;
            // The installer is always invoked on the main thread; off it, the call is posted and
            // this method does not wait for it.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        doInstall(appContext, finalDownloadId, false);
                    }
                });
            } else {
                doInstall(appContext, finalDownloadId, false);
            }
            // For example, three ids processed in the foreground start at t, t+20 s and t+40 s,
            // and the fourth run finds the queue empty.
            handler.postDelayed(queueRunnable, 20000L);
        } else installing = false;
    }

    private boolean isRecentlyInstalled() {
        // For example, a last attempt at 10,000 ms and a request at 10,600 ms give 600 < 1000, so
        // the request is deferred.
        return System.currentTimeMillis() - lastInstallTime < 1000;
    }

    private ActivityStackHelper() {
        ForegroundMonitor.getInstance().addListener(new ForegroundMonitor.Callback() {
            @Override
            public void onResume() {
                if (installQueue.isEmpty()) return;
                long delay = AppSettings.empty().getLong("install_on_resume_install_interval", 2 * 60 * 1000);
                long current = System.currentTimeMillis();
                // Inside the interval the run is pushed to the interval's end: an interval of
                // 120,000 ms with the last processed resume 30,000 ms ago posts it in 90,000 ms.
                // Handler.hasCallbacks exists only from API 29, hence the SDK check first.
                if ((current - lastResumeTime) < delay) {
                    if (Build.VERSION.SDK_INT < 29 || !handler.hasCallbacks(queueRunnable)) {
                        handler.postDelayed(queueRunnable, delay - (current - lastResumeTime));
                    }
                    return;
                }
                lastResumeTime = System.currentTimeMillis();
                processQueue();
            }

            @Override
            public void onPause() {

            }
        });
    }

    public JumpUnknownSourceActivity takeActivity() {
        // Hands the activity out once and forgets it; returns null if none was set, if the soft
        // reference was cleared, or on a second call.
        JumpUnknownSourceActivity activity = activityRef == null ? null : activityRef.get();
        activityRef = null;
        return activity;
    }

    /**
     * A true byUser bypasses all queueing. Returns 1 when the install is deferred or queued, otherwise
     * the installer's result.
     */
    public int enqueueInstall(final Context context, final int downloadId, final boolean byUser) {
        if (byUser) {
            // Goes through doInstall, so it also stamps lastInstallTime and delays automatic
            // requests by a second.
            return doInstall(context, downloadId, byUser);
        }
        if (isRecentlyInstalled()) {
            // Repeats the whole decision a second later with the same arguments, while the caller
            // gets 1 at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enqueueInstall(context, downloadId, byUser);
                }
            }, 1 * 1000);
            return 1;
        }
        if (ForegroundMonitor.getInstance().isForeground()) {
            DownloadLogger.log("leaves", "on Foreground");
            return doInstall(context, downloadId, byUser);
        }
        // With unknown sources allowed, a background request returns 1 with nothing installed or
        // queued.
        if (UnknownSourceUtils.isUnknownSourceAllowed()) {
            return 1;
        }
        boolean belowAndroid10 = Build.VERSION.SDK_INT < 29;
        if (installQueue.isEmpty() && !installing && belowAndroid10) {
            return doInstall(context, downloadId, byUser);
        }
        // Drop the oldest queued installs beyond the configured queue size
        int size = AppSettings.empty().getInt("install_queue_size", 3);
        // Trimming happens before the offer below, so with the default size of 3 the queue can
        // reach 4 entries.
        synchronized (installQueue) {
            while (installQueue.size() > size) {
                installQueue.poll();
            }
        }
        if (belowAndroid10) {
            // Below Android 10 a fresh timer replaces any pending run. On 10 and above, queued ids
            // wait for a resume, a completed download or processQueue's own 20 s reschedule.
            handler.removeCallbacks(queueRunnable);
            long timeout = AppSettings.get(downloadId).getLong("install_queue_timeout", 20000);
            handler.postDelayed(queueRunnable, timeout);
        }
        synchronized (installQueue) {
            if (!installQueue.contains(downloadId))
                installQueue.offer(downloadId);
        }
        return 1;
    }

    public void setActivity(JumpUnknownSourceActivity activity) {
        activityRef = new SoftReference<>(activity);
    }

    void onDownloadCompleted(DownloadInfo downloadInfo, String event) {
        // The arguments matter only for this check; any completion then advances the queue by one
        // id.
        if (downloadInfo == null || TextUtils.isEmpty(event)) return;
        processQueue();
    }
}

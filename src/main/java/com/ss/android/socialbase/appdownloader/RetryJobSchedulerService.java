/*
 * Schedules a one-shot system job for each download and, when the job runs, hands the download to
 * AppDownloader if its status is -1 or -2. The two methods share only the job id. schedule stores
 * the download id as the job id, and onStartJob uses it to look the download up again through
 * Downloader.
 */
package com.ss.android.socialbase.appdownloader;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Tries a failed or paused download again once the system sees a network it may use, even after
 * the app's process has gone.
 */
public class RetryJobSchedulerService extends JobService {

    /**
     * Nothing is scheduled unless needRetry is true and both the info and the app context exist.
     */
    public static void schedule(DownloadInfo info, long currentBytes, boolean needRetry, int currentRetryCount) {
        Context context = DownloadComponentManager.getAppContext();
        if (info == null || !needRetry || context == null) {
            return;
        }
        // Because the job id is the download id, scheduling the same download again replaces its
        // pending job rather than adding a second one. Wi-Fi-only downloads wait for an unmetered
        // network; all others wait for any network.
        JobInfo job = new JobInfo.Builder(info.getId(), new ComponentName(context, RetryJobSchedulerService.class))
                .setRequiredNetworkType(info.isOnlyWifi() ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY)
                .build();
        // A failure to schedule is only printed, so the caller gets no sign that no retry will
        // come.
        try {
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The job id is the download id that schedule put there.
        DownloadInfo info = Downloader.getInstance(this).getDownloadInfo(params.getJobId());
        if (info != null && (info.getStatus() == -1 || info.getStatus() == -2)) {
            AppDownloader.getInstance().handleDownloadAction(this, info.getId(), info.getStatus());
        }
        // Returning false tells the system the work ended on return, so no jobFinished call is
        // owed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job it stopped.
        return false;
    }
}

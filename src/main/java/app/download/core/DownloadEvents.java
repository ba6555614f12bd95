package app.download.core;

import app.ad.download.core.AdEventReporter;

import android.content.Context;
import android.net.Uri;

import com.ss.android.socialbase.appdownloader.DownloadEventListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The ad layer's answers to the app downloader: it logs status and plan reports, lets every
 * install go on, and opens the links the downloader hands on.
 */
public class DownloadEvents implements DownloadEventListener {
    /**
     * Holds no state, so one shared instance serves every download.
     */
    private static final DownloadEvents INSTANCE = new DownloadEvents();

    public static DownloadEvents getInstance() {
        return INSTANCE;
    }

    /** A package mismatch does not stop an install by itself. */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void onDownloadStatus(int downloadId, int plan, String url, int status, long extra) {
        // Only logged; the status is not acted on here.
        Logger.logDebug("DownloadEvents", "download_status", AdEventReporter.json("download_id", downloadId, "plan", plan, "url", url, "status", status, "extra", extra));
    }

    /** No device rule forbids the install. */
    @Override
    public boolean onDeviceCheck(int downloadId, boolean passSizeCallback) {
        return false;
    }

    @Override
    public void onStart(DownloadInfo info) {
        // A null info is logged with id 0.
        Logger.logDebug("DownloadEvents", "download_start " + (info == null ? 0 : info.getId()), null);
    }

    @Override
    public void onPlanReport(int downloadId, int plan, String url, String expectedPlan, String actualPlan) {
        Logger.logDebug("DownloadEvents", "plan_report", AdEventReporter.json("download_id", downloadId, "plan", plan, "url", url, "expected", expectedPlan, "actual", actualPlan));
    }

    @Override
    public void openUrl(Context context, String url) {
        // A null URL does nothing. The open result is not checked, so a link that no activity
        // takes is dropped without notice. A null context falls back to the app context.
        if (url != null) {
            DownloadInfoLoader.getInfoByUri(context, Uri.parse(url));
        }
    }
}

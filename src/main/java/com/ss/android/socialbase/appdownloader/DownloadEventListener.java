/*
 * Declares callbacks that download code can call: an enabled check, status and plan reports keyed
 * by download id, a device check, a start notice and opening a URL.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface DownloadEventListener {
    boolean isEnabled();

    void onDownloadStatus(int downloadId, int plan, String url, int status, long extra);

    boolean onDeviceCheck(int downloadId, boolean passSizeCallback);

    void onStart(DownloadInfo info);

    void onPlanReport(int downloadId, int plan, String url, String expectedPlan, String actualPlan);

    void openUrl(Context context, String url);
}

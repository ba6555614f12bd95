/*
 * Reacts to system broadcasts for the downloader. When a package is added or replaced, it looks
 * through the finished APK downloads for ones matching that package, removes each match's
 * notification and tells ActivityStackHelper with the broadcast action. When connectivity changes
 * or storage is mounted while a network is available, it flushes DownloadScheduler.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.impls.DownloadScheduler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;

import java.util.List;

import downloader.ipc.adapter.DownloadFileUtils;

/**
 * When a downloaded package gets installed, its notification goes and the next queued install
 * may start; when the network or the storage comes back, failed downloads are tried again.
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            Uri data = intent.getData();
            // For a data URI such as "package:com.example.app", the scheme-specific part is the
            // bare name "com.example.app".
            String packageName = data == null ? null : data.getSchemeSpecificPart();
            List<DownloadInfo> infos = Downloader.getInstance(context)
                    .getFinishedDownloadInfos("application/vnd.android.package-archive");
            // Nothing happens without a package name or a list of finished APK downloads.
            if (packageName == null || infos == null) {
                return;
            }
            for (DownloadInfo info : infos) {
                // Every matching record is handled, so more than one finished download of the same
                // package each lose their notification.
                if (AppInstallUtils.isPackageNameMatch(info, packageName)) {
                    DownloadNotificationManager.getInstance().cancelNotification(info.getId());
                    ActivityStackHelper.getInstance().onDownloadCompleted(info, action);
                }
            }
        } else if (("android.net.conn.CONNECTIVITY_CHANGE".equals(action) || Intent.ACTION_MEDIA_MOUNTED.equals(action))
                && DownloadFileUtils.isNetworkAvailable(context)) {
            // The flush runs only when a network is actually available, so a connectivity
            // broadcast for a lost network does nothing.
            DownloadScheduler.getInstance().flush();
        }
    }
}

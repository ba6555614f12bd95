package com.ss.android.socialbase.appdownloader;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadListProvider;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Once the engine has restored its records, the APK downloads that had not finished are added
 * again, so they go on where they stopped. The ones the user paused stay paused.
 */
class AppDownloadTaskListener implements DownloadListProvider {

    @Override
    public List<String> getPendingUrls() {
        List<String> urls = new ArrayList<>();
        // every stored record: the restore has turned the unfinished ones into -5 or kept them paused
        List<DownloadInfo> infos = DownloadComponentManager.getDownloadCacheServiceInstance().queryAllInfos();
        // A null answer from the cache gives an empty list, not null.
        if (infos != null) {
            for (DownloadInfo info : infos) {
                // Only APK records count, and statuses -2, -3 and -4 are left out, so a paused
                // task (kept as -2) is not added again.
                if ("application/vnd.android.package-archive".equals(info.getMimeType())
                        && info.getStatus() != -2 && info.getStatus() != -3 && info.getStatus() != -4) {
                    urls.add(info.getUrl());
                }
            }
        }
        return urls;
    }

    @Override
    public void restartTasks(List<DownloadInfo> result, int mode) {
        // result must not be null. Each task keeps its own Wi-Fi-only setting, and mode plays no
        // part.
        for (DownloadInfo info : result) {
            AppInstallUtils.addDownloadTask(info, false, info.isOnlyWifi());
        }
    }
}

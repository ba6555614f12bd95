package com.ss.android.socialbase.appdownloader;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadListProvider;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Once the engine has restored its records, the APK downloads that had not finished are added
 * again, so they go on where they stopped.
 */
class AppDownloadTaskListener implements DownloadListProvider {

    @Override
    public List<String> getPendingUrls() {
        List<String> names = new ArrayList<>();
        List<DownloadInfo> infos = Downloader.getInstance(DownloadComponentManager.getAppContext())
                .getDownloadInfos("application/vnd.android.package-archive");
        if (infos != null) {
            for (DownloadInfo info : infos) {
                if (info.getStatus() != -3 && info.getStatus() != -4) {
                    names.add(info.getName());
                }
            }
        }
        return names;
    }

    @Override
    public void restartTasks(List<DownloadInfo> result, int mode) {
        for (DownloadInfo info : result) {
            AppInstallUtils.addDownloadTask(info, false, info.isOnlyWifi());
        }
    }
}

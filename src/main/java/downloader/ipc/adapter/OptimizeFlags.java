/*
 * Reads per-download optimization switches through AppSettings by download id. A switch is on only
 * when its top-level int equals 1, and a null DownloadInfo counts as off.
 */
package downloader.ipc.adapter;

import app.download.settings.AppSettings;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class OptimizeFlags {

    public static boolean isHeadOptimized(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        AppSettings settings = AppSettings.get(info.getId());
        return settings.getIntFlag("optimize_head_request") == 1;
    }

    public static boolean isSavePathOptimized(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        AppSettings settings = AppSettings.get(info.getId());
        return settings.getIntFlag("optimize_save_path") == 1;
    }

}

package app.download.controller;

import app.download.model.AdDownloadModel;
import app.model.AdInfoImpl;

import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.appdownloader.DownloadTaskBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The checks the ad download controllers make on a model and its download.
 */
public class DownloadCheckUtils {

    /** Download mode 1 opens the installed app instead of downloading it again. */
    public static boolean isOpenAppMode(int downloadMode) {
        return downloadMode == 1;
    }

    /** A download that shows no notification runs hidden. */
    public static boolean isHiddenDownload(AdDownloadModel model) {
        // Shown notification or not is the only input; ad status and mode play no part.
        return !model.isShowNotification();
    }

    /** Hands the task to the app downloader when the box is ready; its download id, or 0. */
    public static int startDownload(ModelBox box, boolean ready, DownloadTaskBuilder builder) {
        // The box is not read. 0 stands both for a box that was not ready and for a start the
        // downloader refused.
        return ready ? AppDownloader.getInstance().addDownloadTask(builder) : 0;
    }

    /** Ads report each status of their downloads. */
    public static boolean shouldReportStatus(AdDownloadModel model) {
        return model != null && model.isAd();
    }

    /** An ad of this layer with an id and a download URL. */
    public static boolean isValidModel(AdDownloadModel model) {
        // Any other model class fails, as do ids of 0 or below and null or empty URLs.
        return model instanceof AdInfoImpl && model.isAd() && model.getId() > 0 && !TextUtils.isEmpty(model.getDownloadUrl());
    }

    /** The page a click on the download's notification opens; null when it has none. */
    public static String getAdJumpUrl(DownloadInfo info) {
        return info.getExtras().optString("notification_jump_url", null);
    }
}

package app.download.model;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Global download events that DownloadManager hands to every registered listener on the main
 * thread.
 */
public interface GlobalDownloadListener {
    /**
     * All of these run on the main thread, so slow work in them holds up the UI.
     */
    void onStart(DownloadInfo info, String packageName);

    void onEvent(AdDownloadModel model, DownloadControl control, DownloadConfig config);

    void onInfo(DownloadInfo info);

    void onError(DownloadInfo info, BaseException e, String packageName);

    void onComplete(DownloadInfo info, String packageName);
}

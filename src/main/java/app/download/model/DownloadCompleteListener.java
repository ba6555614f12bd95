package app.download.model;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Interface for receiving download info notifications
 */
public interface DownloadCompleteListener extends DownloadEventListener {
    /**
     * Called with the download's info
     * @param info DownloadInfo containing information about the download
     */
    void onDownloadPrepared(DownloadInfo info);
}

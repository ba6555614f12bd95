package app.download.event;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Snapshot of one download's state that the event listeners receive: copied from the download
 * record on each update.
 */
public class DownloadStateListener {
    public int id;
    public String url;
    public int status;
    public long currentBytes;
    public long totalBytes;
    public String fileName;

    /**
     * info must not be null. Every field is overwritten; nothing is kept from an earlier update.
     */
    public void update(DownloadInfo info) {
        id = info.getId();
        url = info.getUrl();
        status = info.getStatus();
        currentBytes = info.getCurBytes();
        totalBytes = info.getTotalBytes();
        fileName = info.getName();
    }
}

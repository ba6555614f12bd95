package app.ad.download.core.controller.handler;

import app.download.controller.ExceptionReporter;

import android.os.StatFs;

import com.ss.android.socialbase.downloader.depend.Notifier;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;

/**
 * The disk-space check of one ad download: enough when the free space of its save directory holds
 * the rest of the file.
 */
public class ClearSpaceHandler implements Notifier {
    private int downloadId;

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    public boolean hasEnoughSpace(long taskId, long expectedFileLength, DiskSpaceCallback callback) {
        DownloadInfo info = Downloader.getInstance(ExceptionReporter.getAppContext()).getDownloadInfo(downloadId);
        if (info == null || info.getSavePath() == null || !new File(info.getSavePath()).exists()) {
            return true;
        }
        long needed = expectedFileLength - info.getCurBytes();
        return new StatFs(info.getSavePath()).getAvailableBytes() >= needed;
    }
}

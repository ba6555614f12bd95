package app.download.core;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;

import com.ss.android.socialbase.downloader.depend.ChunkListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Runs on each finished download before it counts as successful: an ad download marks its record
 * finished and saves it.
 */
public class TaskEventListener implements ChunkListener {

    @Override
    public boolean accept(DownloadInfo info) {
        // Only downloads that have a record reach process().
        return ModelBoxManager.getInstance().getNativeModel(info) != null;
    }

    @Override
    public void process(DownloadInfo info) {
        NativeDownloadModel model = ModelBoxManager.getInstance().getNativeModel(info);
        if (model != null) {
            model.setDownloadFinished(true);
            // Puts back the same object, so the map is unchanged; the point of the call is that it
            // saves the record with its finished flag.
            ModelBoxManager.getInstance().addNativeModel(model);
        }
    }
}

package app.download.controller;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;
import app.download.core.ModelBoxManager;

/**
 * Handles a click on a running download: the record notes the pause click and is saved, then the
 * controller goes on with it. A record that does not allow pausing ends the click here.
 */
public class DownloadDispatcher {
    private static final DownloadDispatcher INSTANCE = new DownloadDispatcher();

    public static DownloadDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatchDownload(NativeDownloadModel model, int status, DownloadResultCallback callback) {
        if (model != null) {
            // A record that does not allow pausing returns here, so the callback is never called
            // for this click.
            if (!model.isEnablePause()) {
                return;
            }
            model.setClickPaused(true);
            model.incrementClickPauseTimes();
            model.setPauseTime(System.currentTimeMillis());
            ModelBoxManager.getInstance().addNativeModel(model);
        }
        // A null model is not saved but still reaches the callback, as null.
        callback.onResult(model);
    }
}

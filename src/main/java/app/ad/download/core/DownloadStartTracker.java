package app.ad.download.core;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;
import app.download.core.ModelBoxManager;
import app.download.model.AdDownloadModel;
import app.download.model.DownloadConfig;
import app.download.model.DownloadControl;

/**
 * Keeps the record of a started download: the ad model with the config and control it was clicked
 * with, under the engine's id of the download, saved for later installs and restarts.
 */
public class DownloadStartTracker {
    private static final DownloadStartTracker INSTANCE = new DownloadStartTracker();

    public static DownloadStartTracker getInstance() {
        return INSTANCE;
    }

    public void onDownloadStart(AdDownloadModel model, DownloadControl control, DownloadConfig config) {
        if (model != null) {
            ModelBoxManager.getInstance().addNativeModel(new NativeDownloadModel(model, config, control, model.getDownloadId()));
        }
    }
}

package app.download.controller;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;

/**
 * Told when a click on a running download has been handled, with its record.
 */
public interface DownloadResultCallback {
    /**
     * The model is null when the dispatcher was given none.
     */
    void onResult(NativeDownloadModel model);
}

package app.download.core;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;
import app.ad.download.core.AdEventReporter;

/**
 * Handles the removal of an ad download's notification by the user: the ad reports it.
 */
public class DownloadCancelHandler {

    public static void handleCancel(NativeDownloadModel model) {
        // The model is passed on as given, even when null.
        AdEventReporter.getInstance().reportEvent("download_notification_delete", model);
    }
}

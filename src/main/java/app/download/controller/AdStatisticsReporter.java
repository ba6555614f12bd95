package app.download.controller;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;
import app.ad.download.core.AdEventReporter;

/**
 * Reports, when a model binds, the install state found for its app with the ad's log extra.
 */
public class AdStatisticsReporter {
    private static final AdStatisticsReporter INSTANCE = new AdStatisticsReporter();

    public static AdStatisticsReporter getInstance() {
        return INSTANCE;
    }

    /**
     * A null model reports 0 as both the model id and the download id, and the event is still
     * sent.
     */
    public void reportDownloadEvent(String logExtra, int policy, NativeDownloadModel model) {
        AdEventReporter.getInstance().sendEvent("bind_install_state", model == null ? 0 : model.getId(),
                AdEventReporter.json("log_extra", logExtra, "policy", policy, "download_id", model == null ? 0 : model.getDownloadId()));
    }
}

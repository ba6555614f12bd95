package app.ad.download.core;

import app.download.controller.ExceptionReporter;
import app.download.controller.ModelBox;
import app.download.core.DownloadInfoLoader;
import app.download.core.controller.DownloadInfoModel;

import android.net.Uri;

/**
 * Opens an ad's installed app, or its page in the app market, instead of downloading it.
 */
public class MarketLauncher {

    /** The ad's deep link, else the app itself; false when neither opens. */
    public static boolean openApp(ModelBox box) {
        return DownloadInfoLoader.getInfoByNameFrom(ExceptionReporter.getContext(), box, box.model.getPackageName()).type != DownloadInfoModel.FAILED;
    }

    /** The market page of the ad's package for a click of the given type; false when no market takes it. */
    public static boolean openMarket(ModelBox box, int type) {
        Uri uri = Uri.parse("market://details?id=" + box.model.getPackageName());
        if (DownloadInfoLoader.getInfoByUri(ExceptionReporter.getContext(), uri).type == DownloadInfoModel.FAILED) {
            return false;
        }
        AdEventReporter.getInstance().sendValueEvent("open_market", type, box);
        return true;
    }
}

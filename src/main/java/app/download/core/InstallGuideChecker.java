package app.download.core;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;
import app.download.controller.ExceptionReporter;

import com.ss.android.socialbase.appdownloader.UnknownSourceUtils;

/**
 * Whether an install first shows the guide to allowing installs from this app.
 */
public class InstallGuideChecker {

    /** The guide is on when the setting "install_guide_enable" is 1; the model may be null. */
    public static boolean isSendInstallGuide(NativeDownloadModel model) {
        // Read on each call, so a changed setting applies at once; any value but 1, or a missing
        // key, turns the guide off.
        return ExceptionReporter.getSettings().optInt("install_guide_enable", 0) == 1;
    }

    /** The app may not install packages yet, so the user has to allow it first. */
    public static boolean isNotifyInstallGuide(NativeDownloadModel model) {
        return !UnknownSourceUtils.isUnknownSourceAllowed();
    }
}

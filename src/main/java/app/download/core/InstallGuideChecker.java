package app.download.core;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;
import app.download.controller.ExceptionReporter;

import android.content.Context;
import android.os.Build;

/**
 * Whether an install first shows the guide to allowing installs from this app.
 */
public class InstallGuideChecker {

    /** The guide is on when the setting "install_guide_enable" is 1; the model may be null. */
    public static boolean isSendInstallGuide(NativeDownloadModel model) {
        return ExceptionReporter.getSettings().optInt("install_guide_enable", 0) == 1;
    }

    /** The app may not install packages yet, so the user has to allow it first. */
    public static boolean isNotifyInstallGuide(NativeDownloadModel model) {
        Context context = ExceptionReporter.getAppContext();
        return context != null && Build.VERSION.SDK_INT >= 26 && !context.getPackageManager().canRequestPackageInstalls();
    }
}

package app.download.core;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;
import app.download.callback.DialogFactory;
import app.download.controller.ExceptionReporter;

import com.ss.android.downloadlib.guide.install.InstallProceedCallback;

/**
 * Shows the install guide as a short message, then lets the install go on.
 */
public class InstallGuideLauncher {

    public static void showGuide(NativeDownloadModel model, InstallProceedCallback callback) {
        DialogFactory factory = ExceptionReporter.getDialogFactory();
        if (factory != null) {
            // Shown only when a dialog factory is set; without one the install still goes on.
            factory.showDialog(2, ExceptionReporter.getAppContext(), null, "安装时请允许本应用安装未知来源的应用", null, 0);
        }
        // Called right after the message, whether or not it was shown.
        callback.proceed();
    }
}

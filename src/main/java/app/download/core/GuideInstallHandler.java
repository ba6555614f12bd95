/*
 * Runs the install prompt and install guide before an install continues. handleInstall wraps the
 * chain's callback. handleInstallRequest looks up the model, optionally shows a prompt through
 * TTDelegateActivity, and then calls showInstallGuide. The guide is shown only when both guide
 * checks pass. The callback fires immediately when neither step is needed, and otherwise only when
 * the prompt or guide calls back. If either of those never calls back, the install does not
 * proceed.
 */
package app.download.core;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;

import androidx.annotation.NonNull;

import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.guide.install.InstallProceedCallback;
import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.InstallCallback;
import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.InstallHandler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Second step in HandlerChain. It adapts the chain callback to an InstallProceedCallback, and the
 * chain continues only when that callback fires.
 */
public class GuideInstallHandler implements InstallHandler {

    @Override
    public void handleInstall(DownloadInfo info, InstallCallback callback) {
        handleInstallRequest(info, new InstallProceedCallback() {
            @Override
            public void proceed() {
                callback.run();
            }

        });
    }



    /**
     * Without a model, or when no prompt is needed, it goes straight to the guide. Otherwise the
     * guide runs only after TTDelegateActivity.startInstallPrompt invokes its callback.
     */
    public void handleInstallRequest(final DownloadInfo downloadInfo, @NonNull final InstallProceedCallback callback) {
        // The model is looked up from the download info. A null model skips the prompt entirely.
        final NativeDownloadModel model = ModelBoxManager.getInstance().getNativeModel(downloadInfo);
        if (model == null || !InstallPromptChecker.shouldPrompt(model)) {
            showInstallGuide(downloadInfo, callback);
            return;
        }

        // The guide step is deferred until the prompt invokes this callback.
        TTDelegateActivity.startInstallPrompt(model, new InstallProceedCallback() {
            @Override
            public void proceed() {
                showInstallGuide(downloadInfo, callback);
            }
        });
    }

    private void showInstallGuide(DownloadInfo downloadInfo, @NonNull final InstallProceedCallback callback) {
        // The model is fetched again rather than passed in. On the null-model path it is still
        // null here and goes unchanged to both checkers.
        NativeDownloadModel model = ModelBoxManager.getInstance().getNativeModel(downloadInfo);
        boolean isSendInstallGuide = InstallGuideChecker.isSendInstallGuide(model);
        boolean isNotifyInstallGuide = InstallGuideChecker.isNotifyInstallGuide(model);
        // Both checks must be true for the guide to show. If either is false, the install proceeds
        // at once.
        if (isSendInstallGuide &&
                isNotifyInstallGuide) {
            InstallGuideLauncher.showGuide(model, new InstallProceedCallback() {
                @Override
                public void proceed() {
                    callback.proceed();
                }

            });
        } else {
            callback.proceed();
        }
    }


}

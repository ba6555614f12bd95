/*
 * Copies the link mode from the native model onto the download info, then continues the chain
 * right away. A null info or missing model only skips the copy.
 */
package app.download.core;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;

import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.InstallCallback;
import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.InstallHandler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class PrepareInstallHandler implements InstallHandler {

    @Override
    public void handleInstall(DownloadInfo info, InstallCallback callback) {
        // 将下载模型中的值写入下载信息
        if (info != null) {
            NativeDownloadModel model = ModelBoxManager.getInstance().getNativeModel(info);
            if (model != null) {
                info.setLinkMode(model.getLinkMode());
            }
        }
        // The callback runs synchronously, so the next handler starts before this method returns.
        if (callback != null) {
            callback.run();
        }
    }

}

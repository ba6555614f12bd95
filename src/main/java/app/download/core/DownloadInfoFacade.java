/*
 * Gives static entry points for loading a DownloadInfoModel. Each method passes its arguments
 * unchanged to the same-named method of DownloadInfoLoader and returns that result. The lookups
 * differ by key: a URI, a package name (optionally with a ModelBox), a download record with an
 * open URL, or a download model with open and web URLs. No state is kept here.
 */
package app.download.core;

import app.download.core.controller.DownloadInfoModel;
import app.download.controller.ModelBox;
import adsdk.download.lib.ad.api.model.DownloadRecord;
import adsdk.download.lib.ad.api.model.NativeDownloadModel;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

public class DownloadInfoFacade {
    public static DownloadInfoModel getInfoByUri(Context context, Uri uri) {
        return DownloadInfoLoader.getInfoByUri(context, uri);
    }

    public static DownloadInfoModel getInfoByNameFrom(Context context, ModelBox modelBox, String packageName) {
        return DownloadInfoLoader.getInfoByNameFrom(context, modelBox, packageName);
    }

    public static DownloadInfoModel getInfo(Context context, String packageName) {
        return DownloadInfoLoader.getInfo(context, packageName);
    }

    public static DownloadInfoModel getInfoWithCallback(Context context, String openUrl, DownloadRecord info) {
        return DownloadInfoLoader.getInfoWithCallback(context, openUrl, info);
    }

    /**
     * Only the info is marked non-null here; the open URL carries no such mark.
     */
    public static DownloadInfoModel getInfoByKeyWithCallback(String openUrl, @NonNull DownloadRecord info) {
        return DownloadInfoLoader.getInfoByKeyWithCallback(openUrl, info);
    }

    /**
     * Only the model is marked non-null; the open and web URLs carry no such mark.
     */
    public static DownloadInfoModel getInfoByTask(@NonNull NativeDownloadModel model, String openUrl, String webUrl) {
        return DownloadInfoLoader.getInfoByTask(model, openUrl, webUrl);
    }

    /**
     * The context and package name go through unchanged; what counts as no match is decided by the
     * loader.
     */
    public static DownloadInfoModel getInfoByPackage(Context context, String packageName) {
        return DownloadInfoLoader.getInfoByPackage(context, packageName);
    }
}

package app.download.core;

import app.download.core.controller.DownloadInfoModel;
import app.download.controller.ModelBox;
import adsdk.download.lib.ad.api.model.DownloadRecord;
import adsdk.download.lib.ad.api.model.NativeDownloadModel;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Static pass-through to DownloadInfoLoader. Every method forwards its arguments unchanged and
 * returns the loader's result as is, so null, empty and missing-record behaviour is decided there.
 */
public class DownloadInfoFacade {
    public static DownloadInfoModel getInfoByUri(Context context, Uri uri) {
        return DownloadInfoLoader.getInfoByUri(context, uri);
    }

    public static DownloadInfoModel getInfoByNameFrom(Context context, ModelBox modelBox, String str) {
        return DownloadInfoLoader.getInfoByNameFrom(context, modelBox, str);
    }

    public static DownloadInfoModel getInfo(Context context, String str) {
        return DownloadInfoLoader.getInfo(context, str);
    }

    public static DownloadInfoModel getInfoWithCallback(Context context, String str, DownloadRecord downloadInfoHandler) {
        return DownloadInfoLoader.getInfoWithCallback(context, str, downloadInfoHandler);
    }

    /**
     * Only the handler is marked non-null here; the key string carries no such mark.
     */
    public static DownloadInfoModel getInfoByKeyWithCallback(String str, @NonNull DownloadRecord downloadInfoHandler) {
        return DownloadInfoLoader.getInfoByKeyWithCallback(str, downloadInfoHandler);
    }

    public static DownloadInfoModel getInfoByTask(@NonNull NativeDownloadModel nativeDownloadModel, String str, String str2) {
        return DownloadInfoLoader.getInfoByTask(nativeDownloadModel, str, str2);
    }

    public static DownloadInfoModel getInfoByPackage(Context context, String str) {
        return DownloadInfoLoader.getInfoByPackage(context, str);
    }
}

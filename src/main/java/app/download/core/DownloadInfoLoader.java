/*
 * Each public entry point picks a target and ends in open, which returns FAILED, OPENED_APP or
 * OPENED_URL in a DownloadInfoModel instead of throwing. openUrlOrApp tries the URL first and
 * falls back to the package's launch intent only when the URL could not be started. getInfoByTask
 * adds a web URL as a third fallback.
 */
package app.download.core;

import adsdk.download.lib.ad.api.model.DownloadRecord;
import adsdk.download.lib.ad.api.model.NativeDownloadModel;
import adsdk.download.lib.api.base.link.OpenUrlPair;
import app.download.controller.ExceptionReporter;
import app.download.controller.ModelBox;
import app.download.core.controller.DownloadInfoModel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens an ad's app or link: its deep link first when it has one, else the installed app by
 * package name. A missing context stands for the app context.
 */
public class DownloadInfoLoader {

    public static DownloadInfoModel getInfoByUri(Context context, Uri uri) {
        // A null uri gives a null intent, which open reports as FAILED.
        return open(context, uri == null ? null : new Intent(Intent.ACTION_VIEW, uri), DownloadInfoModel.OPENED_URL);
    }

    /** The box model's deep link, else the app. */
    public static DownloadInfoModel getInfoByNameFrom(Context context, ModelBox modelBox, String packageName) {
        // A missing box or model means there is no link, so only the package name is tried.
        OpenUrlPair link = modelBox == null || modelBox.model == null ? null : modelBox.model.getDeepLink();
        return openUrlOrApp(context, link == null ? null : link.getOpenUrl(), packageName);
    }

    public static DownloadInfoModel getInfo(Context context, String packageName) {
        return openApp(context, packageName);
    }

    public static DownloadInfoModel getInfoWithCallback(Context context, String openUrl, DownloadRecord info) {
        return openUrlOrApp(context, openUrl, info == null ? null : info.getPackageName());
    }

    public static DownloadInfoModel getInfoByKeyWithCallback(String openUrl, DownloadRecord info) {
        return getInfoWithCallback(null, openUrl, info);
    }

    /** The open URL, else the record's app, else the web URL. */
    public static DownloadInfoModel getInfoByTask(NativeDownloadModel model, String openUrl, String webUrl) {
        // The model must not be null here, since getPackageName is called on it directly.
        DownloadInfoModel result = openUrlOrApp(null, openUrl, model.getPackageName());
        // Example: openUrl is empty and the package is not installed, so the result is FAILED; the
        // web URL is then opened as a view intent, giving OPENED_URL on success.
        if (result.type == DownloadInfoModel.FAILED && !TextUtils.isEmpty(webUrl)) {
            return getInfoByUri(null, Uri.parse(webUrl));
        }
        return result;
    }

    public static DownloadInfoModel getInfoByPackage(Context context, String packageName) {
        return openApp(context, packageName);
    }

    private static DownloadInfoModel openUrlOrApp(Context context, String openUrl, String packageName) {
        if (!TextUtils.isEmpty(openUrl)) {
            DownloadInfoModel result = getInfoByUri(context, Uri.parse(openUrl));
            // Only a failed URL falls through to the app; a URL that opened returns without the
            // package being looked at.
            if (result.type != DownloadInfoModel.FAILED) {
                return result;
            }
        }
        return openApp(context, packageName);
    }

    private static DownloadInfoModel openApp(Context context, String packageName) {
        Context ctx = context != null ? context : ExceptionReporter.getAppContext();
        if (ctx == null || TextUtils.isEmpty(packageName)) {
            return new DownloadInfoModel(DownloadInfoModel.FAILED);
        }
        // getLaunchIntentForPackage gives null for a package that is not installed or has no
        // launcher activity, and open turns that into FAILED.
        return open(ctx, ctx.getPackageManager().getLaunchIntentForPackage(packageName), DownloadInfoModel.OPENED_APP);
    }

    /** Starts the intent in a new task when an activity takes it. */
    private static DownloadInfoModel open(Context context, Intent intent, int type) {
        Context ctx = context != null ? context : ExceptionReporter.getAppContext();
        // resolveActivity checks that some activity handles the intent, so startActivity is never
        // called for an intent nothing can open.
        if (ctx == null || intent == null || intent.resolveActivity(ctx.getPackageManager()) == null) {
            return new DownloadInfoModel(DownloadInfoModel.FAILED);
        }
        try {
            // The new-task flag lets the application context, used when no context is passed,
            // start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            return new DownloadInfoModel(type);
        } catch (Exception e) {
            return new DownloadInfoModel(DownloadInfoModel.FAILED);
        }
    }
}

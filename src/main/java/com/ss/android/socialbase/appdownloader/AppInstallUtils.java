/*
 * Installs downloaded APK files and provides the helpers around that process. An install request
 * runs installApk, then an optional host install handler, then startInstall, which either queues
 * the request or calls installDownloadedApk. installDownloadedApk checks the file and runs
 * installApkFile on the download thread. installApkFile parses the APK, notifies listeners, may
 * block a package-name mismatch, and then either opens the installed app or starts an install
 * intent. Parsed package data is cached on the DownloadInfo, and the class keeps two static
 * fields. The other helpers compare installed versions, format file sizes, build directory and
 * file names, and re-add download tasks.
 */
package com.ss.android.socialbase.appdownloader;

import downloader.ipc.adapter.DownloadFileUtils;
import downloader.ipc.adapter.ServiceChecker;
import app.download.settings.AppSettings;
import lib.download.sdk.core.base.constants.StatusUtils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.DialogBuilderFactory;
import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.InstallCallback;
import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.InstallDialogBuilder;
import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.InstallHandler;
import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.UriProvider;
import com.ss.android.socialbase.appdownloader.util.MiuiUtils;
import com.ss.android.socialbase.appdownloader.util.apk.ApkPackageUtils;
import com.ss.android.socialbase.downloader.depend.DownloadChunkInfo;
import com.ss.android.socialbase.downloader.depend.DownloadConfig;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static-only utility. Most install methods return int codes: 1 means the install was started or
 * taken over, 2 means it was rejected or the file is unusable, and 0 means starting the activity
 * failed.
 */
public class AppInstallUtils {

    /**
     * Caches the channel created by getNotificationChannelId so it is built and registered only
     * once per process.
     */
    private static NotificationChannel notificationChannel;
    /**
     * Holds the result shared between installApk and the callback it hands to the install handler.
     * The callback overwrites it only when it runs.
     */
    private static int installResult;

    /**
     * Checks the download synchronously and returns 2 at once if it cannot be installed. Otherwise
     * it schedules the real install and returns 1 before the install has run. The real result is
     * reported later through reportInstallResult.
     */
    public static int installDownloadedApk(final Context context, final int downloadId, final boolean byUser) {
        final DownloadInfo info = Downloader.getInstance(context).getDownloadInfo(downloadId);

        // Only downloads with the exact APK MIME type and both a save path and a file name pass
        // this check. If info is null, reportInstallResult returns without reporting anything.
        if (info == null
                || !"application/vnd.android.package-archive".equals(info.getMimeType())
                || TextUtils.isEmpty(info.getSavePath())
                || TextUtils.isEmpty(info.getFileName())) {
            reportInstallResult(info, byUser, 2);
            return 2;
        }

        final File file = new File(info.getSavePath(), info.getFileName());

        if (!file.exists()) {
            reportInstallResult(info, byUser, 2);
            return 2;
        }

        // installApkFile parses the APK and may run a shell chmod, so it runs on the download
        // thread instead of the caller's thread.
        DownloadComponentManager.runOnDownloadThread(new Runnable() {
            @Override
            public void run() {
                int result = installApkFile(context, downloadId, byUser, info, file);
                // The install listener hears about a start only when installApkFile returned 1.
                // Results of 2 or 0 are still reported on the next line.
                if (result == 1 && AppDownloader.getInstance().getInstallListener() != null) {
                    AppDownloader.getInstance().getInstallListener().onInstallStart(info, null);
                }
                reportInstallResult(info, byUser, result);
            }
        });
        return 1;
    }

    /**
     * Sends an "install_view_result" event through the default download listener's onSuccess. The
     * JSON holds by_user, the numeric result and the real package name.
     */
    private static void reportInstallResult(DownloadInfo downloadInfo, boolean byUser, int result) {
        if (downloadInfo == null) return;
        JSONObject jsonObject = new JSONObject();
        try {
            // Encodes byUser as 1 for true and 2 for false, not as 0 and 1.
            jsonObject.put("by_user", byUser ? 1 : 2);
            jsonObject.put("view_result", result);
            jsonObject.put("real_package_name", downloadInfo.getRealPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadComponentManager.getDefaultDownloadListener()
                .onSuccess(downloadInfo.getId(), "install_view_result", jsonObject);
    }

    /**
     * Runs after any host install handler has agreed. It cancels the notification if the setting
     * asks for it, finishes the activity taken from ActivityStackHelper, and then queues the
     * install or runs it directly.
     */
    private static int startInstall(Context context, int downloadId, boolean byUser) {
        AppSettings settings = AppSettings.getSettings(downloadId);
        // Only the value 1 cancels the download notification before installing. Any other value
        // leaves it showing.
        int notificationOpt = settings.getIntOpt("notification_opt_2");
        if (notificationOpt == 1) {
            DownloadNotificationManager.getInstance().cancelNotification(downloadId);
        }
        // takeActivity may return null, and finishActivity ignores null and activities that are
        // already finishing.
        finishActivity(ActivityStackHelper.getInstance().takeActivity());
        // The install_queue_enable setting defaults to 0, so requests skip the queue unless it is
        // set to 1.
        boolean installQueueEnable = (settings.getInt("install_queue_enable", 0) == 1);
        if(installQueueEnable) {
            return ActivityStackHelper.getInstance().enqueueInstall(context, downloadId, byUser);
        } else {
            return installDownloadedApk(context, downloadId, byUser);
        }
    }

    /**
     * Returns 1 when an intent was started, handled elsewhere, or replaced by a silent install. It
     * returns 2 when the install was intercepted or blocked, and 0 when no intent could be built
     * or started. Parse failures do not stop the flow: packageInfo stays null and the method goes
     * on to build an install intent.
     */
    public static int installApkFile(Context context, int downloadId, boolean byUser, DownloadInfo downloadInfo, @NonNull File file) {
        // Files under the app's private data directory get mode 555 so the installer can read
        // them. A failed chmod is only printed and the install continues.
        if (file.getPath().startsWith(Environment.getDataDirectory().getAbsolutePath())) {
            Process process = null;
            try {
                String[] cmd = {"chmod", "555", file.getAbsolutePath()};
                process = Runtime.getRuntime().exec(cmd);
                process.waitFor();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (process != null) {
                    process.destroy();
                }
            }
        }

        // Parsing goes through getApkPackageInfo, so a PackageInfo already cached on downloadInfo
        // is reused and not parsed again.
        PackageInfo packageInfo = null;
        Throwable parseThrowable = null;
        try {
            packageInfo = getApkPackageInfo(downloadInfo, file);
            if (packageInfo != null) {
                String filePackageName = packageInfo.packageName;
                downloadInfo.putExtra("extra_apk_package_name", filePackageName);
            }
        } catch (Throwable e) {
            parseThrowable = e;
        }
        // Reports 11 on a successful parse. On failure it reports a BaseException with code 2001
        // that wraps the parse error, which may be null if the parser just returned null.
        if (AppDownloader.getInstance().getInstallResultListener() != null) {
            if (packageInfo != null) {
                AppDownloader.getInstance().getInstallResultListener()
                        .onInstallResult(downloadInfo, null, 11);
            } else {
                BaseException baseException = new BaseException(2001, parseThrowable);
                AppDownloader.getInstance().getInstallResultListener()
                        .onInstallResult(downloadInfo, baseException, baseException.getErrorCode());
            }
        }
        // Runs after the package name has been stored in the extras, so a mismatch stops the
        // install with code 2 before any intent is built.
        if (shouldInterceptInstall(context, downloadInfo, packageInfo)) {
            return 2;
        }
        // The name and version code are saved only when install_callback_error is enabled.
        // isPackageMatchingApk reads these extras later if the APK file has been deleted.
        if (packageInfo != null) {
            if (AppSettings.getSettings(downloadInfo.getId()).isEnabled("install_callback_error")) {
                downloadInfo.putExtra("extra_apk_package_name", packageInfo.packageName);
                downloadInfo.putExtra("extra_apk_version_code", packageInfo.versionCode);
            }
        }

        // One-element array used as an out parameter. buildInstallIntent sets it to 1 when the
        // device check or DownloadConfig blocks the install.
        final int[] forbidFlags = new int[1];
        Intent intent = null;
        // If the same or a newer version is already installed, the method opens the installed app
        // instead of installing. isInstalledUpToDate returns false for a null packageInfo, so the
        // line below never reads a null.
        if (isInstalledUpToDate(context, downloadInfo, packageInfo)) {
            String filePackageName = packageInfo.packageName;
            intent = context.getPackageManager().getLaunchIntentForPackage(filePackageName);
        } else {
            // Silent install is tried only when the user did not start the install. On success the
            // method returns 1 without starting any activity.
            if (!byUser && tryMiuiSilentInstall(context, downloadId, file)) {
                downloadInfo.putExtra("extra_silent_install_succeed", true);
                return 1;
            }

            intent = buildInstallIntent(context, downloadInfo, file, byUser, forbidFlags);
        }
        // A null intent can mean the install was blocked (code 2), or that no launch intent or URI
        // was found (code 0).
        if (intent == null) {
            return forbidFlags[0] == 1 ? 2 : 0;
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // RETURN_RESULT is requested only on retried downloads, and only when
        // app_install_return_result is 1.
        if (downloadInfo.getRetryCount() > 0) {
            AppSettings appSettings = AppSettings.getSettings(downloadInfo.getId());
            if (appSettings.getInt("app_install_return_result", 0) == 1) {
                intent.putExtra("android.intent.extra.RETURN_RESULT", true);
            }
        }

        // The unknown-source check is skipped only when the install was blocked. It runs for
        // launch intents as well as install intents. If it takes over the intent, the method
        // reports a start (code 1).
        if (forbidFlags[0] == 0 && UnknownSourceUtils.interceptUnknownSource(context, downloadInfo, intent, byUser)) {
            return 1;
        }

        // startIntentActivity gives the host intent handler the first chance to handle the intent,
        // then starts the activity directly.
        return startIntentActivity(context, intent);
    }

    /**
     * Builds an ACTION_VIEW intent for the APK URI and records in forbidFlags whether installing
     * is blocked. It returns null in two cases: no URI could be made, or the install is blocked.
     * In the first case forbidFlags stays 0.
     */
    private static Intent buildInstallIntent(Context context, DownloadInfo downloadInfo, @NonNull File file, boolean byUser, int[] forbidFlags) {
        DownloadChunkInfo chunkInfo = Downloader.getInstance(context).getChunkInfo(downloadInfo.getId());
        String authority = AppDownloader.getInstance().getFileProviderAuthority();
        Uri uri = getApkUri(downloadInfo.getId(), chunkInfo, context, authority, file);
        // An early return here leaves forbidFlags at its initial 0, so the caller returns 0 rather
        // than 2.
        if (uri == null) return null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        // When both the event listener and a DownloadConfig exist, the config's answer replaces
        // the listener's. Example: the listener returns true and the config returns false, so the
        // install is allowed.
        boolean notAllowInstall = false;
        DownloadEventListener eventListener = AppDownloader.getInstance().getEventListener();
        if (eventListener != null) {
            notAllowInstall = eventListener.onDeviceCheck(downloadInfo.getId(), byUser);
        }
        DownloadConfig config = Downloader.getInstance(context).getDownloadConfig(downloadInfo.getId());
        if (config != null) {
            notAllowInstall = config.shouldHandle(byUser);
        }
        // Written before the null return so the caller can tell a blocked install from a missing
        // URI.
        forbidFlags[0] = notAllowInstall ? 1 : 0;
        if (notAllowInstall) return null;
        return intent;
    }

    /**
     * Returns null for an empty path or name, or a missing file. Otherwise it logs the file size
     * and parses through the cache in getApkPackageInfo.
     */
    public static PackageInfo parseApkPackageInfo(Context context, DownloadInfo downloadInfo,
                                                  String filePath, String fileName) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(filePath, fileName);

        if (!file.exists()) {
            return null;
        }
        Log.e("AppDownloadUtils", "isApkInstalled apkFileSize：fileName" +
                ":" + file.getPath() + " apkFileSize" + file.length());

        return getApkPackageInfo(downloadInfo, file);
    }

    /**
     * With a DownloadInfo, the first parse result is cached on it and later calls return that
     * cache. A null result is stored too, so a failed parse is tried again on the next call.
     * Without a DownloadInfo, every call parses the file again.
     */
    public static PackageInfo getApkPackageInfo(DownloadInfo downloadInfo, File file) {
        if (downloadInfo != null) {
            PackageInfo packageInfo = downloadInfo.getCachedPackageInfo();
            if (packageInfo == null) {
                packageInfo = ApkPackageUtils.parsePackageInfo(
                        DownloadComponentManager.getAppContext(),
                        file, getPackageInfoFlags());
                downloadInfo.setCachedPackageInfo(packageInfo);
            }
            return packageInfo;
        } else {
            return ApkPackageUtils.parsePackageInfo(DownloadComponentManager.getAppContext(),
                    file, getPackageInfoFlags());
        }
    }

    /**
     * Both APK parsing and installed-package lookups use these flags. Changing them affects every
     * version comparison in this class.
     */
    public static int getPackageInfoFlags() {
        return AppDownloader.getInstance().isPackageFlagEnabled() ?
                16384 : 0;
    }

    /**
     * Folds download statuses into 0 (idle or unknown), 1 (running, or status 11), 2 (status -2),
     * 3 (failed, finished or cancelled) and 4 (status 1). The explicit values are checked before
     * the status helpers, so they win over them.
     */
    public static int mapDownloadStatus(int status) {
        if (status == 0) {
            return 0;
        } else if (status == -2) {
            return 2;
        } else if (status == 1) {
            return 4;
        } else if (StatusUtils.isDownloading(status) || status == 11) {
            return 1;
        } else if (StatusUtils.isFailedStatus(status) || status == -3 || status == -4) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example: 10 dp
     * at density 1.5 gives 15.0 + 0.5 = 15.5, which becomes 15, and 10.5 dp at density 2 gives
     * 21.5, which becomes 21.
     */
    public static int dp2px(final Context context, final float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5F);
    }

    /**
     * Without a host install handler, this returns startInstall's code directly. With one, it
     * returns 1 unless the handler runs the callback before handleInstall returns. In that case it
     * returns whatever startInstall produced.
     */
    public static int installApk(final Context context, final int downloadId, final boolean byUser) {
        final InstallHandler installHandler = AppDownloader.getInstance().getInstallHandler();
        if (installHandler == null) {
            return startInstall(context, downloadId, byUser);
        }

        DownloadInfo info = Downloader.getInstance(context).getDownloadInfo(downloadId);
        // Reset before each handoff, so a callback that never runs leaves the code at 1.
        installResult = 1;
        installHandler.handleInstall(info, new InstallCallback() {
            @Override
            public void run() {
                installResult = startInstall(context, downloadId, byUser);
            }
        });
        return installResult;
    }

    /**
     * Returns 1 if the host intent handler handled the intent or the activity started, and 0 if
     * startActivity threw. Errors from the handler are swallowed, and the method then tries
     * startActivity itself.
     */
    public static int startIntentActivity(Context context, Intent intent) {
        try {
            if (AppDownloader.getInstance().getIntentHandler() != null) {
                boolean intercepted = AppDownloader.getInstance().getIntentHandler().tryHandle(intent);
                if (intercepted) return 1;
            }
        } catch (Throwable ignored) {
        }
        try {
            context.startActivity(intent);
            return 1;
        } catch (Throwable throwable) {
            return 0;
        }
    }

    /**
     * Same as formatFileSizeDetailed with showGbRound true: two decimals for every unit and a
     * space before the unit.
     */
    public static String formatFileSize(long fileSize) {
        return formatFileSizeDetailed(fileSize, true);
    }

    /**
     * Chooses the largest 1024-based unit the size reaches. MB values are rounded to whole
     * numbers, other units keep up to two decimals, and no space goes before the unit. Example:
     * 1536 gives "1.5KB" and 1,258,291 gives "1MB".
     */
    public static String formatFileSizeSimple(long fileSize) {
        final long tb = 1024L * 1024L * 1024L * 1024L;
        final long gb = 1024L * 1024L * 1024L;
        final long mb = 1024L * 1024L;
        final long kb = 1024L;
        final long b = 1L;
        final long[] upperBounds = new long[]{tb, gb, mb, kb, b};
        final String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        // Zero and negative sizes both give "0 B". From here on the size is at least 1, so the
        // loop below always finds a unit.
        if (fileSize < b) {
            return "0 " + units[units.length - 1];
        }
        for (int i = 0; i < upperBounds.length; i++) {
            if (fileSize >= upperBounds[i]) {
                return formatSizeValue(fileSize, upperBounds[i], units[i]);
            }
        }
        return null;
    }

    /**
     * With showGbRound false, sizes below a gigabyte are rounded to whole numbers, while GB and TB
     * keep two decimals. Example: 1536 gives "1.5 KB" with true and "2 KB" with false.
     */
    public static String formatFileSizeDetailed(long fileSize, boolean showGbRound) {
        final long tb = 1024L * 1024L * 1024L * 1024L;
        final long gb = 1024L * 1024L * 1024L;
        final long mb = 1024L * 1024L;
        final long kb = 1024L;
        final long b = 1L;
        final long[] upperBounds = new long[]{tb, gb, mb, kb, b};
        final String[] units = new String[]{"TB", "GB", "MB", "KB", "B"};
        if (fileSize < b) {
            return "0 " + units[units.length - 1];
        }
        for (int i = 0; i < upperBounds.length; i++) {
            if (fileSize >= upperBounds[i]) {
                return formatFileSizeValueWithUnit(fileSize, upperBounds[i], units[i], showGbRound);
            }
        }
        return null;
    }

    /**
     * For bytes the bound is 1 and the value is used as is. Other units divide by the bound, e.g.
     * 1536 / 1024 = 1.5.
     */
    private static String formatSizeValue(final long fileSize, final long upperBound, final String unit) {
        double fileSizeValue = fileSize;
        if (upperBound > 1L) {
            fileSizeValue = fileSize * 1.0D / upperBound;
        }
        // DecimalFormat "#" gives no decimals and "#.##" gives at most two, dropping trailing
        // zeros: 2.50 prints as "2.5".
        return "MB".equals(unit)
                ? new DecimalFormat("#").format(fileSizeValue) + unit
                : new DecimalFormat("#.##").format(fileSizeValue) + unit;
    }

    /**
     * The unit is joined with a space, unlike formatSizeValue.
     */
    private static String formatFileSizeValueWithUnit(final long fileSize, final long upperBound, final String unit, final boolean showGbRound) {
        double fileSizeValue = fileSize;
        if (upperBound > 1L) {
            fileSizeValue = fileSize * 1.0D / upperBound;
        }
        // The whole-number format applies only when showGbRound is false and the unit is below GB.
        // GB and TB always keep two decimals.
        if (!showGbRound && !"GB".equals(unit) && !"TB".equals(unit)) {
            return new DecimalFormat("#").format(fileSizeValue) + " " + unit;
        }
        return new DecimalFormat("#.##").format(fileSizeValue) + " " + unit;
    }

    /**
     * Builds the directory from the "dir_name" field of the download_dir JSON setting. It returns
     * "" when there are no settings, no JSON or no dir_name. A leading slash is dropped, dirName
     * is inserted at %s or else appended, and the result is kept to at most 255 characters.
     */
    public static String getDownloadDirectory(String dirName, AppSettings appSettings) {
        String result = "";
        if (appSettings != null) {
            final JSONObject jsonObject = appSettings.getJsonObject("download_dir");
            if (jsonObject != null) {
                final String prefixDir = jsonObject.optString("dir_name");
                // Only one leading slash is removed. Example: "/apps/%s" becomes "apps/%s".
                if (!TextUtils.isEmpty(prefixDir) && prefixDir.startsWith("/")) {
                    result = prefixDir.substring(1);
                } else {
                    result = prefixDir;
                }
                if (!TextUtils.isEmpty(result)) {
                    // Without %s, dirName is appended directly with no separator: "apps/" plus "x"
                    // gives "apps/x". If String.format throws, the prefix is kept unchanged, %s
                    // included.
                    if (!result.contains("%s")) {
                        result = result + dirName;
                    } else {
                        try {
                            result = String.format(result, dirName);
                        } catch (Throwable ignored) {
                        }
                    }
                    // Keeps the last 255 characters, so the end of the path (where dirName sits)
                    // survives and the start of the prefix is cut off.
                    if (result.length() > 255) {
                        result = result.substring(result.length() - 255);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns a new list on every call, so callers may change it without affecting other callers.
     */
    public static List<String> getApkMimeTypes() {
        final List<String> apkMimeTypes = new ArrayList<String>(2);
        apkMimeTypes.add("application/vnd.android.package-archive");
        apkMimeTypes.add("application/ttpatch");
        return apkMimeTypes;
    }

    /**
     * Only the standard APK MIME type matches. The second type in getApkMimeTypes does not.
     */
    public static boolean isApkMimeType(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.equals("application/vnd.android.package-archive");
    }

    public static String getDefaultInstallDirName() {
        return DownloadFileUtils.getDefaultDirName();
    }

    /**
     * Picks the name from the URL's last path segment or the given name, in an order that depends
     * on needAppNameAsFileName, and falls back to "default.apk". When the MIME type is APK it adds
     * ".apk" if missing. Example: a URL ending in "/app" with the APK type and the flag false
     * gives "app.apk". An empty URL gives "" with no extension.
     */
    public static String getApkFileName(String url, String name, String mimeType, boolean needAppNameAsFileName) {
        if (TextUtils.isEmpty(url)) return "";
        Uri uri = Uri.parse(url);

        String result = "";
        // By default the URL segment comes before the name. With the flag set, the name comes
        // first and the segment is the fallback.
        if (!needAppNameAsFileName) {
            final String uriName = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(uriName)) {
                result = uriName;
            } else if (!TextUtils.isEmpty(name)) {
                result = name;
            } else {
                result = "default.apk";
            }
        } else if (!TextUtils.isEmpty(name)) {
            result = name;
        } else if (!TextUtils.isEmpty(uri.getLastPathSegment())) {
            result = uri.getLastPathSegment();
        } else {
            result = "default.apk";
        }

        // The check is case-sensitive, so "X.APK" still gets ".apk" added.
        if (isApkMimeType(mimeType) && !result.endsWith(".apk")) {
            return result + ".apk";
        }
        return result;
    }

    /**
     * Safe to call with null or an activity that is already finishing. Exceptions from finish are
     * printed and not rethrown.
     */
    public static void finishActivity(Activity activity) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries each URI source in order: the chunk info when present, otherwise the registered
     * UriProvider. It then falls back to FileProvider on API 24+ with a non-empty authority, and
     * to a file URI in all other cases. Returns null only when every step fails or throws.
     */
    public static Uri getApkUri(int downloadId, DownloadChunkInfo chunkInfo,
                                Context context, String fileProviderAuthority, File apkFile) {
        Uri uri = null;
        // When chunk info exists, the UriProvider is never asked, even if the chunk info returns
        // null or throws. The fallback below still applies.
        if (chunkInfo != null) {
            try {
                uri = chunkInfo.getUri(fileProviderAuthority, apkFile.getAbsolutePath());
            } catch (Throwable ignored) {
            }
        } else {
            UriProvider uriProvider = AppDownloader.getInstance().getUriProvider();
            if (uriProvider != null) {
                try {
                    uri = uriProvider.getUri(downloadId, fileProviderAuthority, apkFile.getAbsolutePath());
                } catch (Throwable ignored) {
                }
            }
        }
        // A FileProvider failure is caught and leaves the URI null. It does not fall through to
        // Uri.fromFile.
        if (uri == null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !TextUtils.isEmpty(fileProviderAuthority)) {
                    uri = FileProvider.getUriForFile(context, fileProviderAuthority, apkFile);
                } else {
                    uri = Uri.fromFile(apkFile);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return uri;
    }

    /**
     * Creates a silent, badge-free channel at default importance on first use and returns its
     * fixed id on every call. Errors are printed and the id is still returned.
     */
    @TargetApi(26)
    public static String getNotificationChannelId(@NonNull Context context) {
        final String channelId = "111111";
        try {
            // The field is set before the channel is registered. If registration throws, later
            // calls see a non-null field and do not register again. If the constructor throws, the
            // field stays null and the next call tries again.
            if (notificationChannel == null) {
                String channelName = "channel_appdownloader";
                notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setSound(null, null);
                notificationChannel.setShowBadge(false);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return channelId;
    }

    /**
     * Non-forced check: a downloaded APK with the same version code as the installed one counts as
     * up to date unless install_with_same_version_code is 1.
     */
    public static boolean isInstalledUpToDate(Context context, DownloadInfo info, PackageInfo packageInfo) {
        return isVersionInstalled(context, info, packageInfo, false);
    }

    /**
     * Rebuilds a download task from the stored DownloadInfo and passes it to AppDownloader, always
     * with auto-resume on.
     */
    public static void addDownloadTask(@NonNull DownloadInfo downloadInfo, final boolean byUser, final boolean isOnlyWifi) {
        final DownloadTaskBuilder downloadTask = new DownloadTaskBuilder(DownloadComponentManager.getAppContext(), downloadInfo.getUrl());
        downloadTask.setName(downloadInfo.getName());
        downloadTask.setFileName(downloadInfo.getFileName());
        downloadTask.setSavePath(downloadInfo.getSavePath());
        downloadTask.setMd5(downloadInfo.getMd5());
        downloadTask.setTotalBytes(downloadInfo.getTotalBytes());
        // Resume is also allowed when isOnlyWifi is true, even if the original download did not
        // allow it.
        downloadTask.setAllowResume(downloadInfo.isAllowResume() || isOnlyWifi);
        downloadTask.setHeaders(downloadInfo.getHeaders());
        downloadTask.setMimeType(downloadInfo.getMimeType());
        downloadTask.setIconUrl(downloadInfo.getIconUrl());
        downloadTask.setAutoResume(true);
        downloadTask.setRetryTimes(downloadInfo.getRetryCount());
        downloadTask.setParams(downloadInfo.getParams());
        downloadTask.setExtraFlag(downloadInfo.getExtraFlag());
        downloadTask.setNotifyFlag(downloadInfo.getNotifyFlag());
        downloadTask.setSubType(downloadInfo.getSubType());
        downloadTask.setByUser(byUser);
        downloadTask.setDownloadDirName(downloadInfo.getDownloadDirName());
        downloadTask.setTargetPackageName(downloadInfo.getTargetPackageName());
        downloadTask.setPriority(downloadInfo.getPriority());
        downloadTask.setNetworkType(downloadInfo.getNetworkType());
        downloadTask.setCacheDir(downloadInfo.getCacheDir());
        downloadTask.setChunkCount(downloadInfo.getChunkCount());
        downloadTask.setTimeoutMs(downloadInfo.getTimeoutMs());
        downloadTask.setName(downloadInfo.getAppName());
        downloadTask.setVerifyMd5(downloadInfo.getVerifyMd5());
        downloadTask.setSplitMode(downloadInfo.getSplitMode());
        downloadTask.setRequestPolicy(downloadInfo.getRequestPolicy());
        downloadTask.setWifiOnly(downloadInfo.isOnlyWifi());
        // Malformed or empty extra JSON becomes null and is not an error.
        downloadTask.setExtras(parseJsonObject(downloadInfo.getExtraJsonString()));
        downloadTask.setName(downloadInfo.getAppLabel());
        downloadTask.setChannel(downloadInfo.getChannel());
        downloadTask.setInstallRetry(downloadInfo.getInstallRetry());
        AppDownloader.getInstance().addDownloadTask(downloadTask);
    }


    /**
     * Returns null for empty or unparsable strings and swallows any parse error.
     */
    private static JSONObject parseJsonObject(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return new JSONObject(jsonStr);
            } catch (Throwable ignored) {

            }
        }
        return null;
    }

    /**
     * apk是否安装最新版本
     *
     * @param packageInfo 待安装的apk packageInfo
     */
    public static boolean isVersionInstalled(Context context, DownloadInfo info, PackageInfo packageInfo, boolean forceCheck) {
        // A null packageInfo means "not installed", and the DownloadInfo is left untouched.
        if (packageInfo == null) return false;
        String packageName = packageInfo.packageName;
        int versionCode = packageInfo.versionCode;
        // Stores the APK's version code on the download as a side effect of the check.
        if (info != null) {
            info.setVersionCode(versionCode);
        }
        PackageInfo installedPackageInfo = null;
        try {
            installedPackageInfo = context.getPackageManager()
                    .getPackageInfo(packageName, getPackageInfoFlags());
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (installedPackageInfo == null) {
            return false;
        } else {
            int nowVersionCode = installedPackageInfo.versionCode;

            // forceCheck and the install_with_same_version_code setting both use a strict
            // comparison. An equal version then counts as not installed, so it can be installed
            // again. Example: APK 5 against installed 5 gives false here and true by default.
            if (forceCheck) {
                return versionCode < nowVersionCode;
            }

            if (info != null && AppSettings.getSettings(info.getId()).getInt("install_with_same_version_code", 0) == 1) {
                return versionCode < nowVersionCode;
            }
            // Default: an equal or higher installed version counts as installed. Example: APK 5
            // against installed 6 gives true.
            return versionCode <= nowVersionCode;
        }
    }

    /**
     * Returns true only when the service start call succeeded, not when the install finished. With
     * back_miui_silent_install at its default of 1, it returns false right away.
     */
    public static boolean tryMiuiSilentInstall(Context context, int downloadId, @NonNull final File file) {
        if (AppSettings.getSettings(downloadId).getInt("back_miui_silent_install", 1) == 1) {
            return false;
        }

        // Only the two vendor OS versions checked here use the service. On any other system the
        // method returns false.
        if (!MiuiUtils.isMiuiV5() && !MiuiUtils.isMiuiV6()) {
            return false;
        }

        // The intent is sent only if the service is found and exported. Otherwise, or if
        // startService throws, the caller falls back to the normal install intent.
        if (ServiceChecker.hasExportedService(context, "com.miui.securitycore", "com.miui.enterprise.service.EntInstallService")) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.securitycore", "com.miui.enterprise.service.EntInstallService"));
            Bundle data = new Bundle();
            data.putInt("userId", 0);
            data.putInt("flag", 256);
            data.putString("apkPath", file.getPath());
            data.putString("installerPkg", "com.miui.securitycore");
            intent.putExtras(data);
            try {
                context.startService(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns true only on API 21+ when the theme's first requested attribute color equals the
     * default theme color resource. Any error, including a missing resource, gives false.
     */
    public static boolean isDefaultThemeColor(Context context) {
        if (Build.VERSION.SDK_INT > 20 && context != null) {
            TypedArray typedArray = null;
            try {
                int themeColorRes = ThemeColorUtils.getThemeColorRes();
                int defaultColor = context.getResources().getColor(themeColorRes);
                // Only index 0 (the primary attribute) is compared, and a missing value reads as
                // 0.
                int[] attr = new int[2];
                attr[0] = ThemeColorUtils.getAttrPrimary();
                attr[1] = ThemeColorUtils.getAttrSecondary();
                typedArray = context.obtainStyledAttributes(ThemeColorUtils.getThemeStyle(), attr);
                int color = typedArray.getColor(0, 0);
                // The TypedArray is recycled in finally, so it is released on the early return
                // too.
                if (defaultColor == color) {
                    return true;
                }
            } catch (Throwable ignored) {
            } finally {
                if (typedArray != null) {
                    try {
                        typedArray.recycle();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns false for an empty or malformed JSON string, or when bind_app is missing.
     */
    public static boolean shouldBindApp(String extraIn) {
        if (TextUtils.isEmpty(extraIn)) {
            return false;
        }

        try {
            JSONObject extra = new JSONObject(extraIn);
            boolean bindApp = extra.optBoolean("bind_app", false);
            if (bindApp) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // true 表示绑定应用或关闭了带通知的自动安装
    public static boolean shouldSkipInstallNotification(String extraIn) {
        if (TextUtils.isEmpty(extraIn)) {
            return false;
        }

        try {
            JSONObject extra = new JSONObject(extraIn);
            // auto_install_with_notification defaults to true, so only an explicit false skips.
            // Example: {"auto_install_with_notification":false} gives true.
            return extra.optBoolean("bind_app", false) || !extra.optBoolean("auto_install_with_notification", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks the target package name first, which is cheap. Parsing the APK is the fallback.
     * downloadInfo must be non-null.
     */
    public static boolean isPackageNameMatch(DownloadInfo downloadInfo, String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        if (!TextUtils.isEmpty(downloadInfo.getTargetPackageName())
                && packageName.equals(downloadInfo.getTargetPackageName())) {
            return true;
        }
        if (!TextUtils.isEmpty(downloadInfo.getFileName())
                && isPackageMatchingApk(DownloadComponentManager.getAppContext(), downloadInfo, packageName)) {
            return true;
        }
        return false;
    }

    /**
     * True only when the package is installed and its version code equals the APK's exactly. When
     * the APK file is gone, it uses the package name and version code cached in the extras, but
     * only if install_callback_error is enabled.
     */
    public static boolean isPackageMatchingApk(Context context, DownloadInfo downloadInfo, String packageName) {
        if (context == null) return false;
        boolean result = false;
        try {
            File apkFile = new File(downloadInfo.getSavePath(), downloadInfo.getFileName());
            // The file still exists, so it is parsed (or the cached parse is used) for the real
            // package name and version.
            if (apkFile.exists()) {
                Log.e("AppDownloadUtils", "isPackageNameEqualsWithApk fileName:" + downloadInfo.getFileName() + " apkFileSize：" + apkFile.length()
                        + " fileUrl：" + downloadInfo.getUrl());

                PackageInfo packageInfo = getApkPackageInfo(downloadInfo, apkFile);
                if (packageInfo == null) {
                    return result;
                } else {
                    String filePackageName = packageInfo.packageName;
                    // A different package name in the file gives false, whatever is installed.
                    if (!filePackageName.equals(packageName)) {
                        return result;
                    }
                    int fileVersion = packageInfo.versionCode;
                    PackageInfo installedPackageInfo = null;
                    try {
                        installedPackageInfo = context.getPackageManager()
                                .getPackageInfo(packageName, getPackageInfoFlags());
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }

                    // Requires an exact version match. An installed newer version still gives
                    // false.
                    if (installedPackageInfo != null) {
                        if (fileVersion == installedPackageInfo.versionCode) {
                            result = true;
                        }
                    }

                    return result;
                }
            } else {
                // Without this setting the extras were never written by installApkFile, so there
                // is nothing to fall back on.
                if (!AppSettings.getSettings(downloadInfo.getId()).isEnabled("install_callback_error")) {
                    return result;
                }

                String cachePackageName = DownloadFileUtils.optString(downloadInfo.getExtras().get("extra_apk_package_name"), null);
                int cacheVersionCode = DownloadFileUtils.optInt(downloadInfo.getExtras().get("extra_apk_version_code"), 0);
                // A cached version code that is missing defaults to 0 and matches only an
                // installed version code of 0.
                if (cachePackageName == null || TextUtils.isEmpty(cachePackageName)) {
                    return result;
                }
                if (!cachePackageName.equals(packageName)) {
                    return result;
                }
                PackageInfo installedPackageInfo = null;
                try {
                    installedPackageInfo = context.getPackageManager()
                            .getPackageInfo(packageName, getPackageInfoFlags());
                } catch (PackageManager.NameNotFoundException ignored) {
                }
                if (installedPackageInfo != null) {
                    if (cacheVersionCode == installedPackageInfo.versionCode) {
                        result = true;
                    }
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passing true lets the check parse the APK when the download has no target version code.
     */
    public static boolean isAlreadyInstalled(Context context, DownloadInfo downloadInfo) {
        return isAppInstalled(context, downloadInfo, true);
    }

    /**
     * 判断当前安装包是否安装
     */
    public static boolean isPackageInstalled(Context context, DownloadInfo downloadInfo) {
        // Returns false when the context, info, path or name is missing. A file that cannot be
        // parsed also gives false, through isInstalledUpToDate.
        if (context == null || downloadInfo == null || TextUtils.isEmpty(downloadInfo.getSavePath())
                || TextUtils.isEmpty(downloadInfo.getFileName())) {
            return false;
        }
        PackageInfo packageInfo = parseApkPackageInfo(context, downloadInfo, downloadInfo.getSavePath(),
                downloadInfo.getFileName());
        return AppInstallUtils.isInstalledUpToDate(context, downloadInfo, packageInfo);
    }


    /**
     * Triggers only when the parsed package name differs from the target package name. A null
     * target counts as a mismatch. The event listener is asked first. Otherwise the answer comes
     * from the dialog builder, which gives true only when it is an InstallDialogBuilder that wants
     * its dialog shown.
     */
    public static boolean shouldInterceptInstall(Context context, DownloadInfo downloadInfo, PackageInfo downloadPackageInfo) {
        if (downloadPackageInfo != null && !downloadPackageInfo.packageName.equals(downloadInfo.getTargetPackageName())) {
            //包名不一致 拦截
            DownloadEventListener eventListener = AppDownloader.getInstance().getEventListener();
            if (eventListener != null) {
                eventListener.onPlanReport(downloadInfo.getId(), 8, downloadInfo.getTargetPackageName(), downloadPackageInfo.packageName, "");
                if (eventListener.isEnabled()) {
                    return true;
                }
            }
            // Reached when there is no listener or its isEnabled is false. The mismatch is
            // reported again here, but only the dialog builder can block the install now.
            DownloadConfig downloadConfig = Downloader.getInstance(context).getDownloadConfig(downloadInfo.getId());
            if (downloadConfig != null) {
                //如果有下载配置
                downloadConfig.onNotificationEvent(8, downloadInfo, downloadPackageInfo.packageName, "");
                DialogBuilderFactory dialogBuilderFactory = AppDownloader.getInstance().getDialogBuilderFactory();
                if (dialogBuilderFactory instanceof InstallDialogBuilder) {
                    return ((InstallDialogBuilder) dialogBuilderFactory).shouldShowDialog();
                }
            }
        }
        return false;
    }

    /**
     * Compares the target package's installed version with the download's target version code.
     * When that code is not positive and parseApkIfNoVersionCode is set, it uses the APK file
     * through isPackageInstalled.
     */
    public static boolean isAppInstalled(Context context, DownloadInfo downloadInfo, boolean parseApkIfNoVersionCode) {
        if (downloadInfo == null) return false;
        String packageName = downloadInfo.getTargetPackageName();
        int versionCode = downloadInfo.getTargetVersionCode();
        // With the flag false and a code of 0, any installed version with a non-negative code
        // counts as installed, because 0 <= versionCode.
        if (versionCode <= 0 && parseApkIfNoVersionCode) {
            return isPackageInstalled(context, downloadInfo);
        }
        PackageInfo installedPackageInfo = null;
        try {
            installedPackageInfo = context.getPackageManager().getPackageInfo(packageName, getPackageInfoFlags());
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (installedPackageInfo == null) {
            return false;
        } else {
            // Same rule as isVersionInstalled: the setting makes an equal version count as not
            // installed.
            if (AppSettings.getSettings(downloadInfo.getId()).getInt("install_with_same_version_code", 0) == 1) {
                return versionCode < installedPackageInfo.versionCode;
            }
            return versionCode <= installedPackageInfo.versionCode;
        }
    }

    /**
     * Returns 0 when inputs are missing, or when the APK cannot be parsed and no target version
     * code is set. A version code parsed from the APK is also written back to downloadInfo.
     */
    public static int getApkVersionCode(Context context, DownloadInfo downloadInfo) {
        if (context == null || downloadInfo == null || TextUtils.isEmpty(downloadInfo.getSavePath())
                || TextUtils.isEmpty(downloadInfo.getFileName())) {
            return 0;
        }
        int targetVersionCode = downloadInfo.getTargetVersionCode();
        //如果有直接使用
        if (targetVersionCode > 0) {
            return targetVersionCode;
        }
        int apkVersionCode = 0;
        //没有的话解析安装包
        try {
            PackageInfo downloadPkg = AppInstallUtils.parseApkPackageInfo(context, downloadInfo, downloadInfo.getSavePath(), downloadInfo.getFileName());
            if (downloadPkg != null) {
                apkVersionCode = downloadPkg.versionCode;
                downloadInfo.setVersionCode(apkVersionCode);
            }
        } catch (Throwable ignored) {
        }
        return apkVersionCode;
    }

    /**
     * True for a debuggable build of the app.
     */
    public static boolean isDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}

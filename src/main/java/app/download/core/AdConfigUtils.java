/*
 * Static helpers for a download module. They ask the package manager about installed apps and APK
 * files on disk: icons, version codes, signatures and launch intents. They also compare dotted
 * version strings, read storage space, and wrap small JSON and string tasks. The install checks
 * all go through checkInstallStatus, which looks up the installed package and, when the validator
 * from ExceptionReporter reports valid, marks the result unsatisfied if isVersionSatisfied and
 * compareVersion find the installed version too low. Most methods print exceptions and return a
 * fallback (null, false, -1, defaultValue or an empty result). Several read the app context or
 * settings held by ExceptionReporter, so that must be ready first.
 */
package app.download.core;

import app.download.callback.Validatable;
import app.json2.JsonUtils;
import app.download.model.AdDownloadModel;
import app.download.controller.AdConfig;
import app.download.controller.ExceptionReporter;
import app.download.core.controller.PackageCheckResult;
import downloader.ipc.adapter.DownloadFileUtils;
import sdk.download.core.base.common.log.DownloadLogger;
import adsdk.download.lib.ad.api.model.NativeDownloadModel;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigUtils {

    /**
     * Parses the archive at apkPath without installing it. Pointing sourceDir and publicSourceDir
     * at the APK is what lets loadIcon read the icon resource from that file. Returns null for a
     * null context, an empty path, an unparseable archive or a failed load.
     */
    public static Drawable getAppIconFromApk(Context context, String apkPath) {
        if (context != null && !TextUtils.isEmpty(apkPath)) {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
            if (packageArchiveInfo != null) {
                ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
                applicationInfo.sourceDir = apkPath;
                applicationInfo.publicSourceDir = apkPath;
                try {
                    return applicationInfo.loadIcon(packageManager);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Reads the target SDK this app declares for itself. Returns 0 if looking up its own package
     * fails.
     */
    public static int getTargetSdkVersion(Context context) {
        int targetSdkVersion = 0;
        try {
            targetSdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    /**
     * Scales by display density and adds 0.5 before the int cast, which rounds to the nearest
     * pixel. For example, 10dp at density 2.75 is 27.5, plus 0.5 is 28.0, giving 28 rather than
     * 27.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Returns 1, 0 or -1 when version1 is newer than, equal to or older than version2, comparing
     * dot-separated segments as integers. Returns -2 when either string is empty or a segment it
     * parses is not an integer. "1.10" against "1.9" gives 1, because 10 > 9 as numbers. Trailing
     * zero segments do not count: "1.2" against "1.2.0" gives 0, while "1.2" against "1.2.1" gives
     * -1.
     */
    public static int compareVersion(String version1, String version2) {
        int i = 0;
        try {
            if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
                return -2;
            } else if (version1.equals(version2)) {
                return 0;
            } else {
                String[] parts1 = version1.split("\\.");
                String[] parts2 = version2.split("\\.");
                int min = Math.min(parts1.length, parts2.length);
                int diff = 0;
                // Stops at the first segment that differs. diff then holds that difference, and i
                // the index where the common prefix ended.
                while (i < min && (diff = Integer.parseInt(parts1[i]) - Integer.parseInt(parts2[i])) == 0) {
                    i++;
                }
                if (diff != 0) {
                    return diff > 0 ? 1 : -1;
                }
                // The common prefix matched, so whichever version has a further segment above zero
                // is newer. Both tail loops start where the prefix ended, and only the longer
                // array has elements left to scan.
                int j = i;
                while (j < parts1.length) {
                    if (Integer.parseInt(parts1[j]) > 0) {
                        return 1;
                    }
                    j++;
                }
                while (i < parts2.length) {
                    if (Integer.parseInt(parts2[i]) > 0) {
                        return -1;
                    }
                    i++;
                }
                return 0;
            }
        } catch (Exception ignored) {
            return -2;
        }
    }

    /**
     * Falls back to defaultValue when the directory lookup or the available-bytes read throws.
     */
    public static long getExternalStorageAvailableBytes(long defaultValue) {
        try {
            return getAvailableBytesOr(Environment.getExternalStorageDirectory(), defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * A null file and any exception from the available-bytes read both give defaultValue.
     */
    public static long getAvailableBytesOr(File file, long defaultValue) {
        if (file == null) {
            return defaultValue;
        }
        try {
            return DownloadFileUtils.getAvailableBytes(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Total size in bytes of the filesystem that holds file.
     */
    public static long getStorageTotalBytes(File file) {
        long totalBytes = -1;
        if (file == null) {
            return -1;
        }
        try {
            StatFs statFs = new StatFs(file.getAbsolutePath());
            // Below API 18 totalBytes stays -1, so callers get the same -1 they get for a null
            // file or a StatFs failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                totalBytes = statFs.getTotalBytes();
            }
            return totalBytes;
        } catch (Throwable t) {
            t.printStackTrace();
            return -1;
        }
    }

    public static long getJsonLong(JSONObject json, String key) {
        return JsonUtils.getLongFromJson(json, key);
    }

    /**
     * Finds the download record by the model's download id, then parses package info from the file
     * the record describes.
     */
    public static PackageInfo getPackageInfoOfTask(NativeDownloadModel nativeDownloadModel) {
        if (nativeDownloadModel == null) {
            return null;
        }
        // The downloader singleton is obtained with the app context from ExceptionReporter, so
        // that context must already be set.
        DownloadInfo downloadInfo = com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(ExceptionReporter.getAppContext()).getDownloadInfo(nativeDownloadModel.getDownloadId());
        if (downloadInfo == null) {
            return null;
        }
        try {
            // Parsing uses the record's save path and file name. Any Throwable here gives null
            // instead of propagating.
            return com.ss.android.socialbase.appdownloader.AppInstallUtils.parseApkPackageInfo(ExceptionReporter.getAppContext(), downloadInfo, downloadInfo.getSavePath(), downloadInfo.getName());
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * The install state of the app downloaded under this id: its record's package, in any version.
     */
    public static AdConfig parse(String appName, String logExtra, int downloadId) {
        DownloadInfo downloadInfo = com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(ExceptionReporter.getAppContext()).getDownloadInfo(downloadId);
        // A missing record passes a null package name, which checkInstallStatus answers with its
        // untouched new result. A required version code of 0 and a null name always satisfy
        // isVersionSatisfied.
        return checkInstallStatus(downloadInfo == null ? null : downloadInfo.getPackageName(), 0, null);
    }

    /**
     * Returns the untouched new result for an empty package name, a package the manager cannot
     * find, or any other exception. An installed package records its version code and
     * STATE_INSTALLED. For example, installed 5 "2.0" against required 7 "2.1" fails both the code
     * and the name test, so the state becomes STATE_VERSION_UNSATISFIED.
     */
    public static PackageCheckResult checkInstallStatus(String packageName, int versionCode, String versionName) {
        PackageCheckResult packageCheckResult = new PackageCheckResult();
        if (TextUtils.isEmpty(packageName)) {
            return packageCheckResult;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an uninstalled package. The catch
            // below turns that into the default result.
            PackageInfo packageInfo = ExceptionReporter.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                packageCheckResult.setVersionCode(packageInfo.versionCode);
                packageCheckResult.setState(PackageCheckResult.STATE_INSTALLED);
                Validatable validatable = ExceptionReporter.getValidator();
                // The version test runs only when ExceptionReporter supplies a validator that
                // reports valid. With no validator, or an invalid one, any installed version keeps
                // STATE_INSTALLED.
                if (validatable != null && validatable.isValid() && !isVersionSatisfied(packageInfo.versionCode, versionCode, packageInfo.versionName, versionName)) {
                    packageCheckResult.setState(PackageCheckResult.STATE_VERSION_UNSATISFIED);
                    return packageCheckResult;
                }
            }
            return packageCheckResult;
        } catch (Exception e) {
            e.printStackTrace();
            return packageCheckResult;
        }
    }

    @NonNull
    public static <T> T firstNonNull(T... values) {
        if (values != null) {
            for (T value : values) {
                if (value != null) {
                    return value;
                }
            }
            throw new IllegalArgumentException("args is null");
        }
        throw new IllegalArgumentException("args is null");
    }

    /**
     * Cuts value to at most maxLength characters: "abcdef" with 5 gives "abcde". A maxLength of 0
     * gives an empty string even for null input.
     */
    public static String truncate(String value, int maxLength) {
        if (maxLength == 0) {
            return "";
        }
        // A null or empty value, or one already within the limit, is returned as is.
        return (TextUtils.isEmpty(value) || value.length() <= maxLength) ? value : value.substring(0, maxLength);
    }

    @NonNull
    public static JSONObject copyJson(JSONObject json) {
        return JsonUtils.copyJson(json);
    }

    public static String firstNonEmpty(String... values) {
        return JsonUtils.firstNonEmpty(values);
    }

    /**
     * Hands both objects to JsonUtils, then returns the same target object that was passed in, so
     * calls can chain.
     */
    public static JSONObject mergeJson(JSONObject source, JSONObject target) {
        JsonUtils.mergeJson(source, target);
        return target;
    }

    @NonNull
    public static JSONObject mergeJsonAll(JSONObject... sources) {
        return JsonUtils.mergeAllJson(sources);
    }

    /** The value, or defaultValue when it is null or empty. */
    public static String valueOrDefault(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    /**
     * True only on the thread whose looper is the main looper. A thread with no looper gets null
     * here and so false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Does nothing for a null object or an empty key.
     */
    public static void putJsonOpt(JSONObject json, String key, Object value) {
        if (json != null && !TextUtils.isEmpty(key)) {
            try {
                // putOpt stores nothing when the value is null. A JSONException, such as one for a
                // non-finite double, is printed and dropped.
                json.putOpt(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When both requirements are empty, any installed version passes. A positive required code
     * decides the test when the installed code meets it; otherwise the names are compared. For
     * example, installed 3 "1.5" against required 4 "1.5" fails on code but passes on name,
     * because compareVersion returns 0. An empty or non-numeric name makes compareVersion return
     * -2, so the test fails.
     */
    private static boolean isVersionSatisfied(int installedVersionCode, int requiredVersionCode, String installedVersionName, String requiredVersionName) {
        if (requiredVersionCode == 0 && TextUtils.isEmpty(requiredVersionName)) {
            return true;
        }
        if (requiredVersionCode > 0 && installedVersionCode >= requiredVersionCode) {
            return true;
        }
        return compareVersion(installedVersionName, requiredVersionName) >= 0;
    }

    /**
     * Identical references match, including two nulls. Otherwise both arrays need the same length
     * and equal elements in the same order.
     */
    public static boolean signaturesEqual(Signature[] first, Signature[] second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null || first.length != second.length) {
            return false;
        }
        for (int i = 0; i < first.length; i++) {
            // A null element matches only a null at the same index. A non-null element compared
            // with null fails through equals.
            if ((first[i] == null && second[i] != null) || (first[i] != null && !first[i].equals(second[i]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when three things hold: the APK exists, its package name equals packageName, and
     * that package is installed with exactly the APK's version code. Not installed, an unparseable
     * archive, or any exception gives false.
     */
    public static boolean isApkMatchingPackage(Context context, String apkPath, String packageName) {
        boolean result = false;
        if (context != null) {
            if (!TextUtils.isEmpty(apkPath) && !TextUtils.isEmpty(packageName)) {
                try {
                    File file = new File(apkPath);
                    if (file.exists()) {
                        PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
                        // The package name must come from the archive itself. A renamed or
                        // unrelated APK at the path fails here even if the file exists.
                        if (packageArchiveInfo != null && packageArchiveInfo.packageName.equals(packageName)) {
                            int versionCode = packageArchiveInfo.versionCode;
                            PackageInfo packageInfo = null;
                            try {
                                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                            } catch (PackageManager.NameNotFoundException ignored) {
                            }
                            // Requires exact equality of version codes, so an installed newer or
                            // older build both give false.
                            if (packageInfo != null && versionCode == packageInfo.versionCode) {
                                result = true;
                            }
                        }
                    }
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * With MATCH_DEFAULT_ONLY, only activities accepting the default category count. Any
     * exception, including from a null context, gives false.
     */
    public static boolean hasActivityForIntent(Context context, Intent intent) {
        boolean result = false;
        try {
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities != null && !activities.isEmpty()) {
                result = true;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Passes the model's package name, required version code and version name into the install
     * check.
     */
    public static boolean isInstalledTaskOf(AdDownloadModel adDownloadModel) {
        if (adDownloadModel == null) {
            return false;
        }
        return checkInstallStatus(adDownloadModel.getPackageName(), adDownloadModel.getVersionCode(), adDownloadModel.getVersionName()).isInstalled();
    }

    /**
     * True only for a non-empty path that exists, whether it is a file or a directory.
     */
    public static boolean isFileExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            return new File(path).exists();
        }
        return false;
    }

    /**
     * Returns an empty map for null json. A failure part way through keeps the entries copied so
     * far.
     */
    @NonNull
    public static HashMap<String, String> jsonToMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        if (json != null) {
            try {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Every value goes through optString, so numbers, booleans and nested objects
                    // are stored in their string form.
                    map.put(key, json.optString(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Returns -1 for a null context, an empty name or a package that is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    return packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return -1;
    }

    /**
     * Needs REORDER_TASKS; without it nothing happens. Only the first 20 running tasks are
     * scanned. The first whose top activity belongs to this app moves to front with
     * MOVE_TASK_WITH_HOME. Exceptions are printed and ignored.
     */
    @SuppressLint({"MissingPermission"})
    public static void bringAppToFront() {
        try {
            if (ExceptionReporter.getPermissionHelper().hasPermission(ExceptionReporter.getAppContext(), "android.permission.REORDER_TASKS")) {
                ActivityManager activityManager = (ActivityManager) ExceptionReporter.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
                Iterator<ActivityManager.RunningTaskInfo> it = activityManager.getRunningTasks(20).iterator();
                while (it.hasNext()) {
                    ActivityManager.RunningTaskInfo next = it.next();
                    // Compares each task's top activity package with this app's own package name.
                    // The break stops after the first match, so at most one task is moved.
                    if (ExceptionReporter.getAppContext().getPackageName().equals(next.topActivity.getPackageName())) {
                        activityManager.moveTaskToFront(next.id, ActivityManager.MOVE_TASK_WITH_HOME);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same check as isInstalledTaskOf, reading package name, version code and version name
     * from the native model. The result's isInstalled decides the answer.
     */
    public static boolean isInstalledTask(NativeDownloadModel nativeDownloadModel) {
        if (nativeDownloadModel == null) {
            return false;
        }
        return checkInstallStatus(nativeDownloadModel.getPackageName(), nativeDownloadModel.getVersionCode(), nativeDownloadModel.getVersionName()).isInstalled();
    }

    /**
     * A null intent gives false. Unlike hasActivityForIntent, a null context falls back to the app
     * context, and exceptions from the query are not caught.
     */
    public static boolean hasActivity(Context context, Intent intent) {
        boolean result = false;
        if (intent == null) {
            return false;
        }
        if (context == null) {
            context = ExceptionReporter.getAppContext();
        }
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities != null && activities.size() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Gives the same result as isFileExists: true only for a non-empty path that exists.
     */
    public static boolean isFilePresent(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (new File(path).exists()) {
            return true;
        }
        return false;
    }

    /**
     * Loads the icon of an installed app. Returns null for a null context, an empty name or a
     * package that is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                return packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    /**
     * Null when the package has no launchable activity; a null context throws. The LAUNCHER
     * category plus FLAG_ACTIVITY_RESET_TASK_IF_NEEDED and FLAG_ACTIVITY_NEW_TASK resume an
     * existing task rather than stacking a new one. NEW_TASK also allows starting from a
     * non-activity context.
     */
    public static Intent getLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return null;
        }
        if (!intent.hasCategory("android.intent.category.LAUNCHER")) {
            // The category is added only when absent, so an intent that already has it is not
            // changed.
            intent.addCategory("android.intent.category.LAUNCHER");
        }
        // With the package cleared, the intent still targets the component that
        // getLaunchIntentForPackage set on it.
        intent.setPackage(null);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Does package queries and file I/O, hence the worker-thread mark. Returns false for an empty
     * name, an uninstalled package or a missing data directory. Otherwise "stale" means the
     * package's external data directory was modified after the package's last install or update,
     * or that the check failed.
     */
    @WorkerThread
    public static boolean isExternalDataStale(String packageName) {
        Context context = ExceptionReporter.getAppContext();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (!isPackageInstalled(context, packageName)) {
            return false;
        }
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // These are this app's own target SDK and settings. With get_ext_dir_mode 0, on Android 10
        // or later, while targeting 29 without legacy external storage or targeting above 29, the
        // method answers true without looking at any directory.
        if (ExceptionReporter.getSettings().optInt("get_ext_dir_mode") == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ((targetSdkVersion == Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) || targetSdkVersion > Build.VERSION_CODES.Q)) {
            return true;
        }
        try {
            // Mode 1 on Android 10 or later with a target of at least 29 finds the directory from
            // this app's external files dir through getExternalDataFile. In every other case it is
            // "android/data/<package>" under the external storage root.
            File file = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q && ExceptionReporter.getSettings().optInt("get_ext_dir_mode") == 1 ? getExternalDataFile(context, packageName) : new File(Environment.getExternalStorageDirectory().getPath(), "android/data/" + packageName);
            if (!file.exists()) {
                return false;
            }
            long lastModified = FileTimeUtils.getLastModified(file);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // True when the directory changed after lastUpdateTime. For example, lastUpdateTime
            // 1000 with lastModified 2000 gives true, and lastModified 900 gives false.
            if (packageInfo != null && packageInfo.lastUpdateTime < lastModified) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any exception on this path counts as stale, such as the NullPointerException from
            // getExternalDataFile when no external files dir exists.
            e.printStackTrace();
            return true;
        }
    }

    /**
     * A null context falls back to the app context. NameNotFoundException and any other exception
     * give false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null) {
            context = ExceptionReporter.getAppContext();
        }
        boolean result = false;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                if (packageManager.getPackageInfo(packageName, 0) != null) {
                    result = true;
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * True only when the APK exists, parses, and its package is installed at the same or a higher
     * version code. An APK code of 12 against an installed 12 gives true, and against an installed
     * 11 gives false.
     */
    public static boolean isApkNotNewer(Context context, String apkPath) {
        boolean result = false;
        if (context != null) {
            if (apkPath != null && !TextUtils.isEmpty(apkPath)) {
                try {
                    File file = new File(apkPath);
                    if (file.exists()) {
                        PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
                        if (packageArchiveInfo == null) {
                            return false;
                        }
                        String packageName = packageArchiveInfo.packageName;
                        int versionCode = packageArchiveInfo.versionCode;
                        PackageInfo packageInfo = null;
                        try {
                            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                        // A package that is not installed leaves packageInfo null, so the result
                        // stays false.
                        if (packageInfo != null && versionCode <= packageInfo.versionCode) {
                            result = true;
                        }
                    }
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * The signatures of the installed package. Any Throwable, including a missing package or null
     * context, gives null.
     */
    public static Signature[] getInstalledSignatures(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                return packageInfo.signatures;
            }
            return null;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * The signatures of an APK file on disk; null when the archive cannot be parsed or anything
     * throws.
     */
    public static Signature[] getApkSignatures(Context context, String apkPath) {
        try {
            PackageInfo packageArchiveInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (packageArchiveInfo != null) {
                return packageArchiveInfo.signatures;
            }
            return null;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Climbs two levels from this app's external files directory: ".../Android/data/<this
     * app>/files" becomes ".../Android/data/<packageName>". Throws NullPointerException when
     * getExternalFilesDir returns null because external storage is unavailable.
     */
    public static File getExternalDataFile(Context context, String packageName) {
        File parentFile = context.getExternalFilesDir(null).getParentFile();
        File file = new File((parentFile != null ? parentFile.getParent() : null) + File.separator + packageName);
        DownloadLogger.log("ToolUtils", "getExtDir: file.toString()-->" + file.toString());
        return file;
    }
}

/*
 * Tracks an advertised app from download through install to launch and reports each stage as an
 * integer code through the result callback. The download file name and app package live in shared
 * preferences behind the static prefs helper, so every instance reads and writes the same record.
 * checkDownloadStatus is the main entry: it checks launch, install and download state in order,
 * and for a finished download reads the file's MD5 twice, a second apart, before reporting. A
 * package monitor callback registered in the constructor reports code 6 when the recorded package
 * appears, and cancelPendingCallbacks unregisters it and clears delayed work.
 */
package com.dratetia.support.ad.business.utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import adlib.sdk.ad.core.CLAd;
import analytics.core.Analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.dratetia.support.ad.business.model.AdDownloadPackageInfoModel;
import com.dratetia.support.ad.business.model.AdDownloadPackageListModel;
import com.dratetia.support.ad.business.model.DownloadInfoModel;
import com.dratetia.support.ad.utils.PackageMonitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class AppInstallController {
    private final Activity activity;
    /**
     * Receives integer codes; which code is sent in each case is noted at the calls below.
     */
    private Function1<? super Integer, Unit> resultCallback;

    /**
     * Set only after openApp launches the app, and never reset; from then on checkDownloadStatus
     * reports 7 at once.
     */
    private boolean launched;

    /**
     * Main-thread handler used only to delay the second MD5 read; cancelPendingCallbacks clears
     * it.
     */
    private final Handler handler;

    private final Function1<String, Unit> packageCallback;

    public AppInstallController(Activity activity, Function1<? super Integer, Unit> result) {
        Objects.requireNonNull(activity, "activity");
        Objects.requireNonNull(result, "result");
        this.activity = activity;
        this.resultCallback = result;

        // Reports when the recorded package shows up as installed
        packageCallback = packageName -> {
            // Package names may arrive as "package:name"; the 8-character prefix is stripped, so
            // "package:a.b" becomes "a.b" before the compare.
            packageName = packageName != null && packageName.startsWith("package:")
                    ? packageName.substring(8)
                    : packageName;
            // Reads the stored package at event time, so a package recorded after construction is
            // still matched.
            if (Objects.equals(packageName, prefs.getFilePackage())) {
                resultCallback.invoke(6);
            }
            return Unit.INSTANCE;
        };
        // The callback is registered with the application until cancelPendingCallbacks.
        PackageMonitor.Companion.register(CLAd.INSTANCE.getConfig().getApplication(), packageCallback);
        this.handler = new Handler(Looper.getMainLooper());
    }

    // Reads the MD5 once, then again a second later, and compares the two readings
    private final void verifyDownloadedFile(DownloadInfoModel downloadInfoModel) {
        // A null or blank first MD5 sends 4 and clears the file name, which also clears the stored
        // package.
        Function1<String, Unit> callback = firstMd5 -> {
            if (firstMd5 == null || StringsKt.isBlank(firstMd5)) {
                resultCallback.invoke(4);
                prefs.setFileName(null);
                return Unit.INSTANCE;
            }
            // The second read runs on the main thread 1000 ms later; if cancelPendingCallbacks
            // runs first it is dropped.
            handler.postDelayed(() -> verifyMd5(downloadInfoModel, firstMd5), 1000);
            return Unit.INSTANCE;
        };

        downloadInfoModel.getMD5(activity, callback);
    }

    private void verifyMd5(DownloadInfoModel model, String firstMd5) {
        Function1<String, Unit> callback = secondMd5 -> {
            // Equal readings send 5, differing ones send 2; either way checkDownloadStatus runs
            // again, so while the download status stays 1 the read-wait-read cycle repeats about
            // once a second.
            if (Objects.equals(secondMd5, firstMd5)) {
                resultCallback.invoke(5);
                checkDownloadStatus();
            } else {
                resultCallback.invoke(2);
                checkDownloadStatus();
            }
            return Unit.INSTANCE;
        };

        model.getMD5(getActivity(), callback);
    }


    /**
     * Counts a package as installed only if it has a launchable entry; a null name gives false.
     */
    private boolean isAppInstalled(String packageName) {
        if (packageName == null) return false;
        PackageManager packageManager = CLAd.INSTANCE.getConfig().getApplication().getPackageManager();
        return packageManager.getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * Returns true only when startActivity did not throw; any exception is swallowed and gives
     * false.
     */
    private boolean launchApp(String packageName, Activity context) {
        if (packageName == null) return false;
        boolean result = false;
        try {
            context.startActivity(CLAd.INSTANCE.getConfig().getApplication().getPackageManager().getLaunchIntentForPackage(packageName));
            result = true;
        } catch (Exception ignored) {
        }
        return result;
    }

    public final void openApp(Activity context) {
        Objects.requireNonNull(context, "context");
        // The installed check runs first, so launchApp is tried only for a package with a launch
        // intent; success sends 7 and sets launched, otherwise 8 is sent.
        if (isAppInstalled(prefs.getFilePackage()) && launchApp(prefs.getFilePackage(), context)) {
            resultCallback.invoke(7);
            launched = true;
        } else {
            resultCallback.invoke(8);
        }
    }

    public final void cancelPendingCallbacks() {
        handler.removeCallbacksAndMessages(null);
        PackageMonitor.Companion.unregister(packageCallback);
    }

    public final Activity getActivity() {
        return activity;
    }

    /**
     * Checks run in order: launched sends 7, installed per the full package list sends 6, no
     * stored file name sends 1, installed per launch intent sends 6, then the download status
     * decides.
     */
    public final void checkDownloadStatus() {
        if (launched) {
            resultCallback.invoke(7);
            return;
        }
        if (ReflectHelper.INSTANCE.isPackageInstalled(CLAd.INSTANCE.getConfig().getApplication(), prefs.getFilePackage())) {
            resultCallback.invoke(6);
            return;
        }
        if (prefs.getFileName() == null || StringsKt.isBlank(prefs.getFileName())) {
            this.resultCallback.invoke(1);
            return;
        }
        DownloadInfoModel downloadInfoModel = new DownloadInfoModel(prefs.getFileName());
        if (isAppInstalled(prefs.getFilePackage())) {
            resultCallback.invoke(6);

            return;
        }

        // Status 0 falls through to record the package and report; 2 sends 4 and clears the file
        // name; 1 starts MD5 verification; any other status sends nothing.
        switch (downloadInfoModel.getCurrentDownloadStatus()) {
            case 0:
                break;
            case 2:
                resultCallback.invoke(4);
                prefs.setFileName(null);
                return;
            case 1:
                verifyDownloadedFile(downloadInfoModel);
                return;
            default:
                return;
        }

        // Stores the package read from the download so later checks and the package monitor look
        // for it.
        prefs.setFilePackage(downloadInfoModel.getAppPackageName());
        // 安装包已经安装状态
        if (isAppInstalled(prefs.getFilePackage())) {
            resultCallback.invoke(6);
            return;
        }
        // Reached only for status 0 with the package not installed.
        resultCallback.invoke(3);
    }

    /**
     * Installs from the stored file name; the result comes from DownloadInfoModel.install.
     */
    public final boolean installApk(Activity context) {
        Objects.requireNonNull(context, "context");
        return new DownloadInfoModel(prefs.getFileName()).install(context);
    }

    /**
     * Works on the application's "adPref" preferences, fetched anew on each call; writes use
     * apply, which commits to disk asynchronously.
     */
    public static final class AdPrefs {
        private AdPrefs() {
        }

        private final SharedPreferences getPrefs() {
            return CLAd.INSTANCE.getConfig().getApplication().getSharedPreferences("adPref", Context.MODE_PRIVATE);
        }

        public final void setApplyCount(int count) {
            getPrefs().edit().putInt("apply_count", count).apply();
        }

        // Allows a limited number of requests per minute
        public final boolean checkApplyLimit() {
            // The window is fixed at 60 s from its first request, not sliding. Example: a request
            // after the window restarts it with count 1; inside it, counts 1 through 5 each go up
            // by one, so six requests pass; with the count at 6 the call logs an event and returns
            // false without changing the count.
            long now = System.currentTimeMillis();
            if (now - getApplyVideoTime() > 60 * 1000) {
                setApplyVideoTime(now);
                setApplyCount(1);
            } else if (getApplyCount() <= 5) {
                setApplyCount(getApplyCount() + 1);
            } else {

                Analytics.trackEvent(CLAd.INSTANCE.getConfig().getApplication(), "ads_video_incentive_load", "请求超过最大次数");

                return false;
            }
            return true;
        }

        public final int getApplyCount() {
            return getPrefs().getInt("apply_count", 0);
        }

        public final long getApplyVideoTime() {
            return getPrefs().getLong("apply_video_time", 0);
        }

        public final String getFileName() {
            return getPrefs().getString("file_name", null);
        }

        public final String getPackageNameRecord() {
            return getPrefs().getString("package_name_record", null);
        }

        public final String getFilePackage() {
            return getPrefs().getString("file_package", null);
        }

        /**
         * Appends the stored package to a JSON list kept in preferences unless it is already
         * listed, each new entry holding 0 and the current time. Without a stored list a new
         * one-entry list is written; otherwise, when the size after adding exceeds the max count,
         * only the oldest entry at index 0 is dropped.
         */
        public final void updatePackageRecord() {
            String packageName = getFilePackage();
            if (packageName == null || StringsKt.isBlank(packageName)) {
                return;
            }
            AdDownloadPackageListModel adDownloadPackageListModel = null;
            if (getPackageNameRecord() != null) {
                adDownloadPackageListModel = AdRecordConfig.INSTANCE.getGson().fromJson(prefs.getPackageNameRecord(), AdDownloadPackageListModel.class);
                boolean isRecord = false;
                List<AdDownloadPackageInfoModel> recordData = adDownloadPackageListModel.getRecordData();
                if (recordData != null) {
                    for (AdDownloadPackageInfoModel r : recordData) {
                        if (Objects.equals(packageName, r.getPackageName())) {
                            isRecord = true;
                        }
                    }
                }
                // A stored list whose record data is null is left without entries.
                if (!isRecord && adDownloadPackageListModel.getRecordData() != null) {
                    adDownloadPackageListModel.getRecordData().add(new AdDownloadPackageInfoModel(packageName, 0, System.currentTimeMillis()));
                }
                if (adDownloadPackageListModel != null && adDownloadPackageListModel.getRecordData() != null) {
                    int size = adDownloadPackageListModel.getRecordData().size();
                    if (size > AdRecordConfig.INSTANCE.getMaxRecordCount()) {
                        adDownloadPackageListModel.getRecordData().remove(0);
                    }
                }
            }
            // Null here only when no record string was stored.
            if (adDownloadPackageListModel == null) {
                ArrayList<AdDownloadPackageInfoModel> recordData = new ArrayList<>();
                recordData.add(new AdDownloadPackageInfoModel(packageName, 0, System.currentTimeMillis()));
                adDownloadPackageListModel = new AdDownloadPackageListModel(recordData);
            }
            setPackageNameRecord(AdRecordConfig.INSTANCE.getGson().toJson(adDownloadPackageListModel));
        }

        public final void setApplyVideoTime(long time) {
            getPrefs().edit().putLong("apply_video_time", time).apply();
        }

        /**
         * A null or blank name also clears the stored package, so the two are reset together.
         */
        public final void setFileName(String fileName) {
            if (fileName == null || StringsKt.isBlank(fileName)) {
                setFilePackage(null);
            }
            getPrefs().edit().putString("file_name", fileName).apply();
        }

        public final void setFilePackage(String packageName) {
            getPrefs().edit().putString("file_package", packageName).apply();
        }

        public final void setPackageNameRecord(String packageRecord) {
            getPrefs().edit().putString("package_name_record", packageRecord).apply();
        }
    }

    /**
     * Shared by every controller and by the package monitor callbacks, so all see the same stored
     * record.
     */
    public static final AdPrefs prefs = new AdPrefs();

}

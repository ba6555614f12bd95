/*
 * Prepares and starts an ad app download, then turns the downloader's callbacks into listener
 * calls and ad events. setAdId must be called first, because it loads the ModelBox that the
 * methods reading modelBox.model and modelBox.controller depend on. startDownload picks a save
 * directory through resolveDownloadDir, fills a DownloadTaskBuilder from the model and settings,
 * and passes it to DownloadCheckUtils. DownloadMessageListener posts each downloader callback as
 * message 3 to a WeakHandler, and dispatchMessage then updates the shared DownloadStateListener
 * and routes the status to complete and event listeners. A one-shot DownloadInfoCallback, armed by
 * initCallback and cleared after its first delivery, forwards the first usable download info.
 */
package app.download.controller;

import app.download.callback.PermissionCallback;
import app.download.model.AdDownloadModel;
import app.download.model.DownloadCompleteListener;
import app.download.model.DownloadEventListener;
import app.download.event.DownloadStateListener;
import app.download.settings.AppSettings;
import downloader.ipc.adapter.DownloadFileUtils;
import app.download.core.AdConfigUtils;
import app.ad.download.core.AdEventReporter;
import app.ad.download.core.AdSettings;
import app.download.core.DownloadLogger;
import app.ad.download.core.DownloadStartTracker;
import app.ad.download.core.ExtraConfigUtils;
import app.ad.download.core.MarketLauncher;
import app.ad.download.core.ParamsBuilder;
import app.download.core.DownloadManager;
import app.download.core.PermissionUtils;
import app.download.core.ModelBoxManager;
import app.ad.download.core.controller.handler.ClearSpaceHandler;
import adsdk.download.lib.ad.api.model.NativeDownloadModel;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ss.android.socialbase.downloader.handler.WeakHandler;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onMessage below is empty, so handler messages are processed through dispatchMessage, which gets
 * the state listener and listener map as arguments.
 */
public class DownloadStartHandler implements WeakHandler.MessageCallback {
    /**
     * Assigned only in setAdId and null until then, so setAdId has to run before any method that
     * reads it.
     */
    private ModelBox modelBox;
    /**
     * One-shot callback: initCallback creates it only when it is null, and fireCallback or
     * dispatchMessage sets it back to null right after it runs once.
     */
    private DownloadInfoCallback callback;
    /**
     * Key for every ad, download and denied event sent here, and for the hasReported check;
     * assigned in setAdId together with modelBox.
     */
    private long adId;
    /**
     * Lets reportFileStatus send at most one file_status event until onDownloadReset clears the
     * flag.
     */
    private boolean fileStatusReported = false;
    /**
     * Holds the download-started flag that tryInterceptDownload reads and sets for link mode 4.
     */
    private DownloadController actionController;

    public DownloadStartHandler(DownloadController actionController) {
        this.actionController = actionController;
    }

    /**
     * Picks a save directory in this order: the model's explicit file path, then the save path of
     * an earlier download of the same URL, then a directory chosen by the save-dir type setting,
     * and last the library default. That default stays null if its lookup throws.
     */
    private String resolveDownloadDir(AppSettings appSettings) {
        if (!TextUtils.isEmpty(modelBox.model.getFilePath())) {
            return modelBox.model.getFilePath();
        }
        String defaultCacheDir;
        // Looks up an earlier download of the same URL so that a resumed task can keep its
        // directory.
        DownloadInfo downloadInfo = com.ss.android.socialbase.appdownloader.AppDownloader.getInstance()
                .getAppDownloadInfo(ExceptionReporter.getContext(), modelBox.model.getDownloadUrl());
        boolean hasExternalStoragePermission = PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        String externalCacheDir = getExternalDownloadDir();

        // With storage permission, a recorded save path is always kept. Without permission, it is
        // kept only if it lies under the data directory or under the external downloads directory.
        // Any other path has its old task removed, and the method goes on to choose a new
        // directory.
        if (downloadInfo != null && !TextUtils.isEmpty(downloadInfo.getSavePath())) {
            defaultCacheDir = downloadInfo.getSavePath();
            if (hasExternalStoragePermission) {
                return defaultCacheDir;
            } else if (!defaultCacheDir.startsWith(Environment.getDataDirectory().getAbsolutePath())) {
                try {
                    if (!TextUtils.isEmpty(externalCacheDir) && defaultCacheDir.startsWith(externalCacheDir)) {
                        return defaultCacheDir;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Removing the old task matters because startDownload builds the download id from
                // the URL and the directory, so the new directory gets its own id and record.
                com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(
                        com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.getAppContext())
                        .removeTask(downloadInfo.getId());
            } else {
                return defaultCacheDir;
            }
        }
        // Reached only when no recorded path was reused. It sends ttdownloader_code 1 with storage
        // permission and 2 without it.
        JSONObject event = new JSONObject();
        try {
            event.putOpt("ttdownloader_code", hasExternalStoragePermission ? 1 : 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdEventReporter.getInstance().sendJsonEvent("label_external_permission", event, modelBox);

        String defaultDir = null;
        try {
            // Any exception is ignored, and defaultDir stays null for the final return.
            defaultDir = com.ss.android.socialbase.appdownloader.AppInstallUtils.getDefaultInstallDirName();
        } catch (Exception e) {}

        // Type 4, or type 2 without storage permission, uses the internal files directory;
        // type 3, or type 1 without storage permission, uses the external downloads directory.
        int cacheDirType = ExtraConfigUtils.getSaveDirType(appSettings);
        // Type 0 keeps the library default in defaultDir. The files directory is returned only if
        // it exists after mkdirs. If it does not, the method falls back to defaultDir instead of
        // trying the external directory.
        if (cacheDirType != 0) {
            if (cacheDirType == 4 || (!hasExternalStoragePermission && cacheDirType == 2)) {
                File filesDir = ExceptionReporter.getContext().getFilesDir();
                if (!filesDir.exists()) {
                    filesDir.mkdirs();
                }
                if (filesDir.exists()) {
                    return filesDir.getAbsolutePath();
                }
            } else if ((cacheDirType == 3 || (!hasExternalStoragePermission && cacheDirType == 1))
                    && !TextUtils.isEmpty(externalCacheDir)) {
                return externalCacheDir;
            }
        }
        return defaultDir;
    }

    /**
     * Map values may be the listener itself or a SoftReference to it. Cleared references and
     * objects of other types are skipped. A null or empty map gives an empty list, never null.
     */
    @NonNull
    public static List<DownloadEventListener> collectEventListeners(Map<Integer, Object> listeners) {
        List<DownloadEventListener> eventListeners = new ArrayList<>();
        if (listeners != null && !listeners.isEmpty()) {
            for (Object entry : listeners.values()) {
                if (entry instanceof DownloadEventListener) {
                    eventListeners.add((DownloadEventListener) entry);
                } else if (entry instanceof SoftReference) {
                    SoftReference softReference = (SoftReference) entry;
                    if (softReference.get() instanceof DownloadEventListener) {
                        eventListeners.add((DownloadEventListener) softReference.get());
                    }
                }
            }
        }
        return eventListeners;
    }

    /**
     * True only in link mode 2: for type 2 in every case, and for type 1 only when the global
     * disable_lp_if_market setting is 1. For example, link mode 2, type 1 and the setting at 0
     * gives false.
     */
    private boolean isMarketDisabled(int type) {
        return (modelBox.controller.getLinkMode() == 2 && type == 2) ||
                (modelBox.controller.getLinkMode() == 2 && type == 1 && ExceptionReporter.getSettings().optInt("disable_lp_if_market", 0) == 1);
    }

    /**
     * Calls onGranted at once when the permission is already held. Otherwise it asks for it and
     * maps onComplete to onGranted and onCompleteWithData to onDenied with the permission string.
     * A null callback is allowed on every path.
     */
    private void requestStoragePermission(PermissionCallback permissionCallback) {
        if (PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            if (permissionCallback != null) {
                permissionCallback.onGranted();
            }
        } else {
            PermissionUtils.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionUtils.PermissionCallback() {
                @Override
                public void onComplete() {
                    if (permissionCallback != null) {
                        permissionCallback.onGranted();
                    }
                }

                @Override
                public void onCompleteWithData(String permission) {
                    if (permissionCallback != null) {
                        permissionCallback.onDenied(permission);
                    }
                }
            });
        }
    }

    /**
     * Works like collectEventListeners but keeps DownloadCompleteListener values. An object that
     * implements both interfaces is collected by both methods.
     */
    @NonNull
    public static List<DownloadCompleteListener> collectCompleteListeners(Map<Integer, Object> listeners) {
        List<DownloadCompleteListener> completeListeners = new ArrayList<>();
        if (listeners != null && !listeners.isEmpty()) {
            for (Object entry : listeners.values()) {
                if (entry instanceof DownloadCompleteListener) {
                    completeListeners.add((DownloadCompleteListener) entry);
                } else if (entry instanceof SoftReference) {
                    SoftReference softReference = (SoftReference) entry;
                    if (softReference.get() instanceof DownloadCompleteListener) {
                        completeListeners.add((DownloadCompleteListener) softReference.get());
                    }
                }
            }
        }
        return completeListeners;
    }

    private boolean isDownloadEnabled() {
        return modelBox.controller.isDownloadEnabled();
    }

    /**
     * The result is passed to DownloadCheckUtils.startDownload. It needs a model with a non-empty
     * package name and URL, and a controller that reports download enabled.
     */
    private boolean isDownloadReady() {
        return isAdModelValid() && isDownloadEnabled();
    }

    /**
     * A null model returns false before any of its getters is called.
     */
    private boolean isAdModelValid() {
        AdDownloadModel downloadModel = modelBox.model;
        return downloadModel != null && !TextUtils.isEmpty(downloadModel.getPackageName()) && !TextUtils.isEmpty(modelBox.model.getDownloadUrl());
    }

    /**
     * Together with shouldFallbackToBrowser, this decides shouldInterceptDownload. It needs an
     * installed-task model and an open-app download mode on the controller.
     */
    private boolean isDirectInstallable() {
        return AdConfigUtils.isInstalledTaskOf(modelBox.model) && DownloadCheckUtils.isOpenAppMode(modelBox.controller.getDownloadMode());
    }

    /**
     * Applies only when the model is not an installed task but its download record is finished and
     * the file is still on disk.
     */
    private boolean shouldFallbackToBrowser(DownloadInfo downloadInfo) {
        return !AdConfigUtils.isInstalledTaskOf(modelBox.model) && isInstalledApkInfo(downloadInfo);
    }

    /**
     * Needs a record with status -3 whose file exists at its save path and name. A null record
     * gives false.
     */
    private boolean isInstalledApkInfo(DownloadInfo downloadInfo) {
        return downloadInfo != null && downloadInfo.getStatus() == -3 && DownloadFileUtils.fileExists(downloadInfo.getSavePath(), downloadInfo.getName());
    }

    /**
     * Clears the file-status flag so the next reportFileStatus call can send again, then fires any
     * pending info callback once.
     */
    public void onDownloadReset(DownloadInfo downloadInfo) {
        fileStatusReported = false;
        fireCallback(downloadInfo);
    }

    /**
     * Returns 0 without a context. Otherwise it returns the id that
     * DownloadCheckUtils.startDownload gives back, which is also handed to the clear-space
     * handler.
     */
    int startDownload(Context context, com.ss.android.socialbase.downloader.depend.DownloadMonitor monitor) {
        if (context == null) {
            return 0;
        }
        // A null header map gives an empty header list, and null entries are skipped.
        Map<String, String> headers = modelBox.model.getHeaders();
        List<HttpHeader> httpHeaders = new ArrayList<>();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry != null) {
                    httpHeaders.add(new HttpHeader(entry.getKey(), entry.getValue()));
                }
            }
        }

        // Packs the model id, ad flag, log extra and model type into the task's extra string.
        String extraDetailInfo = ParamsBuilder.build(
                String.valueOf(modelBox.model.getId()),
                modelBox.model.isAd(),
                modelBox.model.getLogExtra(),
                String.valueOf(modelBox.model.getModelType())
        );

        AppSettings appSettings = ExtraConfigUtils.getSettings(modelBox.model);
        JSONObject extraInfo = ExtraConfigUtils.getDownloadSettings(modelBox.model);
        // When the controller disables ah, the settings object given to the builder gets ah_plans
        // set to an empty array.
        if (!modelBox.controller.isEnableAh()) {
            extraInfo = AdConfigUtils.copyJson(extraInfo);
            AdConfigUtils.putJsonOpt(extraInfo, "ah_plans", new JSONArray());
        }

        // Silent and hidden downloads both force display type 4, which is passed to the builder as
        // its extra flag.
        int displayType = modelBox.model.getDisplayType();
        if (modelBox.model.isSilentDownload() || DownloadCheckUtils.isHiddenDownload(modelBox.model)) {
            displayType = 4;
        }

        // The chosen directory is used both to derive the id and as the save path, so the same URL
        // saved in two directories has two ids.
        String downloadDir = resolveDownloadDir(appSettings);
        int downloadId = com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.generateDownloadId(modelBox.model.getDownloadUrl(), downloadDir);
        DownloadInfo downloadInfo = com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(ExceptionReporter.getContext()).getDownloadInfo(downloadId);
        // For model type 3 with an existing record, start tracking is marked as pending.
        // dispatchMessage consumes that mark on the first-start message.
        if (downloadInfo != null && 3 == modelBox.model.getModelType()) {
            downloadInfo.setStartTrackPending(true);
        }

        com.ss.android.socialbase.appdownloader.DownloadTaskBuilder builder =
                new com.ss.android.socialbase.appdownloader.DownloadTaskBuilder(context, modelBox.model.getDownloadUrl());
        builder.setName(modelBox.model.getName());
        builder.setShowNotification(modelBox.model.isShowNotification());
        builder.setExtra(extraDetailInfo);
        builder.setHeaders(httpHeaders);
        builder.setAutoInstallWithNotification(modelBox.model.isShowAutoResumeNotification());
        builder.setWifiOnly(modelBox.model.isNeedWifi());
        builder.setFileName(modelBox.model.getFileName());
        builder.setSavePath(downloadDir);
        builder.setMd5(modelBox.model.getMd5());
        builder.setTotalBytes(modelBox.model.getExpectFileLength());
        builder.setExecutorGroup(modelBox.model.getExecutorGroup());
        builder.setFileUriProvider(modelBox.model.getFileUriProvider());
        builder.setMainThreadListener(monitor);
        builder.setNeedIndependentProcess(modelBox.model.isNeedIndependentProcess() || appSettings.optInt("need_independent_process", 0) == 1);
        builder.setNotificationJumpUrl(modelBox.model.getNotificationJumpUrl());
        builder.setAutoInstallWithoutNotification(modelBox.model.isAutoInstallWithoutNotify());
        builder.setTargetPackageName(modelBox.model.getPackageName());
        // Progress is throttled to at most one update per 1000 ms and at most 100 updates in all.
        builder.setMinProgressTimeMsInterval(1000);
        builder.setMaxProgressCount(100);
        builder.setDownloadSettings(extraInfo);
        builder.setNeedPostProgress(true);
        builder.setNeedSdkMonitor(true);
        // Setting defaults are 5 retries, 0 backup URL retries and chunk downgrade retry on; the
        // other flags stay off unless their setting is 1.
        builder.setRetryTimes(appSettings.optInt("retry_count", 5));
        builder.setBackupUrlRetryCount(appSettings.optInt("backup_url_retry_count", 0));
        // This repeats the setNeedSdkMonitor(true) call above and has no further effect.
        builder.setNeedSdkMonitor(true);
        builder.setHeadConnectionAvailable(appSettings.optInt("need_head_connection", 0) == 1);
        builder.setNeedHttpsDegrade(appSettings.optInt("need_https_to_http_retry", 0) == 1);
        builder.setNeedChunkDowngradeRetry(appSettings.optInt("need_chunk_downgrade_retry", 1) == 1);
        builder.setNeedRetryDelay(appSettings.optInt("need_retry_delay", 0) == 1);
        builder.setRetryDelayTimeArray(appSettings.optString("retry_delay_time_array"));
        builder.setNeedReuseChunkRunnable(appSettings.optInt("need_reuse_runnable", 0) == 1);
        builder.setExtraFlag(displayType);
        builder.setThrottleNetSpeed(modelBox.model.getThrottleNetSpeed());
        builder.setDistinctDirectory(modelBox.model.isDistinctDirectory());
        // An empty model MIME type falls back to the Android APK package type.
        if (!TextUtils.isEmpty(modelBox.model.getMimeType())) {
            builder.setMimeType(modelBox.model.getMimeType());
        } else {
            builder.setMimeType("application/vnd.android.package-archive");
        }
        // This overrides both auto-install flags set earlier, so it has to stay after those setter
        // calls or it would be overwritten.
        if (appSettings.optInt("notification_opt_2", 0) == 1) {
            builder.setAutoInstallWithNotification(false);
            builder.setAutoInstallWithoutNotification(true);
        }
        // The handler is created before the id exists and gets the id returned by the start call
        // afterwards.
        ClearSpaceHandler clearSpaceHandler = null;
        if (appSettings.optInt("clear_space_use_disk_handler", 0) == 1) {
            clearSpaceHandler = new ClearSpaceHandler();
            builder.setDiskSpaceHandler(clearSpaceHandler);
        }

        int result = DownloadCheckUtils.startDownload(modelBox, isDownloadReady(), builder);
        if (clearSpaceHandler != null) {
            clearSpaceHandler.setDownloadId(result);
        }
        return result;
    }

    /**
     * An invalid ModelBox is only logged. It is still stored and used by later calls.
     */
    public void setAdId(long adId) {
        this.adId = adId;
        modelBox = ModelBoxManager.getInstance().getModelBox(adId);
        if (modelBox.notValid()) {
            DownloadLogger.getInstance().logError("setAdId ModelBox notValid");
        }
    }

    /**
     * Creates a callback only when none is pending, so repeated calls keep the existing one. When
     * it fires, it sends download event 2 for adId and passes the info to DownloadManager.
     */
    void initCallback() {
        if (callback == null) {
            callback = new DownloadInfoCallback() {
                @Override
                public void onDownloadInfo(DownloadInfo downloadInfo) {
                    AdEventReporter.getInstance().sendDownloadEvent(DownloadStartHandler.this.adId, 2, downloadInfo);
                    DownloadManager.getInstance().dispatchInfo(downloadInfo);
                }
            };
        }
    }

    /**
     * Handles only message 3, which DownloadMessageListener posts. There arg1 is the callback
     * code, and 2 marks onFirstStart. Other messages and null are ignored.
     */
    void dispatchMessage(Message message, DownloadStateListener downloadStateListener, Map<Integer, Object> listeners) {
        if (message != null && message.what == 3) {
            // The message object is expected to be a non-null DownloadInfo, because its methods
            // are called right away.
            DownloadInfo downloadInfo = (DownloadInfo) message.obj;
            if (message.arg1 == 2) {
                if (downloadInfo.isStartTrackPending()) {
                    DownloadStartTracker.getInstance().onDownloadStart(modelBox.model, modelBox.controller, modelBox.eventConfig);
                    downloadInfo.setStartTrackPending(false);
                }
                AdEventReporter.getInstance().sendStartEvent(downloadInfo);
            }

            // The shared state is refreshed and normalized before any listener reads it.
            downloadStateListener.update(downloadInfo);
            ProgressUtils.normalize(downloadStateListener);
            int status = com.ss.android.socialbase.appdownloader.AppInstallUtils.mapDownloadStatus(downloadInfo.getStatus());
            long totalSize = downloadInfo.getTotalBytes();
            // Progress is a percentage computed in long before the cast. For example, 30 of 120
            // bytes gives 3000 / 120 = 25, and a total of 0 or less gives 0.
            int progress = totalSize > 0 ? (int) (downloadInfo.getCurBytes() * 100 / totalSize) : 0;
            // The pending callback fires once the total size is known, or on any message when
            // fix_click_start is enabled. It is then cleared so it runs only once.
            if (totalSize > 0 || AppSettings.getGlobal().isEnabled("fix_click_start")) {
                DownloadInfoCallback cb = callback;
                if (cb != null) {
                    cb.onDownloadInfo(downloadInfo);
                    callback = null;
                }
            }
            // Mapped status 1 with raw status 11 calls onDownloadPrepared on every complete
            // listener.
            if (status == 1 && downloadInfo.getStatus() == 11) {
                for (DownloadCompleteListener listener : collectCompleteListeners(listeners)) {
                    listener.onDownloadPrepared(downloadInfo);
                }
            }
            for (DownloadEventListener adEventListener : collectEventListeners(listeners)) {
                switch (status) {
                    case 1:
                        // Status 11 went to the complete listeners above instead of the event
                        // listener, once each.
                        if (downloadInfo.getStatus() != 11) {
                            adEventListener.onDownloadActive(downloadStateListener, ProgressUtils.getProgress(downloadInfo.getId(), progress));
                        }
                        break;
                    case 2:
                        adEventListener.onDownloadPaused(downloadStateListener, ProgressUtils.getProgress(downloadInfo.getId(), progress));
                        break;
                    // Mapped status 3 splits on the raw status: -4 gives idle, -1 gives failed,
                    // and -3 gives installed or finished depending on the model. Other raw values
                    // call nothing.
                    case 3:
                        if (downloadInfo.getStatus() == -4) {
                            adEventListener.onIdle();
                        } else if (downloadInfo.getStatus() == -1) {
                            adEventListener.onDownloadFailed(downloadStateListener);
                        } else if (downloadInfo.getStatus() == -3) {
                            if (AdConfigUtils.isInstalledTaskOf(modelBox.model)) {
                                adEventListener.onInstalled(downloadStateListener);
                            } else {
                                adEventListener.onDownloadFinished(downloadStateListener);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * An explicit path under the data directory, or under the parent of the external cache
     * directory, is granted without asking. If getExternalCacheDir returns null, the exception is
     * ignored and the permission request runs instead.
     */
    void checkDownloadStorage(@NonNull PermissionCallback callback) {
        if (!TextUtils.isEmpty(modelBox.model.getFilePath())) {
            String downloadDir = modelBox.model.getFilePath();
            if (downloadDir.startsWith(Environment.getDataDirectory().getAbsolutePath())) {
                callback.onGranted();
                return;
            }
            try {
                if (downloadDir.startsWith(ExceptionReporter.getContext().getExternalCacheDir().getParent())) {
                    callback.onGranted();
                    return;
                }
            } catch (Exception e) {}
        }

        requestStoragePermission(new PermissionCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied(String permission) {
                // On denial, shows a dialog saying storage permission is denied, sends the denied
                // event for adId, and then passes the denial on to the caller.
                ExceptionReporter.getDialogFactory().showDialog(1, ExceptionReporter.getContext(), modelBox.model, "您已禁止使用存储权限，请授权后再下载", null, 1);
                AdEventReporter.getInstance().sendDeniedEvent(adId, 1);
                callback.onDenied(permission);
            }
        });
    }

    /**
     * An empty list returns before any work. A missing info or state object sends onIdle to every
     * listener. Unlike dispatchMessage, the switch below uses the raw download status.
     */
    void notifyEventListeners(DownloadInfo downloadInfo, DownloadStateListener downloadStateListener, List<DownloadEventListener> list) {
        if (list.isEmpty()) {
            return;
        }
        if (downloadInfo == null || downloadStateListener == null) {
            for (DownloadEventListener l : list) {
                l.onIdle();
            }
            return;
        }
        int progress = 0;
        // An error in the computation leaves progress at 0, and the check below raises any
        // negative result to 0.
        try {
            if (downloadInfo.getTotalBytes() > 0) {
                progress = (int) (downloadInfo.getCurBytes() * 100 / downloadInfo.getTotalBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progress < 0) {
            progress = 0;
        }
        downloadStateListener.update(downloadInfo);
        ProgressUtils.normalize(downloadStateListener);
        for (DownloadEventListener l : list) {
            switch (downloadInfo.getStatus()) {
                case -4:
                case 0:
                    // For statuses -4 and 0, an installed-task model sets the state status to -3
                    // and reports installed instead of idle.
                    if (AdConfigUtils.isInstalledTaskOf(modelBox.model)) {
                        downloadStateListener.status = -3;
                        l.onInstalled(downloadStateListener);
                    } else {
                        l.onIdle();
                    }
                    break;
                case -3:
                    if (AdConfigUtils.isInstalledTaskOf(modelBox.model)) {
                        l.onInstalled(downloadStateListener);
                    } else {
                        l.onDownloadFinished(downloadStateListener);
                    }
                    break;
                case -2:
                    l.onDownloadPaused(downloadStateListener, ProgressUtils.getProgress(downloadInfo.getId(), progress));
                    break;
                case -1:
                    l.onDownloadFailed(downloadStateListener);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                    l.onDownloadActive(downloadStateListener, ProgressUtils.getProgress(downloadInfo.getId(), progress));
                    break;
                // Status 11 gives onDownloadPrepared to complete listeners and onDownloadActive
                // with the current progress to the others.
                case 11:
                    if (l instanceof DownloadCompleteListener) {
                        ((DownloadCompleteListener) l).onDownloadPrepared(downloadInfo);
                    } else {
                        l.onDownloadActive(downloadStateListener, ProgressUtils.getProgress(downloadInfo.getId(), progress));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns early for a missing model or info, and does nothing for an info whose id is 0.
     */
    void handleStatusChange(DownloadInfo downloadInfo, boolean isClick) {
        if (modelBox.model == null || downloadInfo == null) {
            return;
        }
        if (downloadInfo.getId() != 0) {
            int status = downloadInfo.getStatus();
            // Failed and canceled states always report. Other states report only when the model
            // allows it, or for pause or success on a click when status reporting is enabled.
            if (status != -1 && status != -4) {
                if (DownloadCheckUtils.shouldReportStatus(modelBox.model)) {
                    AdEventReporter.getInstance().sendAdEvent(adId, 2);
                } else if (isClick && AdSettings.getInstance().isStatusReportEnabled() && (status == -2 || status == -3)) {
                    AdEventReporter.getInstance().sendAdEvent(adId, 2);
                }
            } else {
                AdEventReporter.getInstance().sendAdEvent(adId, 2);
            }
            // Canceled and failed tasks arm a new info callback and register a NativeDownloadModel
            // built from the box and the download id.
            switch (status) {
                case -4:
                case -1:
                    initCallback();
                    ModelBox box = modelBox;
                    ModelBoxManager.getInstance().addNativeModel(new NativeDownloadModel(box.model, box.eventConfig, box.controller, downloadInfo.getId()));
                    break;
                // Success on an installed-task model only logs. Otherwise it sends download event
                // 5.
                case -3:
                    if (AdConfigUtils.isInstalledTaskOf(modelBox.model)) {
                        DownloadLogger.getInstance().logInfo("SUCCESSED isInstalledApp");
                        break;
                    }
                    AdEventReporter.getInstance().sendDownloadEvent(adId, 5, downloadInfo);
                    // Success and pause send one more ad event only on a click, when pause reporting
                    // is on, and no report exists yet for this ad and app name.
                    if (isClick && AdSettings.getInstance().isPauseReportEnabled() && !AdSettings.getInstance().hasReported(adId, modelBox.model.getAppName())) {
                        AdEventReporter.getInstance().sendAdEvent(adId, 2);
                    }
                    break;
                case -2:
                    // Pause sends download event 4. The active statuses below send download event
                    // 3.
                    AdEventReporter.getInstance().sendDownloadEvent(adId, 4, downloadInfo);
                    if (isClick && AdSettings.getInstance().isPauseReportEnabled() && !AdSettings.getInstance().hasReported(adId, modelBox.model.getAppName())) {
                        AdEventReporter.getInstance().sendAdEvent(adId, 2);
                    }
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                    AdEventReporter.getInstance().sendDownloadEvent(adId, 3, downloadInfo);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onMessage(Message message) {
    }

    /**
     * True only when nothing is downloading and the controller is in link mode 1.
     */
    boolean isDirectDownloadMode(boolean isDownloading) {
        return !isDownloading && modelBox.controller.getLinkMode() == 1;
    }

    /**
     * Tried in order: an installed-task model opens the app after cancelling the notification of
     * any stored native model. Next, a disabled market with a package name and global
     * disable_market other than 1 opens the market. Last comes the link-mode-4 check.
     */
    boolean tryInterceptDownload(Context context, int type, boolean directMode) {
        if (AdConfigUtils.isInstalledTaskOf(modelBox.model)) {
            NativeDownloadModel nativeModel = ModelBoxManager.getInstance().getNativeModel(modelBox.id);
            if (nativeModel != null) {
                com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.getInstance().cancelNotification(nativeModel.getDownloadId());
            }
            return MarketLauncher.openApp(modelBox);
        } else if (isMarketDisabled(type) && !TextUtils.isEmpty(modelBox.model.getPackageName()) && ExceptionReporter.getSettings().optInt("disable_market") != 1) {
            return MarketLauncher.openMarket(modelBox, type);
        } else {
            // In link mode 4 in direct mode, the first call marks the download as started and
            // returns true. Later calls return false.
            if (!directMode || modelBox.controller.getLinkMode() != 4 || actionController.isDownloadStarted()) {
                return false;
            }
            actionController.setDownloadStarted(true);
            return true;
        }
    }

    /**
     * Creates the external downloads directory if it is missing. Returns null when external
     * storage is unavailable or the directory still does not exist after mkdirs.
     */
    @Nullable
    public String getExternalDownloadDir() {
        File file = ExceptionReporter.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (file != null) {
            if (!file.exists()) {
                file.mkdirs();
            }
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Passes the info, null included, to the pending callback, then clears it so only the first
     * call delivers anything.
     */
    public void fireCallback(@Nullable DownloadInfo downloadInfo) {
        DownloadInfoCallback pendingCallback = callback;
        if (pendingCallback != null) {
            pendingCallback.onDownloadInfo(downloadInfo);
            callback = null;
        }
    }

    /**
     * Sends file_status 1 when the target file exists, and 2 when it is missing or no info is
     * given. It is skipped when the model disallows status reporting or a report was already sent.
     */
    void reportFileStatus(DownloadInfo downloadInfo) {
        if (!DownloadCheckUtils.shouldReportStatus(modelBox.model) || fileStatusReported) {
            return;
        }
        int fileStatus = 2;
        if (downloadInfo != null) {
            fileStatus = AdConfigUtils.isFileExists(downloadInfo.getTargetFilePath()) ? 1 : 2;
        }
        AdEventReporter.getInstance().sendValueEvent("file_status", fileStatus, modelBox);
        fileStatusReported = true;
    }

    /**
     * Intercepts when the model can be opened directly or when an uninstalled model already has a
     * finished file on disk.
     */
    boolean shouldInterceptDownload(DownloadInfo downloadInfo) {
        return isDirectInstallable() || shouldFallbackToBrowser(downloadInfo);
    }

    /**
     * One-shot receiver of download info, stored in the callback field and dropped after one call.
     */
    public interface DownloadInfoCallback {
        void onDownloadInfo(DownloadInfo downloadInfo);
    }

    // Forwards download status changes to the handler as message 3, with the status in arg1.
    static class DownloadMessageListener extends com.ss.android.socialbase.downloader.depend.BaseDownloadListener {

        /**
         * Messages are posted through this handler, and dispatchMessage processes them with
         * message.what 3.
         */
        private WeakHandler handler;

        DownloadMessageListener(WeakHandler handler) {
            this.handler = handler;
        }

        /**
         * Message.obtain takes a pooled message. The status code goes in arg1 and the DownloadInfo
         * goes in obj.
         */
        private void sendMessage(DownloadInfo downloadInfo, int status) {
            Message message = Message.obtain();
            message.what = 3;
            message.obj = downloadInfo;
            message.arg1 = status;
            handler.sendMessage(message);
        }

        @Override
        public void onCanceled(DownloadInfo downloadInfo) {
            sendMessage(downloadInfo, -4);
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            sendMessage(downloadInfo, 4);
        }

        @Override
        public void onSuccessed(DownloadInfo downloadInfo) {
            sendMessage(downloadInfo, -3);
            // Success, failure and start also notify DownloadManager with the package name. The
            // other callbacks only post a message.
            DownloadManager.getInstance().dispatchComplete(downloadInfo, downloadInfo.getPackageName());
        }

        @Override
        public void onPause(DownloadInfo downloadInfo) {
            sendMessage(downloadInfo, -2);
        }

        @Override
        public void onFailed(DownloadInfo downloadInfo, BaseException baseException) {
            sendMessage(downloadInfo, -1);
            DownloadManager.getInstance().dispatchError(downloadInfo, baseException, downloadInfo.getPackageName());
        }

        @Override
        public void onStart(DownloadInfo downloadInfo) {
            sendMessage(downloadInfo, 1);
            DownloadManager.getInstance().dispatchStart(downloadInfo, downloadInfo.getPackageName());
        }

        @Override
        public void onFirstStart(DownloadInfo downloadInfo) {
            sendMessage(downloadInfo, 2);
        }

        @Override
        public void onIntercept(DownloadInfo downloadInfo) {
            // Intercept is posted as code 11, the same raw status that dispatchMessage and
            // notifyEventListeners route to onDownloadPrepared.
            sendMessage(downloadInfo, 11);
        }
    }

}

/*
 * Controls the download tied to one ad or app model: it stores the model, its config and its
 * control in ModelBoxManager under modelId, looks up an existing task for the model's URL in the
 * background when bound, and turns clicks (handleAction types 1 and 2) into an install check or a
 * bind check. Each check either starts a new download or acts on the existing task according to
 * its status. Updates sent to the main-looper WeakHandler reach onMessage, which accepts only what
 * 3 messages, replaces downloadInfo and informs listeners. Listeners live in a concurrent map
 * keyed by id, and removing the last one unbinds the controller. bindModel is expected before
 * applyEventHandler, applyModelConfig and onBind, since they read modelId or adModel.
 */
package app.download.controller;

import app.model.AdInfoImpl;
import adsdk.download.lib.ad.api.model.NativeDownloadModel;
import app.download.callback.Toggle;
import app.download.callback.TaskLauncher;
import app.download.callback.NoOpDownloadListener;
import app.download.callback.PermissionCallback;
import app.download.model.AdDownloadModel;
import app.download.model.DefaultDownloadSettings;
import app.download.model.DownloadConfig;
import app.download.model.DefaultDownloadInfo;
import app.download.model.DownloadControl;
import app.download.model.DownloadEventListener;
import app.download.event.DownloadStateListener;
import app.download.settings.AppSettings;
import downloader.ipc.adapter.DownloadFileUtils;
import app.download.core.AdConfigUtils;
import app.ad.download.core.AdEventReporter;
import app.download.core.DownloadLogger;
import app.ad.download.core.ExtraConfigUtils;
import app.download.core.Logger;
import app.download.core.ModelBoxManager;
import app.download.core.PermissionUtils;
import app.download.sdk.core.TaskExecutor;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.socialbase.downloader.handler.WeakHandler;
import com.ss.android.socialbase.appdownloader.DownloadHandlerService;
import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.DownloadStatusCallback;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Each DownloadApi setter returns this so calls chain; as the WeakHandler callback, onMessage
 * receives every message sent to mainHandler on the main thread.
 */
public class DownloadController implements DownloadApi, WeakHandler.MessageCallback {
    private static final String TAG = "DownloadController";
    /**
     * sendDownloadMessage, notifyOnBind, actionHandler and downloadListener are all given this
     * handler bound to the main looper; removeListener empties its queue when the controller
     * unbinds.
     */
    private final WeakHandler mainHandler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * Values are either a DownloadEventListener or a SoftReference to one, chosen by a setting in
     * addListener, so they are read through DownloadStartHandler.collectEventListeners rather than
     * cast directly. Key Integer.MIN_VALUE holds the placeholder added in onBind, and id 0 passed
     * to removeListener clears every entry.
     */
    private final Map<Integer, Object> listeners = new ConcurrentHashMap<>();

    /**
     * Given mainHandler, whose messages reach onMessage; the same instance is attached in
     * beginDownload and in InfoLoadTask, so this controller uses one listener for every task it
     * starts or re-attaches.
     */
    private final com.ss.android.socialbase.downloader.depend.DownloadListener downloadListener =
            new DownloadStartHandler.DownloadMessageListener(mainHandler);
    /**
     * Shares mainHandler and carries a waiting flag: prepareDownload sets it before handing a
     * running download to DownloadDispatcher, and each delayed Callback returns without acting
     * while it is set.
     */
    private DownloadActionHandler actionHandler;

    /**
     * Held weakly so the controller does not keep a context alive; getContext falls back to the
     * app context when it is unset or collected.
     */
    private WeakReference<Context> contextRef;
    /**
     * Soft references to one-shot listeners: showDownloadPrompt and notifyButtonClick each drop
     * their reference after the first use.
     */
    private SoftReference<TaskLauncher> listenerRef;
    private SoftReference<Toggle> buttonListenerRef;
    /**
     * Holds the most recent lookup only; a newer bind or the final unbind cancels it if it is
     * still running.
     */
    private InfoLoadTask infoTask;
    private DownloadControl eventHandler = null;
    private DownloadStartHandler stateManager = new DownloadStartHandler(this);

    /**
     * Key under which the model, config and control are stored in ModelBoxManager; it stays -1
     * until bindModel or a successful setModelId, so a config or control bound earlier lands under
     * -1.
     */
    private long modelId = -1L;
    private AdDownloadModel adModel = null;
    private DownloadInfo downloadInfo;
    private long unbindTime;
    /**
     * Set by onBind and cleared when the last listener is removed; onMessage ignores messages
     * while it is false.
     */
    private boolean bound;
    /**
     * True when the config's download mode is 0; it selects the button-listener path in
     * prepareDownload instead of the compliance-dialog path.
     */
    private boolean directMode;
    private boolean downloadStarted;
    /**
     * Read once at construction; when set, existing tasks are restarted with
     * startDownloadWithCheck(id, listener, false) instead of startDownload.
     */
    private final boolean callbackTwice;
    private DownloadConfig modelConfig = null;
    private DownloadStateListener downloadState;

    /**
     * Run by actionHandler.scheduleDelayed once the delayed start is due.
     */
    interface Callback {
        void onReady();
    }

    interface ModelIdCallback {
        void onModelId(long modelId);
    }

    public DownloadController() {
        actionHandler = new DownloadActionHandler(mainHandler);
        callbackTwice = AppSettings.getInstance().isEnabled("ttdownloader_callback_twice");
    }

    /**
     * Sets auto open when the model's extra config has force_auto_open equal to 1. With
     * fix_show_dialog on, it disables dialogs when the extra JSON has subprocess above 0, which
     * needs adModel already bound. The control is then stored under the current modelId, so
     * bindModel should come first.
     */
    public DownloadController applyEventHandler(DownloadControl handler) {
        eventHandler = handler;
        if (ExtraConfigUtils.of(adModel).getInt("force_auto_open") == 1) {
            // getEventHandler returns the handler just stored, or a new DefaultDownloadSettings if
            // null was passed.
            getEventHandler().setAutoOpen(1);
        }
        if (AppSettings.getInstance().isEnabled("fix_show_dialog")) {
            JSONObject json = adModel.getExtraJson();
            if (json != null && json.optInt("subprocess") > 0) {
                getEventHandler().setEnableShowDialog(false);
            }
        }
        ModelBoxManager.getInstance().bindControl(modelId, getEventHandler());
        return this;
    }

    /**
     * Null listeners are ignored, which matters because ConcurrentHashMap rejects null values.
     * When back_use_softref_listener is 1 the listener is stored as is; otherwise it is wrapped in
     * a SoftReference. An existing entry with the same id is replaced.
     */
    public DownloadController addListener(int id, DownloadEventListener listener) {
        if (listener != null) {
            if (ExceptionReporter.getSettings().optInt("back_use_softref_listener") == 1) {
                listeners.put(id, listener);
            } else {
                listeners.put(id, new SoftReference<>(listener));
            }
        }
        return this;
    }

    /**
     * A null context leaves any earlier contextRef in place but is still handed to
     * ExceptionReporter.setAppContext.
     */
    public DownloadController setContext(Context context) {
        if (context != null) {
            contextRef = new WeakReference<>(context);
        }
        ExceptionReporter.setAppContext(context);
        return this;
    }

    /**
     * directMode is computed through getModelConfig, so a null config takes the download mode of a
     * freshly built default. The config is stored under the current modelId.
     */
    public DownloadController applyModelConfig(DownloadConfig config) {
        modelConfig = config;
        directMode = getModelConfig().getDownloadMode() == 0;
        ModelBoxManager.getInstance().bindConfig(modelId, getModelConfig());
        return this;
    }

    /**
     * Passing null forgets the launcher, so showDownloadPrompt falls back to the starter from
     * ExceptionReporter.
     */
    @Override
    public DownloadApi setListener(TaskLauncher listener) {
        if (listener == null) {
            listenerRef = null;
        } else {
            listenerRef = new SoftReference<>(listener);
        }
        return this;
    }

    @Override
    public DownloadApi setButtonListener(Toggle listener) {
        if (listener == null) {
            buttonListenerRef = null;
        } else {
            buttonListenerRef = new SoftReference<>(listener);
        }
        return this;
    }

    @Override
    public DownloadApi putListener(int id, DownloadEventListener listener) {
        addListener(id, listener);
        return this;
    }

    @Override
    public DownloadApi setEventHandler(DownloadControl handler) {
        applyEventHandler(handler);
        return this;
    }

    /**
     * Ad models with a non-positive id or an empty ad tag are only logged and are still bound. For
     * a non-ad AdInfoImpl with id 0 and fix_model_id on, the id is replaced with the URL's
     * hashCode before registerModel runs and before modelId is read, so both use the new id. A
     * null model changes nothing.
     */
    public DownloadController bindModel(AdDownloadModel model) {
        if (model != null) {
            if (model.isAd()) {
                if (model.getId() <= 0L || TextUtils.isEmpty(model.getAdTag())) {
                    DownloadLogger.getInstance().logError("setDownloadModel ad error");
                }
            } else if (model.getId() == 0L && model instanceof AdInfoImpl) {
                DownloadLogger.getInstance().logCheck(false, "setDownloadModel id=0");
                if (AppSettings.getInstance().isEnabled("fix_model_id")) {
                    ((AdInfoImpl) model).setId(model.getDownloadUrl().hashCode());
                }
            }
            ModelBoxManager.getInstance().registerModel(model);
            modelId = model.getId();
            adModel = model;
            // A model passing isValidModel gets type 3. The stored native model is updated and
            // saved only when its type differs, so no save happens when it already matches.
            if (DownloadCheckUtils.isValidModel(model)) {
                ((AdInfoImpl) model).setModelType(3L);

                NativeDownloadModel nativeModel = ModelBoxManager.getInstance().getNativeModel(modelId);
                if (nativeModel != null && nativeModel.getModelType() != 3L) {
                    nativeModel.setModelType(3);
                    NativeModelStore.getInstance().saveModel(nativeModel);
                }
            }
        }
        return this;
    }

    @Override
    public DownloadApi setAdModel(AdDownloadModel model) {
        bindModel(model);
        return this;
    }

    @Override
    public DownloadApi setModelConfig(DownloadConfig config) {
        applyModelConfig(config);
        return this;
    }

    /**
     * Id 0 is only logged. An id unknown to ModelBoxManager leaves adModel and modelId unchanged,
     * so the controller keeps its earlier model.
     */
    @Override
    public DownloadApi setModelId(long modelId) {
        if (modelId != 0L) {
            AdDownloadModel model = ModelBoxManager.getInstance().getAdModel(modelId);
            if (model != null) {
                adModel = model;
                this.modelId = modelId;
                stateManager.setAdId(modelId);
            }
        } else {
            DownloadLogger.getInstance().logCheck(false, "setModelId");
        }
        return this;
    }

    /**
     * isClick sends ad event 2, and report travels through startDownloadDelayed to become
     * beginDownload's isInstallCheck flag. Without WRITE_EXTERNAL_STORAGE and without a fixed
     * path, the model's path is redirected to stateManager's external download dir before
     * starting. In download mode 0 the start waits for the storage check; on denial nothing starts
     * and only a log line is written.
     */
    public void checkPermissionAndStart(final boolean isClick, final boolean report) {
        if (isClick) {
            AdEventReporter.getInstance().sendAdEvent(modelId, 2);
        }
        if (!PermissionUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") && !getEventHandler().isDownloadPathFixed()) {
            adModel.setDownloadPath(stateManager.getExternalDownloadDir());
        }
        if (ExtraConfigUtils.getDownloadMode(adModel) == 0) {
            Logger.logDebug(TAG, "pBCD not start", null);
            stateManager.checkDownloadStorage(new PermissionCallback() {
                @Override
                public void onGranted() {
                    Logger.logDebug(TAG, "pBCD start download", null);
                    startDownloadDelayed(report);
                }

                @Override
                public void onDenied(String permission) {
                    Logger.logDebug(TAG, "pBCD onDenied", null);
                }
            });
        } else {
            startDownloadDelayed(report);
        }
    }

    /**
     * With fix_click_start on, only a task with status -3 or one the Downloader reports as running
     * goes to handleDownloadAction; anything else restarts through checkPermissionAndStart with no
     * click event and no install-check callback. With the flag off, every status goes to
     * handleDownloadAction.
     */
    private void dispatchStart(int downloadId, int status, @NonNull DownloadInfo downloadInfo) {
        if (AppSettings.getInstance().isEnabled("fix_click_start")) {
            if (status == -3 || com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(ExceptionReporter.getAppContext()).isDownloading(downloadId)) {
                com.ss.android.socialbase.appdownloader.AppDownloader.getInstance().handleDownloadAction(ExceptionReporter.getAppContext(), downloadId, status);
            } else {
                checkPermissionAndStart(false, false);
            }
        } else {
            com.ss.android.socialbase.appdownloader.AppDownloader.getInstance().handleDownloadAction(ExceptionReporter.getAppContext(), downloadId, status);
        }
    }

    /**
     * what 3 is the only code onMessage accepts, so this message replaces downloadInfo and reaches
     * listeners, provided the controller is still bound when it is handled.
     */
    private void sendDownloadMessage(DownloadInfo downloadInfo) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = downloadInfo;
        mainHandler.sendMessage(msg);
    }

    /**
     * True means the model's delegate took the action and the normal download path must be
     * skipped.
     */
    private boolean tryQuickApp(int action) {
        if (shouldUseQuickApp()) {
            adModel.getAdDelegate().handle();
            return true;
        }
        return false;
    }

    /**
     * With notification_opt_2 equal to 1, any notification for the current task is cancelled
     * before the start-or-continue decision.
     */
    private void handleDownloadCheck(boolean isClick) {
        if (ExtraConfigUtils.of(adModel).getInt("notification_opt_2") == 1) {
            if (downloadInfo != null) {
                com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.getInstance().cancelNotification(downloadInfo.getId());
            }
        }
        prepareDownload(isClick);
    }

    public boolean isDownloadStarted() {
        return downloadStarted;
    }

    public void setDownloadStarted(boolean started) {
        downloadStarted = started;
    }

    /**
     * Any status other than 0 counts, including failed or cancelled states; having no task at all
     * gives false.
     */
    public boolean isDownloading() {
        return downloadInfo != null && downloadInfo.getStatus() != 0;
    }

    public void handleBindCheck(boolean isClick) {
        handleDownloadCheck(isClick);
    }

    public void handleInstallCheck(boolean isClick) {
        if (isClick) {
            AdEventReporter.getInstance().sendAdEvent(modelId, 1);
        }
        prepareInstallDownload();
    }

    /**
     * True only when quick_app_enable_switch is 0 or absent and the model has a delegate.
     */
    public boolean shouldUseQuickApp() {
        if (ExceptionReporter.getSettings().optInt("quick_app_enable_switch", 0) == 0) {
            if (adModel.getAdDelegate() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posted rather than called, so onBind reaches listeners on the main thread; if the controller
     * unbinds first, removeCallbacksAndMessages drops the pending run.
     */
    public void notifyOnBind() {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                for (DownloadEventListener listener : DownloadStartHandler.collectEventListeners(DownloadController.this.listeners)) {
                    listener.onBind(getDownloadState());
                }
            }
        });
    }

    /**
     * With no listeners this returns before touching the task. Otherwise status -4 marks the task,
     * so canStartDownload under fix_click_start treats it as a fresh start and InfoLoadTask does
     * not adopt a looked-up task over it.
     */
    public void cancelDownload() {
        if (listeners.size() == 0) {
            return;
        }
        for (DownloadEventListener listener : DownloadStartHandler.collectEventListeners(DownloadController.this.listeners)) {
            listener.onIdle();
        }
        if (downloadInfo != null) {
            downloadInfo.setStatus(-4);
        }
    }

    /**
     * True sends prepareDownload down the start path, false down the continue path. Under
     * fix_click_start, no task, status -3 with no bytes, and status 0 or -4 all give true; other
     * statuses ask isFinishedOnDisk, and an exception there gives false. Without the flag, a task
     * is startable when it is neither -3 nor running, so an idle task at -2 gives true, while a -3
     * or running task gives true only at status 0.
     */
    private boolean canStartDownload() {
        if (AppSettings.getInstance().isEnabled("fix_click_start")) {
            if (downloadInfo == null) {
                return true;
            }
            // Status -3 with 0 or fewer bytes counts as a fresh start, not a
            // resume.
            if (downloadInfo.getStatus() == -3 && downloadInfo.getCurBytes() <= 0L) {
                return true;
            }
            if (downloadInfo.getStatus() == 0 || downloadInfo.getStatus() == -4) {
                return true;
            }
            try {
                return DownloadFileUtils.isFinishedOnDisk(downloadInfo.getStatus(), downloadInfo.getSavePath(), downloadInfo.getName());
            } catch (Exception e) {
                return false;
            }
        }
        if (downloadInfo == null) {
            return true;
        } else if (downloadInfo.getStatus() != -3
                && !com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(ExceptionReporter.getAppContext())
                .isDownloading(downloadInfo.getId())) {
            return true;
        } else {
            return downloadInfo.getStatus() == 0;
        }
    }

    /**
     * Re-stores the config and control because they may have been set before modelId was known.
     * loadDownloadInfo reads adModel's URL, so a model must be bound first.
     */
    @Override
    public void onBind() {
        bound = true;
        ModelBoxManager.getInstance().bindConfig(modelId, getModelConfig());
        ModelBoxManager.getInstance().bindControl(modelId, getEventHandler());
        stateManager.setAdId(modelId);
        loadDownloadInfo();
        // A placeholder listener keeps the controller bound while no real listener is attached
        if (ExceptionReporter.getSettings().optInt("enable_empty_listener", 1) == 1) {
            // enable_empty_listener defaults to 1 when missing, and this key check keeps repeated
            // binds from adding a second placeholder.
            if (listeners.get(Integer.MIN_VALUE) == null) {
                addListener(Integer.MIN_VALUE, new NoOpDownloadListener());
            }
        }
    }

    /**
     * Start path: with no task or status 0, a direct-mode ad with a button listener needs that
     * listener still alive and the box controller's shouldDownloadOnClick. A non-direct ad returns
     * early when the compliance checker shows app info. Continue path, chosen by status: -2 or -1
     * after a delay, running states through DownloadDispatcher, anything else at once.
     */
    private void prepareDownload(final boolean isClick) {
        Logger.logDebug(TAG, "pBCD", null);
        if (canStartDownload()) {
            // Read once for the current modelId; its controller and model drive the button and
            // compliance checks below.
            ModelBox box = ModelBoxManager.getInstance().getModelBox(modelId);
            if (downloadInfo == null || downloadInfo.getStatus() == 0) {
                if (directMode) {
                    if (adModel.isAd() && buttonListenerRef != null) {
                        if (notifyButtonClick()) {
                            DownloadControl handler = box.controller;
                            if (handler != null && handler.shouldDownloadOnClick()) {
                                checkPermissionAndStart(isClick, true);
                            }
                        }
                    } else {
                        checkPermissionAndStart(isClick, true);
                    }
                } else {
                    if (adModel.isAd()) {
                        DownloadControl handler = box.controller;
                        if (handler != null && handler.isEnableShowComplianceDialog() && box.model != null
                                && com.ss.android.downloadlib.addownload.compliance.ComplianceChecker.getInstance().hasAppInfo(box.model)
                                && com.ss.android.downloadlib.addownload.compliance.ComplianceChecker.getInstance().showAppInfo(box)) {
                            return;
                        }
                    }
                    checkPermissionAndStart(isClick, true);
                }
            } else {
                // A startable existing task, such as one at -4 or one finished on disk, skips the
                // button and compliance checks.
                checkPermissionAndStart(isClick, true);
            }
        } else {
            Logger.logDebug(TAG, "pBCD continue download, status:" + downloadInfo.getStatus(), null);
            // Copies the model's JSON params onto the existing task so the resumed download
            // carries them.
            if (downloadInfo != null && adModel != null) {
                downloadInfo.setJsonParams(adModel.getJsonParams());
            }

            // Captured before the callbacks below, so they act on the status and id seen at click
            // time even if downloadInfo changes meanwhile.
            final int status = downloadInfo.getStatus();
            final int downloadId = downloadInfo.getId();
            final NativeDownloadModel downloadModel = ModelBoxManager.getInstance().getNativeModel(downloadInfo);

            // For -2 and -1, the click time and current bytes are recorded on the native model and
            // any pause-until-wifi reservation is cleared. The restart is then scheduled with the
            // task's current and total bytes, and it is skipped if a dispatch set the waiting flag
            // in between.
            if (status == -2 || status == -1) {
                stateManager.handleStatusChange(downloadInfo, isClick);
                if (downloadModel != null) {
                    downloadModel.setClickDownloadTime(System.currentTimeMillis());
                    downloadModel.setClickDownloadSize(downloadInfo.getCurBytes());
                }
                downloadInfo.setPauseReserveOnWifi(false);
                actionHandler.sendModelBox(new ModelBox(modelId, adModel, getModelConfig(), getEventHandler()));
                actionHandler.scheduleDelayed(downloadId, downloadInfo.getCurBytes(), downloadInfo.getTotalBytes(), new Callback() {
                    @Override
                    public final void onReady() {
                        if (DownloadController.this.actionHandler.isWaiting()) {
                            return;
                        }
                        dispatchStart(downloadId, status, downloadInfo);
                    }
                });
                return;
            }

            // Running states stop here when the model disallows download. Setting waiting first
            // makes any pending delayed start skip itself, and the native model is saved before
            // the dispatcher reads it.
            if (lib.download.sdk.core.base.constants.StatusUtils.isDownloading(status)) {
                if (!adModel.isDownloadAllowed()) {
                    return;
                }
                actionHandler.setWaiting(true);
                NativeModelStore.getInstance().saveModel(ModelBoxManager.getInstance().getNativeModel(modelId));
                DownloadDispatcher dispatcher = DownloadDispatcher.getInstance();
                dispatcher.dispatchDownload(downloadModel, status, new DownloadResultCallback() {
                    @Override
                    public void onResult(NativeDownloadModel model) {
                        // An unbind while the dispatch was pending cleared downloadInfo and paused
                        // the download, so there is nothing left to start.
                        if (DownloadController.this.downloadInfo == null) {
                            return;
                        }
                        DownloadController.this.stateManager.handleStatusChange(DownloadController.this.downloadInfo, isClick);
                        // On wifi with a pause-until-wifi reservation, the reservation is stopped
                        // and reported instead of acting on the task; otherwise the click is
                        // handed to dispatchStart.
                        if (DownloadFileUtils.isWifi(ExceptionReporter.getAppContext()) && DownloadController.this.downloadInfo.isPauseReserveOnWifi()) {
                            DownloadController.this.downloadInfo.stopPauseReserveOnWifi();
                            AdEventReporter.getInstance().reportEvent("pause_reserve_wifi_cancel_on_wifi", downloadModel);
                        } else {
                            dispatchStart(downloadId, status, DownloadController.this.downloadInfo);
                        }
                    }
                });
                return;
            }

            // Remaining statuses update state and act on the task without delay.
            stateManager.handleStatusChange(downloadInfo, isClick);
            dispatchStart(downloadId, status, downloadInfo);
        }
    }

    /**
     * Never returns null; while no config is set, each call builds a new default, so callers do
     * not share one instance.
     */
    @NonNull
    private DownloadConfig getModelConfig() {
        return modelConfig == null ? new DefaultDownloadInfo.DownloadInfoBuilder().build() : modelConfig;
    }

    /**
     * Listeners hear onDownloadStart before the task is created. A returned id of 0 means the
     * start failed: a DownloadInfo for the URL with status -1 is posted as a what 3 message, so
     * bound listeners see the failure through onMessage, and error code 2 is reported. For a real
     * id, an existing task without fix_click_start gets a state update; otherwise the callback is
     * initialised only for install checks. The prompt check at the end runs whether or not the
     * start succeeded.
     */
    private void beginDownload(boolean isInstallCheck) {
        for (DownloadEventListener listener : DownloadStartHandler.collectEventListeners(listeners)) {
            listener.onDownloadStart(adModel, getEventHandler());
        }
        app.download.core.DownloadManager.getInstance().dispatchEvent(adModel, getEventHandler(), getModelConfig());

        int downloadId = stateManager.startDownload(ExceptionReporter.getAppContext(), downloadListener);
        Logger.logDebug(TAG, "beginDown id:" + downloadId, null);

        if (downloadId != 0) {
            if (downloadInfo == null || AppSettings.getInstance().isEnabled("fix_click_start")) {
                if (isInstallCheck) {
                    stateManager.initCallback();
                }
            } else {
                stateManager.handleStatusChange(downloadInfo, false);
            }
        } else {
            DownloadInfo failedInfo = new DownloadInfo.DownloadInfoBuilder(adModel.getDownloadUrl()).build();
            failedInfo.setStatus(-1);
            sendDownloadMessage(failedInfo);
            AdEventReporter.getInstance().reportError(modelId, new BaseException(2, "start download failed, id=0"));
            DownloadLogger.getInstance().logInfo("beginDown");
        }

        if (stateManager.isDirectDownloadMode(isDownloading())) {
            Logger.logDebug(TAG, "beginDown IC id:" + downloadId, null);
            showDownloadPrompt();
        }
    }

    /**
     * Stores a box snapshot with actionHandler and schedules with id 0 and zero bytes because no
     * task exists yet; the start is skipped if a dispatch set the waiting flag before it fires.
     */
    private void startDownloadDelayed(final boolean isClickDownload) {
        actionHandler.sendModelBox(new ModelBox(modelId, adModel, getModelConfig(), getEventHandler()));
        actionHandler.scheduleDelayed(0, 0L, 0L, new Callback() {
            @Override
            public final void onReady() {
                if (actionHandler.isWaiting()) {
                    return;
                }
                beginDownload(isClickDownload);
            }
        });
    }

    /**
     * The launcher is used at most once and then dropped; later calls, or a collected launcher, go
     * to the starter from ExceptionReporter with getContext.
     */
    private void showDownloadPrompt() {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().launch(adModel, getModelConfig(), getEventHandler());
            listenerRef = null;
        } else {
            ExceptionReporter.getStarter().notifyStarted(getContext(), adModel, getEventHandler(), getModelConfig());
        }
    }

    private Context getContext() {
        if (contextRef != null && contextRef.get() != null) {
            return contextRef.get();
        } else {
            return ExceptionReporter.getAppContext();
        }
    }

    /**
     * An unfinished earlier lookup is cancelled with interruption, and onPostExecute ignores
     * cancelled tasks, so only the newest lookup updates downloadInfo. doInBackground reads only
     * the first argument, the URL.
     */
    private void loadDownloadInfo() {
        if (infoTask != null) {
            if (infoTask.getStatus() != AsyncTask.Status.FINISHED) {
                infoTask.cancel(true);
            }
        }

        infoTask = new InfoLoadTask();
        TaskExecutor.execute(infoTask, new String[]{adModel.getDownloadUrl(), adModel.getAppName()});
    }

    /**
     * An intercepted install check falls into the bind path with isClick false, so no second click
     * event is sent; otherwise the prompt is shown.
     */
    private void prepareInstallDownload() {
        Logger.logDebug(TAG, "pICD", null);
        if (stateManager.shouldInterceptDownload(downloadInfo)) {
            Logger.logDebug(TAG, "pICD BC", null);
            prepareDownload(false);
        } else {
            Logger.logDebug(TAG, "pICD IC", null);
            showDownloadPrompt();
        }
    }

    /**
     * Lazily creates a DefaultDownloadSettings so callers never get null.
     */
    @NonNull
    private DownloadControl getEventHandler() {
        if (eventHandler == null) {
            eventHandler = new DefaultDownloadSettings();
        }
        return eventHandler;
    }

    /**
     * Created on demand and reset to null on unbind, so each bind starts with fresh state.
     */
    private DownloadStateListener getDownloadState() {
        if (downloadState == null) {
            downloadState = new DownloadStateListener();
        }
        return downloadState;
    }

    /**
     * Enables the toggle once and then forgets it. Returns false with a log line when none was set
     * or it was collected, and prepareDownload then starts nothing for a direct-mode ad.
     */
    private boolean notifyButtonClick() {
        if (buttonListenerRef != null && buttonListenerRef.get() != null) {
            buttonListenerRef.get().setEnabled(true);
            buttonListenerRef = null;
            return true;
        }
        DownloadLogger.getInstance().logInfo("mDownloadButtonClickListener has recycled");
        return false;
    }

    /**
     * Looks up by URL and package name when the model has a package, falling back to AppDownloader
     * by URL alone; a missing or empty URL yields null. It runs off the main thread and reads
     * adModel directly.
     */
    private class InfoLoadTask extends AsyncTask<String, Integer, DownloadInfo> {
        @Override
        protected DownloadInfo doInBackground(String... tags) {
            DownloadInfo ret = null;
            if (tags != null && tags.length >= 1 && !TextUtils.isEmpty(tags[0])) {
                String url = tags[0];
                if (adModel != null && !TextUtils.isEmpty(adModel.getPackageName())) {
                    ret = com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(ExceptionReporter.getAppContext())
                            .getDownloadInfo(url, adModel.getPackageName());
                }

                if (ret == null) {
                    ret = com.ss.android.socialbase.appdownloader.AppDownloader.getInstance().getAppDownloadInfo(ExceptionReporter.getAppContext(), url);
                }
            }
            return ret;
        }

        /**
         * Runs on the main thread. A found task with a non-zero id is adopted when the config is
         * forced or its file is valid, unless the current task was cancelled to -4, in which case
         * downloadInfo becomes null; listeners are notified either way. Otherwise an invalid
         * file's notification is cancelled and any task already held is re-attached. A forced
         * config then substitutes a -3 placeholder task, while an unforced one sends onIdle and
         * clears downloadInfo.
         */
        @Override
        protected void onPostExecute(DownloadInfo info) {
            super.onPostExecute(info);

            if (isCancelled() || adModel == null) {
                return;
            }

            try {
                AdConfig config = AdConfigUtils.parse(adModel.getAppName(), adModel.getLogExtra(), adModel.getDownloadId());
                AdStatisticsReporter.getInstance().reportDownloadEvent(adModel.getLogExtra(), config.getPolicy(),
                        ModelBoxManager.getInstance().getNativeModel(info));

                // A forced config both allows adopting a task whose file is invalid and
                // substitutes a status -3 task when nothing usable is found.
                final boolean overwriteAllowed = config.isForced();

                if (info != null && info.getId() != 0 && (overwriteAllowed
                        || !DownloadFileUtils.isTaskFileInvalid(info.getStatus(), info.getSavePath(), info.getName()))) {
                    // The found task goes through pauseAllTasks and is then started again with
                    // downloadListener attached, so its updates reach this controller.
                    com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(ExceptionReporter.getAppContext()).pauseAllTasks(info.getId());
                    // For example, after cancelDownload set status -4, a found task with id 7 is
                    // not adopted and listeners are notified with null.
                    if (downloadInfo == null || downloadInfo.getStatus() != -4) {
                        downloadInfo = info;
                        if (callbackTwice) {
                            com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(ExceptionReporter.getAppContext())
                                    .startDownloadWithCheck(downloadInfo.getId(), downloadListener, false);
                        } else {
                            com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(ExceptionReporter.getAppContext())
                                    .startDownload(downloadInfo.getId(), downloadListener);
                        }
                    } else {
                        downloadInfo = null;
                    }
                    stateManager.notifyEventListeners(downloadInfo, getDownloadState(), DownloadStartHandler.collectEventListeners(listeners));
                } else {
                    if (info != null && DownloadFileUtils.isTaskFileInvalid(info.getStatus(), info.getSavePath(), info.getName())) {
                        com.ss.android.socialbase.downloader.notification.DownloadNotificationManager.getInstance().cancelNotification(info.getId());
                        downloadInfo = null;
                    }

                    // Reached when the lookup found nothing usable but a task from an earlier
                    // lookup or message is still held; it is re-attached to downloadListener.
                    if (downloadInfo != null) {
                        com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(ExceptionReporter.getAppContext()).pauseAllTasks(downloadInfo.getId());
                        if (callbackTwice) {
                            com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(getContext())
                                    .startDownloadWithCheck(downloadInfo.getId(), downloadListener, false);
                        } else {
                            com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(getContext())
                                    .startDownload(downloadInfo.getId(), downloadListener);
                        }
                    }

                    if (overwriteAllowed) {
                        DownloadInfo.DownloadInfoBuilder builder = new DownloadInfo.DownloadInfoBuilder(adModel.getDownloadUrl());
                        downloadInfo = builder.build();
                        downloadInfo.setStatus(-3);
                        stateManager.notifyEventListeners(downloadInfo, getDownloadState(), DownloadStartHandler.collectEventListeners(listeners));
                    } else {
                        for (DownloadEventListener listener : DownloadStartHandler.collectEventListeners(listeners)) {
                            listener.onIdle();
                        }
                        downloadInfo = null;
                    }
                }

                // Receives whatever downloadInfo ended up as, including null.
                stateManager.reportFileStatus(downloadInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops everything stored under the current modelId.
     */
    @Override
    public void releaseModel() {
        ModelBoxManager.getInstance().releaseModel(modelId);
    }

    @Override
    public DownloadApi bindContext(Context context) {
        setContext(context);
        return this;
    }

    /**
     * Zero until the first time the last listener is removed.
     */
    @Override
    public long getUnbindTime() {
        return unbindTime;
    }

    @Override
    public boolean isBound() {
        return bound;
    }

    /**
     * Only types 1 and 2 are accepted; anything else throws IllegalArgumentException. An invalid
     * model box is only logged. When stateManager does not intercept, the quick app delegate is
     * tried first for either type; failing that, type 1 runs the install check and type 2 the bind
     * check, both as clicks.
     */
    @Override
    public void handleAction(int type) {
        if (type == 1 || type == 2) {
            stateManager.setAdId(modelId);
            if (!ModelBoxManager.getInstance().getModelBox(modelId).isValid()) {
                DownloadLogger.getInstance().logError("handleDownload ModelBox !isStrictValid");
            }
            if (!stateManager.tryInterceptDownload(getContext(), type, directMode)) {
                boolean quickApp = tryQuickApp(type);
                if (type == 1) {
                    if (!quickApp) {
                        Logger.logDebug(TAG, "handleDownload id:" + modelId + ",pIC:", null);
                        handleInstallCheck(true);
                    }
                } else if (type == 2) {
                    if (!quickApp) {
                        Logger.logDebug(TAG, "handleDownload id:" + modelId + ",pBC:", null);
                        handleBindCheck(true);
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("error actionType");
        }
    }

    /**
     * Id 0 removes every listener. Returns true only when the map ends up empty, which unbinds. In
     * that case the task is paused, a running lookup is cancelled, stateManager is reset, pending
     * handler work is dropped, and downloadInfo and state are cleared, in that order, because the
     * reset and the log line still read downloadInfo.
     */
    @Override
    public boolean removeListener(int listenerId) {
        if (listenerId == 0) {
            listeners.clear();
        } else {
            listeners.remove(listenerId);
        }

        if (listeners.isEmpty()) {
            bound = false;
            unbindTime = System.currentTimeMillis();

            if (downloadInfo != null) {
                com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(ExceptionReporter.getAppContext()).pauseAllTasks(downloadInfo.getId());
            }

            if (infoTask != null) {
                if (infoTask.getStatus() != AsyncTask.Status.FINISHED) {
                    infoTask.cancel(true);
                }
            }

            stateManager.onDownloadReset(downloadInfo);
            Logger.logDebug(TAG, "onUnbind removeCallbacksAndMessages, downloadUrl:" + (downloadInfo == null ? "" : downloadInfo.getUrl()), null);
            // A null token removes all messages and posted runnables, so queued what 3 updates and
            // onBind notifications never reach listeners after unbinding.
            mainHandler.removeCallbacksAndMessages(null);
            downloadState = null;
            downloadInfo = null;
            return true;
        }

        // Only the placeholder listener is left
        if (listeners.size() == 1 && listeners.containsKey(Integer.MIN_VALUE)) {
            // stateManager gets the current task; false is still returned because the controller
            // stays bound.
            stateManager.fireCallback(downloadInfo);
        }
        return false;
    }

    /**
     * Does nothing without a task. With true, AppDownloader's download callback, if any, gets
     * onClick and the task is cancelled with the true flag; with false, DownloadHandlerService is
     * started with the delete action and the task id.
     */
    @Override
    public void handleClick(boolean flag) {
        if (downloadInfo != null) {
            if (flag) {
                DownloadStatusCallback handler = com.ss.android.socialbase.appdownloader.AppDownloader.getInstance().getDownloadCallback();
                if (handler != null) {
                    handler.onClick(downloadInfo);
                }
                com.ss.android.socialbase.downloader.downloader.Downloader.getInstance(com.ss.android.socialbase.downloader.downloader.DownloadComponentManager.getAppContext())
                        .cancel(downloadInfo.getId(), true);
            } else {
                Intent intent = new Intent(ExceptionReporter.getAppContext(), DownloadHandlerService.class);
                intent.setAction("android.ss.intent.action.DOWNLOAD_DELETE");
                intent.putExtra("extra_click_download_ids", downloadInfo.getId());
                ExceptionReporter.getAppContext().startService(intent);
            }
        }
    }

    /**
     * Only what 3 is handled, and only while bound, so updates arriving after unbind cannot
     * repopulate downloadInfo. The message's object becomes downloadInfo before stateManager
     * passes it to the listeners.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg != null && bound && msg.what == 3) {
            downloadInfo = (DownloadInfo) msg.obj;
            stateManager.dispatchMessage(msg, getDownloadState(), listeners);
        }
    }

}

/*
 * Tracks the state of one download for the worker that runs it. The worker calls the public
 * callbacks (prepare, start, bytes written, pause, retry, failure, error, completion), and each
 * one updates the shared DownloadInfo, persists through the DownloadDao and funnels a status code
 * into handleStatusChange. handleStatusChange rewrites retry flags and the stored status, notifies
 * sub listeners on the caller's thread, then posts to the main Handler or forwards to the engine.
 * Progress is throttled with pendingBytes and with the thresholds that onPrepared sets, so
 * onPrepared should come before onBytesWritten. Completion checks the byte counts, saves the file
 * under its target name, runs chunk listeners and records the download as completed.
 */
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.depend.ChunkListener;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.depend.Processor;
import com.ss.android.socialbase.downloader.depend.SaveCallback;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.DescribedException;
import com.ss.android.socialbase.downloader.exception.InterruptException;
import com.ss.android.socialbase.downloader.impls.AbsDownloadEngine;
import com.ss.android.socialbase.downloader.impls.DownloadScheduler;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import sdk.download.core.base.common.log.DownloadLogger;
import app.download.settings.AppSettings;
import sdk.download.core.base.common.monitor.DownloadEventDispatcher;
import downloader.ipc.adapter.ListenerDispatcher;
import downloader.ipc.adapter.DownloadFileUtils;
import lib.download.sdk.core.base.constants.StatusUtils;
import sdk.download.common.core.base.constant.ListenerType;
import lib.download.sdk.core.base.constants.DelayRetryType;
import lib.download.sdk.core.base.constants.RestartType;
import app.download.core.common.base.constants.ByteInvalidRetryState;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Per-task download state manager - handles status transitions,
 * progress tracking, error recovery, and UI notifications for a single download.
 *
 * @see DownloadTask
 */
public class DownloadTaskController {

    private static final String TAG = "DownloadTaskController";
    private DownloadTask downloadModel;
    private DownloadInfo downloadInfo;
    private final Handler mainHandler;
    private SparseArray<DownloadMonitor> mainListeners;
    private SparseArray<DownloadMonitor> notificationListeners;
    private SparseArray<DownloadMonitor> subListeners;
    private final DownloadDao downloadDao;
    /**
     * Set by onPrepared so that the first progress update after preparation writes status 4 into
     * the info before dispatching it.
     */
    private boolean isFirstStart = false;
    /**
     * Uptime in milliseconds of the last progress update the throttle let through; it stays 0
     * until the second throttle check.
     */
    private volatile long lastNotifyTime = 0;
    /**
     * Byte threshold from onPrepared: once pendingBytes reaches it, a progress update is allowed
     * regardless of elapsed time.
     */
    private long lastLength;
    /**
     * Minimum milliseconds between progress updates, taken in onPrepared from the info's minimum
     * progress interval.
     */
    private int retryDelay;
    /**
     * Bytes written since the last progress update that was let through; cleared on an allowed
     * update, on retry and on failure.
     */
    private final AtomicLong pendingBytes = new AtomicLong();
    /**
     * False until the first throttle check, which always lets its update through and flips this
     * flag.
     */
    private boolean isSpeedThrottled = false;
    private Processor processor;
    /**
     * Read once from per-download settings; it picks between the two orderings in onComplete and
     * onCompleteForFileExist, and it is false when the task has no info.
     */
    private final boolean isFileExistFixEnabled;

    public DownloadTaskController(DownloadTask model, Handler mainHandler) {
        this.downloadModel = model;
        // Runs before the other fields are set because it caches the info, the listener arrays and
        // the processor from the model.
        refreshDownloadInfo();
        this.mainHandler = mainHandler;
        downloadDao = DownloadComponentManager.getDownloadCacheServiceInstance();
        DownloadInfo info = model.getDownloadInfo();
        isFileExistFixEnabled = (info != null) && AppSettings.get(info.getId()).isFlagSet("fix_start_with_file_exist_update_error");
    }

    /**
     * Every status sent this way is eligible for main-thread delivery.
     */
    private void dispatchStatus(int status, BaseException e) {
        handleStatusChange(status, e, true);
    }

    /**
     * Central status transition handler.
     * <p>
     * Updates retry flags, dispatches events, clears transient retry states,
     * notifies listeners (sub, main, notification), and otherwise forwards
     * the status to the download engine.
     */
    private void handleStatusChange(int status, BaseException error, boolean needNotifyMain) {
        // Read from the cached info before refreshing, so it is the status that was last seen by
        // this controller.
        int prevStatus = downloadInfo.getStatus();
        // Once a download has reached -3, a late progress update (4) is dropped so it cannot
        // overwrite the completed status.
        if (prevStatus == -3 && status == 4) return;

        // Re-reads info and listeners from the model so that listeners added since the last call
        // are notified.
        refreshDownloadInfo();

        if (
            status != 4 &&
                StatusUtils.isRetryableStatus(status)
        ) {
            // Any retryable status except progress clears the allow-retry flag; delay-retry
            // statuses also reset the retry counters.
            downloadInfo.setAllowRetry(false);
            if (StatusUtils.isDelayRetryStatus(status)) {
                downloadInfo.resetRetry();
            }
        }

        if (!downloadInfo.isEventSuppressed()) {
            DownloadEventDispatcher.dispatchError(downloadModel.getProcessor(), downloadInfo, error, status);
        }

        // The stored status differs from the dispatched one for two codes: 6 is stored as 2 and -6
        // as -3, while listeners still receive 6 or -6.
        if (status == 6) {
            downloadInfo.setStatus(2);
        } else if (status == -6) {
            downloadInfo.setStatus(-3);
        } else {
            downloadInfo.setStatus(status);
        }

        // Leaving -3 or -1 moves each transient retry state that is in its "downloading" phase to
        // "downloaded".
        if (
            prevStatus == -3 ||
                prevStatus == -1
        ) {
            if (downloadInfo.getRetryDelayStatus() == DelayRetryType.DELAY_RETRY_DOWNLOADING) {
                downloadInfo.setRetryDelayStatus(DelayRetryType.DELAY_RETRY_DOWNLOADED);
            }
            if (downloadInfo.getAsyncHandleState() == RestartType.ASYNC_HANDLE_DOWNLOADING) {
                downloadInfo.setAsyncHandleState(RestartType.ASYNC_HANDLE_DOWNLOADED);
            }
            if (downloadInfo.getByteInvalidRetryState() == ByteInvalidRetryState.BYTE_INVALID_RETRY_STATUS_DOWNLOADING) {
                downloadInfo.setByteInvalidRetryState(ByteInvalidRetryState.BYTE_INVALID_RETRY_STATUS_DOWNLOADED);
            }
        }

        // Sub listeners are called synchronously on this thread, and before the -4 return, so a
        // cancel reaches only them.
        ListenerDispatcher.dispatch(status, subListeners, true, downloadInfo, error);

        if (status == -4) {
            return;
        }

        // The message carries the status as what, the download id as arg1, the task hash as arg2
        // and the error as obj.
        if (needNotifyMain && mainHandler != null && mainListeners != null && mainListeners.size() > 0) {
            mainHandler.obtainMessage(status, downloadInfo.getId(), downloadModel.getHashCode(), error).sendToTarget();
        } else if (
            needNotifyMain &&
                notificationListeners != null && notificationListeners.size() > 0 &&
                (downloadInfo.isNeedIndependentProcess() || downloadInfo.isNotifyEnabled()) && mainHandler != null
        ) {
            // Without main listeners, the notification listeners get the message only for
            // downloads that need an independent process or have notifications enabled.
            mainHandler.obtainMessage(status, downloadInfo.getId(), downloadModel.getHashCode(), error).sendToTarget();
        } else {
            // Otherwise the engine receives only the id, hash and status; the error is not passed
            // on.
            AbsDownloadEngine engine = DownloadComponentManager.getDownloadFileService();
            if (engine != null) {
                engine.onStatusChanged(downloadInfo.getId(), downloadModel.getHashCode(), status);
            }
        }
    }

    /**
     * Persists the byte count once the whole file is received; otherwise
     * dispatches a running status update.
     */
    private boolean updateProgress(long timestamp, boolean sendUpdate) {
        // When the whole file is in (for example 1000 of 1000 bytes), the count is persisted and
        // false is returned without any progress dispatch.
        long currentBytes = downloadInfo.getCurBytes();
        long totalBytes = downloadInfo.getTotalBytes();
        if (currentBytes == totalBytes) {
            try {
                downloadDao.markRunning(downloadInfo.getId(), downloadInfo.getCurBytes());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
        if (isFirstStart) {
            isFirstStart = false;
            downloadInfo.setStatus(4);
        }
        // Main listeners see progress only for downloads that post it, and only when the throttle
        // allowed it.
        handleStatusChange(4, null, downloadInfo.isNeedPostProgress() && sendUpdate);
        return sendUpdate;
    }

    private void handleError(BaseException exception) {
        // Logs a stack trace of the caller to show which path reported the error.
        Log.d(TAG, "handleError::" + exception + " \r\n" + android.util.Log.getStackTraceString(new Throwable()));
        // A SQLiteFullException cause skips the failure write and only deletes chunks; otherwise
        // markFailed runs and, if it throws a SQLiteException, chunk deletion is tried instead.
        if (exception == null || exception.getCause() == null || !(exception.getCause() instanceof SQLiteFullException)) {
            try {
                downloadDao.markFailed(downloadInfo.getId(), downloadInfo.getCurBytes());
            } catch (SQLiteException e) {
                try {
                    downloadDao.deleteChunks(downloadInfo.getId());
                } catch (SQLiteException inner) {
                    inner.printStackTrace();
                }
            }
        } else {
            try {
                downloadDao.deleteChunks(downloadInfo.getId());
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
        // The network check runs first, so the stored and dispatched error may be a replacement
        // with a network code.
        BaseException finalError = checkNetworkError(exception);
        downloadInfo.setLastError(finalError);
        // An InterruptException is reported as -2, the same code onPaused uses; any other error as
        // -1.
        dispatchStatus(finalError instanceof InterruptException
            ? -2
            : -1, finalError);
        AppSettings appSettings = AppSettings.get(downloadInfo.getId());
        // retry_schedule defaults to 0, so a retry is scheduled only when the setting is positive.
        if (appSettings.getInt("retry_schedule", 0) > 0) {
            DownloadScheduler.getInstance().scheduleRetry(downloadInfo);
        }
    }

    private void handleFailure(BaseException exception, boolean couldRetry) {
        downloadDao.markStarted(downloadInfo.getId());
        // 7 when the worker says it could retry, otherwise 5; the record is reset to started
        // first.
        dispatchStatus(couldRetry ? 7 : 5, exception);
    }

    /**
     * When enabled via AppSettings, checks if a download failure was caused by no network
     * and converts the exception to a more specific network-unavailable error code.
     */
    private BaseException checkNetworkError(BaseException exception) {
        AppSettings downloadSettings = AppSettings.get(downloadInfo.getId());
        // download_failed_check_net defaults to 1, so the check is on unless the setting turns it
        // off.
        if (
            downloadSettings.getInt("download_failed_check_net", 1) == 1 &&
                DownloadFileUtils.isNetworkException(exception)
        ) {
            Context appContext = DownloadComponentManager.getAppContext();
            // Only a network-type error while the device has no network is replaced, keeping its
            // message: code 1013 when the download is network-restricted, else 1049.
            if (appContext != null && !DownloadFileUtils.isNetworkAvailable(appContext)) {
                return new BaseException(
                    downloadInfo.isNetworkRestricted() ? 1013 : 1049,
                    exception.getErrorMsg()
                );
            }
        }
        return exception;
    }

    /**
     * Decides whether to dispatch a progress update. Always allows the first update,
     * then allows one once enough bytes are pending or enough time has passed.
     */
    private boolean shouldNotifyProgress(long timestamp) {
        // The first call returns true without recording lastNotifyTime or clearing pendingBytes.
        if (!isSpeedThrottled) {
            isSpeedThrottled = true;
            return true;
        }
        long timeSinceLastProgress = timestamp - lastNotifyTime;
        // Either condition suffices: with lastLength 100000 and retryDelay 500, 40000 bytes over
        // 600 ms passes on time, and 120000 bytes over 200 ms passes on bytes.
        boolean canNotify = pendingBytes.get() >= lastLength || timeSinceLastProgress >= retryDelay;
        if (canNotify) {
            lastNotifyTime = timestamp;
            pendingBytes.set(0L);
        }
        return canNotify;
    }

    /**
     * A null model leaves every cached field unchanged.
     */
    private void refreshDownloadInfo() {
        if (downloadModel != null) {
            downloadInfo = downloadModel.getDownloadInfo();
            mainListeners = downloadModel.getListenersByType(ListenerType.MAIN);
            notificationListeners = downloadModel.getListenersByType(ListenerType.NOTIFICATION);
            subListeners = downloadModel.getListenersByType(ListenerType.SUB);
            downloadModel.getErrorListener();
            processor = downloadModel.getProcessor();
        }
    }

    private void onSaveFileAsTargetNameSuccess() {
        try {
            DownloadLogger.d(TAG, "saveFileAsTargetName onSuccess");
            try {
                // Chunk listeners run first; if one fails, the error is reported and the download
                // is not marked completed.
                executeCompleteHandlers();
            } catch (BaseException e) {
                onError(e);
                return;
            }
            downloadInfo.setSaving(false);
            // The saving and completed flags are cleared before -3 is dispatched, then the
            // completion is persisted and the segments are deleted.
            downloadInfo.setCompletedFlag(false);
            dispatchStatus(-3, null);
            downloadDao.markCompleted(downloadInfo.getId(), downloadInfo.getTotalBytes());
            downloadDao.deleteSegments(downloadInfo.getId());
        } catch (Throwable throwable) {
            // Any other throwable in this sequence becomes error 1008 routed through onError.
            onError(new BaseException(1008, DownloadFileUtils.getErrorMessage(throwable, "onCompleted")));
        }
    }

    private void dispatchDownloadStart() {
        // The listeners hear the start on the worker's thread, before any progress it reports.
        dispatchStatus(1, null);
        Executor cpuExecutor = DownloadComponentManager.getCpuExecutor();
        // With no CPU executor, nothing is written, though onStart has already set
        // status 1.
        if (cpuExecutor != null) {
            cpuExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // a download that has already ended or paused while this waited keeps its status
                    if (!StatusUtils.isDownloading(downloadInfo.getStatus())) {
                        return;
                    }
                    // Runs on the CPU executor, so it may land after later status changes; the
                    // check above guards that.
                    downloadDao.markPrepared(downloadInfo.getId());
                }
            });
        }
    }

    /**
     * Runs all registered {@link ChunkListener} callbacks for the download.
     */
    private void executeCompleteHandlers() throws BaseException {
        // Does nothing when there are no chunk listeners; otherwise dispatches 11 and saves the
        // info before the first listener runs.
        List<ChunkListener> chunkListeners = downloadModel.getChunkListeners();
        if (!chunkListeners.isEmpty()) {
            DownloadInfo info = downloadInfo;
            dispatchStatus(11, null);
            downloadDao.saveInfoAsync(info);
            for (ChunkListener listener : chunkListeners) {
                try {
                    // Each listener that accepts the info processes it and the info is saved
                    // again; the first failure stops the loop, and a non-BaseException is wrapped
                    // as error 1071.
                    if (listener.accept(info)) {
                        listener.process(info);
                        downloadDao.saveInfoAsync(info);
                    }
                } catch (BaseException e) {
                    throw e;
                } catch (Throwable t) {
                    throw new BaseException(1071, t);
                }
            }
        }
    }

    public void onComplete(String existingFile) throws BaseException {
        // Adopts the name of a file that already exists as the download's target and completes
        // without downloading.
        DownloadLogger.d(TAG, "onCompleteForFileExist existTargetFileName is " + existingFile + " but curName is " + downloadInfo.getTargetName());
        // With the setting on, handlers run before the completed flag is set and the info is saved
        // last; otherwise the info is saved before the name is applied. A handler failure
        // propagates to the caller before -3 is dispatched.
        if (isFileExistFixEnabled) {
            DownloadFileUtils.applyTargetName(downloadInfo, existingFile);
            executeCompleteHandlers();
            downloadInfo.setCompletedFlag(true);
            dispatchStatus(-3, null);
            downloadDao.saveInfoAsync(downloadInfo);
            return;
        }
        downloadDao.saveInfoAsync(downloadInfo);
        DownloadFileUtils.applyTargetName(downloadInfo, existingFile);
        downloadInfo.setCompletedFlag(true);
        executeCompleteHandlers();
        dispatchStatus(-3, null);
    }

    public void onRetry(DownloadChunk chunk, BaseException exception, boolean pausing) {
        downloadInfo.setDownloading(false);
        pendingBytes.set(0L);
        downloadDao.markStarted(downloadInfo.getId());
        // 10 when the retry pauses first, otherwise 9; clearing pendingBytes restarts the byte
        // count for the throttle.
        handleStatusChange(pausing ? 10 : 9, exception, true);
    }

    public void onStart() {
        // A pending pause request suppresses the start entirely.
        if (downloadInfo.isPauseRequested()) {
            return;
        }
        downloadInfo.setStatus(1);
        dispatchDownloadStart();
    }

    public boolean onBytesWritten(long byteDelta) {
        // Both counters grow before the throttle check; the result is true only when an update was
        // allowed and the file is not yet complete.
        pendingBytes.addAndGet(byteDelta);
        downloadInfo.addCurBytes(byteDelta);
        long timestamp = SystemClock.uptimeMillis();
        return updateProgress(timestamp, shouldNotifyProgress(timestamp));
    }

    public void onPrepared(long totalBytes, String etag, String resolvedTargetName) {
        downloadInfo.setTotalBytes(totalBytes);
        downloadInfo.setEtag(etag);
        // A resolved name only fills an empty target name; it never replaces one already set.
        if (!TextUtils.isEmpty(resolvedTargetName) && TextUtils.isEmpty(downloadInfo.getTargetName())) {
            downloadInfo.setTargetName(resolvedTargetName);
        }
        try {
            // A persistence failure is only logged, so listeners still receive status 3.
            downloadDao.markReady(downloadInfo.getId(), totalBytes, etag, resolvedTargetName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        dispatchStatus(3, null);
        // The throttle thresholds are set after status 3 is dispatched and before any bytes are
        // reported.
        lastLength = downloadInfo.computeLastLength(totalBytes);
        retryDelay = downloadInfo.getMinProgressTimeMsInterval();
        isFirstStart = true;
        DownloadScheduler.getInstance().flush();
    }

    public void onError(BaseException exception) {
        downloadInfo.setDownloading(false);
        handleError(exception);
    }

    public void onFailure(BaseException exception, boolean couldRetry) {
        downloadInfo.setDownloading(false);
        pendingBytes.set(0L);
        handleFailure(exception, couldRetry);
    }

    public void onPause() {
        // A pending pause request is consumed here, and nothing is dispatched for this call.
        if (downloadInfo.isPauseRequested()) {
            downloadInfo.clearPauseRequest();
            return;
        }
        downloadDao.peekInfo(downloadInfo.getId());
        // A download that needs a retry dispatches 6 first (stored as 2), then 2.
        if (downloadInfo.isNeedRetry()) {
            dispatchStatus(6, null);
        }
        dispatchStatus(2, null);
    }

    public void onCanceled() {
        // Because handleStatusChange returns at -4, only sub listeners hear of a cancel.
        dispatchStatus(-4, null);
    }

    public void onCompleteForFileExist() throws BaseException {
        // Both branches run the same steps; the setting only adds a final save of the info.
        if (isFileExistFixEnabled) {
            executeCompleteHandlers();
            DownloadLogger.d(TAG, "onCompleteForFileExist");
            downloadInfo.setCompletedFlag(true);
            dispatchStatus(-3, null);
            downloadDao.markCompleted(downloadInfo.getId(), downloadInfo.getTotalBytes());
            downloadDao.deleteSegments(downloadInfo.getId());
            downloadDao.saveInfoAsync(downloadInfo);
            return;
        }
        executeCompleteHandlers();
        DownloadLogger.d(TAG, "onCompleteForFileExist");
        downloadInfo.setCompletedFlag(true);
        dispatchStatus(-3, null);
        downloadDao.markCompleted(downloadInfo.getId(), downloadInfo.getTotalBytes());
        downloadDao.deleteSegments(downloadInfo.getId());
    }

    public void onPaused() {
        // The status is set before the write, so a failed write still leaves the info paused and
        // -2 dispatched.
        downloadInfo.setStatus(-2);
        try {
            downloadDao.markPaused(downloadInfo.getId(), downloadInfo.getCurBytes());
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        dispatchStatus(-2, null);
    }

    public void onInvalidate() {
        // As in onPaused, a database failure is logged and -7 is still stored and dispatched.
        downloadInfo.setStatus(-7);
        try {
            downloadDao.markInvalid(downloadInfo.getId());
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        dispatchStatus(-7, null);
    }

    public void onCompleted() {
        downloadInfo.setDownloading(false);
        // Completion needs an unknown total or matching counts: 0 bytes gives error 1026, and 500
        // of 1000 bytes gives error 1027.
        if (downloadInfo.isTotalUnknown() || downloadInfo.getCurBytes() == downloadInfo.getTotalBytes()) {
            if (downloadInfo.getCurBytes() <= 0) {
                DownloadLogger.d(TAG, downloadInfo.getLogString());
                onError(new DescribedException(
                    1026,
                    "curBytes is 0, bytes changed with process : " + downloadInfo.getByteInvalidRetryState()
                ));
                return;
            } else if (downloadInfo.isTotalUnknown() || downloadInfo.getTotalBytes() > 0) {
                DownloadLogger.d(TAG, downloadInfo.getTargetName() + " onCompleted start save file as target name");
                // Prefers the model's current processor and falls back to the one cached at the
                // last refresh.
                Processor eventProcessor = downloadModel != null ? downloadModel.getProcessor() : processor;
                // The save runs with a callback: success finishes through
                // onSaveFileAsTargetNameSuccess, and failure reports its exception through
                // onError.
                DownloadFileUtils.saveAsTargetName(downloadInfo, eventProcessor, new SaveCallback() {

                    @Override  // com.ss.android.socialbase.downloader.depend.SaveCallback
                    public void onSuccess() {
                        onSaveFileAsTargetNameSuccess();
                    }

                    @Override  // com.ss.android.socialbase.downloader.depend.SaveCallback
                    public void onFailed(BaseException e) {
                        DownloadLogger.d(TAG, "saveFileAsTargetName onFailed : " + (e != null ? e.getErrorMsg() : ""));
                        onError(e);
                    }
                });
                return;
            } else {
                DownloadLogger.d(TAG, downloadInfo.getLogString());
                onError(new DescribedException(
                    1044,
                    "TotalBytes is 0, bytes changed with process : " + downloadInfo.getByteInvalidRetryState()
                ));
                return;
            }
        }
        DownloadLogger.d(TAG, downloadInfo.getLogString());
        onError(new DescribedException(
            1027,
            "current bytes is not equals to total bytes, bytes changed with process : " + downloadInfo.getByteInvalidRetryState()
        ));
    }

    public void onQueued() {
        // Queuing stores status 8 and the waiting state, and tells only the engine; no listener is
        // notified.
        downloadInfo.setStatus(8);
        downloadInfo.setAsyncHandleState(RestartType.ASYNC_HANDLE_WAITING);
        AbsDownloadEngine engine = DownloadComponentManager.getDownloadFileService();
        if (engine != null) {
            engine.onStatusChanged(downloadInfo.getId(), downloadModel.getHashCode(), 8);
        }
    }

}

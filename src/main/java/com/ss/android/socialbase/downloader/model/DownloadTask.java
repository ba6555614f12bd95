/*
 * Collects download options through chainable setters into a DownloadInfo builder, and holds the
 * strategy and callback objects the download engine reads back through getters. Listeners live in
 * three int-keyed tables, one each for MAIN, SUB and NOTIFICATION. listenerMap keeps one listener
 * per type, and listenerKeyMap maps each key back to its type so that removal by key can clear the
 * map too. startDownload builds the DownloadInfo from the builder, reconciles it with any cached
 * record of the same id, applies the speed-limit chunk rule and hands the task to
 * DownloadHandlerRouter. Options set on the builder only take effect if they are set before that
 * call.
 */
package com.ss.android.socialbase.downloader.model;

import sdk.download.lib.core.common.constants.EventPolicy;
import sdk.download.common.core.base.constant.ListenerType;
import sdk.download.core.base.common.monitor.DownloadEventDispatcher;
import sdk.download.core.base.common.log.DownloadLogger;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.ss.android.socialbase.downloader.depend.ChunkListener;
import com.ss.android.socialbase.downloader.depend.DownloadChunkInfo;
import com.ss.android.socialbase.downloader.depend.DownloadConfig;
import com.ss.android.socialbase.downloader.depend.DownloadErrorListener;
import com.ss.android.socialbase.downloader.depend.DownloadMonitor;
import com.ss.android.socialbase.downloader.depend.DownloadTaskListener;
import com.ss.android.socialbase.downloader.depend.Monitor;
import com.ss.android.socialbase.downloader.depend.Notifier;
import com.ss.android.socialbase.downloader.depend.Processor;
import com.ss.android.socialbase.downloader.depend.SpeedCalculator;
import com.ss.android.socialbase.downloader.downloader.ChunkIndexResolver;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadHandlerRouter;
import com.ss.android.socialbase.downloader.downloader.DurationResolver;
import com.ss.android.socialbase.downloader.downloader.TaskDispatcher;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.impls.RetryIntervalTable;

import lib.download.sdk.core.base.constants.EnqueueType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask {
    private DownloadConfig notificationEventListener;
    private TaskDispatcher retryCountPolicy;
    private ChunkIndexResolver chunkStrategy;
    private SpeedCalculator speedCalculator;
    private DownloadErrorListener errorListener;
    private Processor processor;
    private Notifier notifier;
    private Monitor monitor;
    private DurationResolver retryDelayResolver;
    private DownloadTaskListener notificationClickHandler;
    private DownloadChunkInfo fileUriProvider;
    /**
     * Cached hash of the MAIN or SUB listener. It is written only by getListenerHashCode, is 0
     * until then, and keeps its last value if those listeners go away.
     */
    private int listenerHash;

    /**
     * Holds one listener per type: the one most recently put with the map flag. ConcurrentHashMap
     * rejects null keys and values, so every writer checks the listener for null first.
     */
    private final Map<ListenerType, DownloadMonitor> listenerMap = new ConcurrentHashMap<>();
    /**
     * Maps a listener key to the type it was registered under, so removeListener in key mode can
     * also drop that type's listenerMap entry. Guarded by its own monitor.
     */
    private final SparseArray<ListenerType> listenerKeyMap = new SparseArray<>();
    private boolean canceled = false;
    /**
     * Ordered and without duplicates. Writers lock the list itself, and getChunkListener reads
     * under the same lock.
     */
    private final List<ChunkListener> chunkListeners = new ArrayList<>();
    /**
     * Nothing in this class writes this field, so isAllowNetworkRetry returns true.
     */
    private boolean allowNetworkRetry = true;
    /**
     * Reads of this builder happen only in startDownload, so option setters called afterwards do
     * not change the DownloadInfo that already exists.
     */
    private DownloadInfo.DownloadInfoBuilder infoBuilder = new DownloadInfo.DownloadInfoBuilder();
    /**
     * Each table is keyed by the caller's int, usually the listener's hashCode, and serves as its
     * own lock for every read and write in this class.
     */
    private final SparseArray<DownloadMonitor> mainListeners = new SparseArray<>();
    private final SparseArray<DownloadMonitor> subListeners = new SparseArray<>();
    private final SparseArray<DownloadMonitor> notificationListeners = new SparseArray<>();
    /**
     * Null until startDownload runs or the DownloadInfo constructor sets it. getTaskId, isRunning
     * and startDownload's return value all fall back to 0 or false while it is null.
     */
    private DownloadInfo downloadInfo;

    public DownloadTask() {
    }

    /**
     * Puts every entry of src into dst, so equal keys take src's value and keys found only in dst
     * survive. Null values are copied as they are. The caller holds dst's lock; src is read
     * without one.
     */
    private void copyListeners(SparseArray<DownloadMonitor> src, SparseArray<DownloadMonitor> dst) {

        if (src == null) return;

        if (dst == null) return;

        int n = src.size();

        for (int i = 0; i < n; i++) {

            int k = src.keyAt(i);

            DownloadMonitor l = src.get(k);

            dst.put(k, l);
        }
    }

    /**
     * Asks the router to rebind each non-null listener of the given type to this task's id.
     * handleSameTask only calls it with MAIN and SUB, whose tables are never null, so the
     * synchronized block never gets a null table.
     */
    private void dispatchListeners(ListenerType type) {

        SparseArray<DownloadMonitor> monitors = getListenersByType(type);

        synchronized (monitors) {
            for (int i = 0; i < monitors.size(); i++) {
                int k = monitors.keyAt(i);
                DownloadMonitor l = monitors.get(k);

                if (l != null) {
                    DownloadHandlerRouter.getInstance().rebindListeners(getTaskId(), l, type, false);
                }
            }
        }
    }

    /**
     * Clears dst and then copies only the non-null entries of src. For example, src {3:A, 8:null}
     * leaves dst as {3:A}. The caller holds dst's lock.
     */
    private void replaceAllListeners(SparseArray<DownloadMonitor> dst, SparseArray<DownloadMonitor> src) {
        dst.clear();
        for (int i = 0; i < src.size(); i++) {
            int k = src.keyAt(i);
            DownloadMonitor l = src.get(k);
            if (l != null) {
                dst.put(k, l);
            }
        }
    }

    /**
     * Needs downloadInfo to be built, which is why startDownload calls it only after build and
     * cache reconciliation. Any positive limit replaces whatever chunkStrategy the caller set,
     * while a zero or negative limit leaves that strategy alone.
     */
    private void applySpeedLimit() {
        if (downloadInfo.getSpeedLimit() > 0) {
            // With a speed limit set, every download runs as a single chunk.
            setChunkStrategy(new ChunkIndexResolver() {
                @Override
                public int calculateChunkCount(long length) {
                    return 1;
                }
            });
        }
    }

    /**
     * Drops from dst every key that is present in src, whatever its value. mergeFrom follows this
     * with copyListeners, so the net effect is that src's entries win for shared keys.
     */
    private void removeListeners(SparseArray<DownloadMonitor> dst, SparseArray<DownloadMonitor> src) {

        if (dst == null) return;

        if (src == null) return;

        for (int i = 0; i < src.size(); i++) {
            dst.remove(src.keyAt(i));
        }
    }

    public DownloadTask setBackupUrls(List<String> backupUrls) {
        this.infoBuilder.setBackupUrls(backupUrls);
        return this;
    }

    /**
     * Null and already-present listeners are ignored, using List.contains and therefore equals.
     * Insertion order is kept, so getChunkListener(i) returns the i-th distinct listener added.
     */
    public DownloadTask addChunkListener(ChunkListener chunkListener) {

        synchronized (this.chunkListeners) {
            if (chunkListener != null) {
                if (!this.chunkListeners.contains(chunkListener)) {
                    this.chunkListeners.add(chunkListener);
                }
            }
        }

        return this;
    }


    /**
     * When isMapKey is true, the listener also becomes the type's single listenerMap entry and k
     * is recorded against the type. The table put then overwrites any listener already stored at
     * k.
     */
    public void addTaskListener(int k, DownloadMonitor listener, ListenerType type, boolean isMapKey) {

        if (listener == null) return;

        // listenerMap is a final field initialized at declaration, so only isMapKey decides this
        // branch.
        if (isMapKey && this.listenerMap != null) {
            this.listenerMap.put(type, listener);

            synchronized (this.listenerKeyMap) {
                this.listenerKeyMap.put(k, type);
            }
        }

        // A type with no table (anything other than MAIN, SUB or NOTIFICATION) returns here. If
        // isMapKey was true, it may already have been written into listenerMap above.
        SparseArray<DownloadMonitor> monitors = getListenersByType(type);

        if (monitors == null) return;

        synchronized (monitors) {
            monitors.put(k, listener);
        }
    }

    /**
     * Used when the same task is already trying to download. The info is marked in progress if it
     * was not, the MAIN and SUB listeners are rebound to the running task's id, and a
     * BaseException is reported through the processor. NOTIFICATION listeners are not rebound.
     */
    public void handleSameTask() {
        DownloadLogger.debug("DownloadTask", "same task just tryDownloading, so add listener in last task instead of tryDownload");

        if (this.downloadInfo != null && !this.downloadInfo.isInProgress()) {
            this.downloadInfo.setInProgress(true);
        }

        dispatchListeners(ListenerType.MAIN);
        dispatchListeners(ListenerType.SUB);
        // The 0 passed here is the same last argument startDownload uses for its first-run
        // dispatch.
        DownloadEventDispatcher.dispatchError(this.processor, this.downloadInfo, new BaseException(1003, "has another same task, add Listener to old task"), 0);
    }

    /**
     * MAIN takes precedence over SUB. If neither type has a listenerMap entry, the previously
     * cached value is returned, which is 0 if none was ever cached. getHashCode reads the same
     * field without taking this lock.
     */
    public synchronized int getListenerHashCode() {
        DownloadMonitor listener = getListenerByType(ListenerType.MAIN);

        if (listener == null) {
            listener = getListenerByType(ListenerType.SUB);
        }

        if (listener != null) {
            listenerHash = listener.hashCode();
        }

        return listenerHash;
    }

    public DownloadTask setAllowReuse(boolean reuse) {
        this.infoBuilder.setAllowReuse(reuse);
        return this;
    }

    public DownloadTask setRetryCount(int retryCount) {
        this.infoBuilder.setRetryCount(retryCount);
        return this;
    }

    public boolean isRunning() {
        return this.downloadInfo != null ? this.downloadInfo.isRunning() : false;
    }

    public DownloadTask setRetryCountPolicy(TaskDispatcher retryCountPolicy) {
        this.retryCountPolicy = retryCountPolicy;
        return this;
    }

    public DownloadTask setChunkStrategy(ChunkIndexResolver chunkStrategy) {
        this.chunkStrategy = chunkStrategy;
        return this;
    }

    /**
     * Folds another task's listeners into this one. For listenerMap, only types this task lacks
     * are added, so this task's per-type listener wins. For the tables, the other task's entries
     * overwrite keys they share with this task, and keys found only here stay. listenerKeyMap is
     * not merged.
     */
    public void mergeFrom(DownloadTask task) {

        // The other task's map is a ConcurrentHashMap, so it can be iterated while being written
        // to, without a ConcurrentModificationException.
        for (Map.Entry<ListenerType, DownloadMonitor> entry : task.listenerMap.entrySet()) {

            if (entry == null) continue;

            if (!this.listenerMap.containsKey(entry.getKey())) {
                this.listenerMap.put(entry.getKey(), entry.getValue());
            }
        }

        try {

            // Empty source tables are skipped entirely. Only this task's tables are locked, and
            // the other task's tables are read without a lock. A throwable stops the remaining
            // tables from being merged and is only printed.
            if (task.mainListeners.size() != 0) {

                synchronized (this.mainListeners) {
                    removeListeners(this.mainListeners, task.mainListeners);

                    copyListeners(task.mainListeners, this.mainListeners);
                }
            }

            if (task.subListeners.size() != 0) {

                synchronized (this.subListeners) {
                    removeListeners(this.subListeners, task.subListeners);

                    copyListeners(task.subListeners, this.subListeners);
                }
            }

            if (task.notificationListeners.size() != 0) {

                synchronized (this.notificationListeners) {
                    removeListeners(this.notificationListeners, task.notificationListeners);

                    copyListeners(task.notificationListeners, this.notificationListeners);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public DownloadTask setErrorListener(DownloadErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public DownloadTask setMonitor(Monitor monitor) {
        this.monitor = monitor;
        return this;
    }

    /**
     * Each call rebuilds downloadInfo from the builder, replacing any info set earlier, including
     * one passed to the DownloadInfo constructor.
     */
    public int startDownload() {

        this.downloadInfo = this.infoBuilder.build();
        // The lookup is by the id of the freshly built info, so a task whose options produce an id
        // already in the cache picks up that record in the else branch.
        DownloadInfo stored = DownloadComponentManager.getDownloadCacheServiceInstance().queryInfo(this.downloadInfo.getId());

        if (stored == null) {
            // When no record exists, the info is initialized and dispatchError is called with a
            // null exception.
            this.downloadInfo.initialize();

            DownloadEventDispatcher.dispatchError(this.processor, this.downloadInfo, null, 0);
        } else {
            // When a record exists, the built info is filled from it, so what the info holds
            // afterwards depends on copyFrom.
            this.downloadInfo.copyFrom(stored);
        }

        // This runs before the router receives the task, so the single-chunk strategy is already
        // in place when the download is planned.
        applySpeedLimit();

        DownloadHandlerRouter.getInstance().startDownload(this);

        // downloadInfo was assigned by build above, so this normally returns the built id. The 0
        // fallback matches getTaskId.
        return this.downloadInfo == null ? 0 : this.downloadInfo.getId();
    }

    public DownloadTask setRetryEnabled(boolean retryEnabled) {
        this.infoBuilder.setRetryEnabled(retryEnabled);
        return this;
    }

    public DownloadTask setExtraInfo(JSONObject extraInfo) {
        this.infoBuilder.setExtraInfo(extraInfo);
        return this;
    }

    public DownloadTask setHttpHeaders(List<HttpHeader> httpHeaders) {
        this.infoBuilder.setHttpHeaders(httpHeaders);
        return this;
    }

    public DownloadTask setPriority(int priority) {
        this.infoBuilder.setPriority(priority);
        return this;
    }

    public DownloadTask setEventPolicy(EventPolicy eventPolicy) {
        this.infoBuilder.setEventPolicy(eventPolicy);
        return this;
    }

    public DownloadTask setFileSize(long fileSize) {
        this.infoBuilder.setFileSize(fileSize);
        return this;
    }

    public DownloadTask setSavePath(String savePath) {
        this.infoBuilder.setSavePath(savePath);
        return this;
    }

    public DownloadTask setFileUriProvider(DownloadChunkInfo fileUriProvider) {
        this.fileUriProvider = fileUriProvider;
        return this;
    }

    public DownloadTask setStatusCodes(int[] statusCodes) {
        this.infoBuilder.setStatusCodes(statusCodes);
        return this;
    }

    public DownloadTask setNotifier(Notifier notifier) {
        this.notifier = notifier;
        return this;
    }

    public TaskDispatcher getRetryCountPolicy() {
        return this.retryCountPolicy;
    }

    public DownloadTask setForceRedownload(boolean forceRedownload) {
        this.infoBuilder.setForceRedownload(forceRedownload);
        return this;
    }

    public ChunkIndexResolver getChunkStrategy() {
        return this.chunkStrategy;
    }

    public DownloadErrorListener getErrorListener() {
        return this.errorListener;
    }

    public int getHashCode() {
        return this.listenerHash;
    }

    /**
     * A task with a MAIN or SUB listener can be told apart from other tasks of the same id by
     * that listener's hash.
     */
    public boolean shouldUseTaskHashCode() {
        return getListenerByType(ListenerType.MAIN) != null || getListenerByType(ListenerType.SUB) != null;
    }

    public int getTaskId() {
        return this.downloadInfo == null ? 0 : this.downloadInfo.getId();
    }

    public Monitor getMonitor() {
        return this.monitor;
    }

    /**
     * index is a list position. Negative values are not guarded and reach List.get.
     */
    public ChunkListener getChunkListener(int index) {

        synchronized (this.chunkListeners) {

            // Indexes at or past the end return null. The size check and the get happen under one
            // lock, so a concurrent add cannot shift the result between them.
            if (index < this.chunkListeners.size()) {
                return this.chunkListeners.get(index);
            }

        }

        return null;
    }

    @NonNull
    public List<ChunkListener> getChunkListeners() {
        // Returns the list itself, not a copy. Callers that modify or iterate it share it with
        // addChunkListener, which synchronizes on this same list.
        return this.chunkListeners;
    }

    public DownloadInfo getDownloadInfo() {
        return this.downloadInfo;
    }

    /**
     * index is a position in key order, not a key. Negative or out-of-range positions return null.
     */
    public DownloadMonitor getTaskListener(ListenerType type, int index) {

        SparseArray<DownloadMonitor> monitors = getListenersByType(type);

        if (monitors == null) return null;

        if (index < 0) return null;

        synchronized (monitors) {

            // The table is kept sorted by key. With keys 7 and 42, index 0 returns key 7's
            // listener and index 1 returns key 42's.
            if (index < monitors.size()) {
                return monitors.get(monitors.keyAt(index));
            }

        }

        return null;
    }

    /**
     * Returns the live table, so callers lock it just as the methods in this class do. Any other
     * type, including null, yields null.
     */
    public SparseArray<DownloadMonitor> getListenersByType(ListenerType type) {

        if (type == ListenerType.MAIN) {
            return this.mainListeners;
        } else if (type == ListenerType.SUB) {
            return this.subListeners;
        } else if (type == ListenerType.NOTIFICATION) {
            return this.notificationListeners;
        } else {
            return null;
        }
    }

    /**
     * A type without a table counts as 0 rather than failing.
     */
    public int getListenerCount(ListenerType type) {

        SparseArray<DownloadMonitor> monitors = getListenersByType(type);

        if (monitors == null) {
            return 0;
        }

        synchronized (monitors) {
            return monitors.size();
        }
    }

    public DownloadChunkInfo getFileUriProvider() {
        return this.fileUriProvider;
    }

    public Notifier getNotifier() {
        return this.notifier;
    }

    public DownloadConfig getNotificationEventListener() {
        return this.notificationEventListener;
    }

    public Processor getProcessor() {
        return this.processor;
    }

    public SpeedCalculator getSpeedCalculator() {
        return this.speedCalculator;
    }

    public DownloadTaskListener getNotificationClickHandler() {
        return this.notificationClickHandler;
    }

    public DurationResolver getRetryDelayResolver() {
        return this.retryDelayResolver;
    }

    public DownloadTask setOverwrite(boolean overwrite) {
        this.infoBuilder.setOverwrite(overwrite);
        return this;
    }

    public DownloadTask setMimeType(String mimeType) {
        this.infoBuilder.setMimeType(mimeType);
        return this;
    }

    public DownloadTask setSpeedCalculator(SpeedCalculator speedCalculator) {
        this.speedCalculator = speedCalculator;
        return this;
    }

    /**
     * Wraps an existing info. The builder stays empty, so a later startDownload would replace this
     * info with one built from default options.
     */
    public DownloadTask(DownloadInfo downloadInfo) {
        this();
        this.downloadInfo = downloadInfo;
    }

    public boolean isAllowNetworkRetry() {
        return this.allowNetworkRetry;
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    /**
     * The key is the listener's own hashCode, so adding the same listener twice leaves one entry.
     * Null is ignored.
     */
    public DownloadTask addMainListener(DownloadMonitor listener) {

        int k;

        if (listener != null) {
            k = listener.hashCode();
        } else {
            return this;
        }

        return putMainListener(k, listener);
    }

    /**
     * The table entry is written under its lock, and then the listener becomes the MAIN entry of
     * listenerMap. For example, putting A at key 1 and then B at key 2 keeps both in the table,
     * makes B the MAIN map entry, and records both 1 and 2 as MAIN in listenerKeyMap.
     */
    public DownloadTask putMainListener(int k, DownloadMonitor listener) {

        if (listener != null) {

            synchronized (this.mainListeners) {
                this.mainListeners.put(k, listener);
            }

            {
                // This overwrites the previous MAIN map entry, while that earlier listener stays
                // in the table.
                this.listenerMap.put(ListenerType.MAIN, listener);

                synchronized (this.listenerKeyMap) {
                    this.listenerKeyMap.put(k, ListenerType.MAIN);
                }
            }
        }

        return this;
    }

    public DownloadTask setPartCount(int cnt) {
        this.infoBuilder.setPartCount(cnt);
        return this;
    }

    public DownloadTask setUserAgent(String userAgent) {
        this.infoBuilder.setUserAgent(userAgent);
        return this;
    }

    public DownloadTask setReferer(String referer) {
        this.infoBuilder.setReferer(referer);
        return this;
    }

    public DownloadTask setProcessor(Processor processor) {
        this.processor = processor;
        return this;
    }

    public DownloadTask setConnectTimeout(int connectTimeout) {
        this.infoBuilder.setConnectTimeout(connectTimeout);
        return this;
    }

    public DownloadTask setFileExtension(String fileExtension) {
        this.infoBuilder.setFileExtension(fileExtension);
        return this;
    }

    public DownloadTask setCookie(String cookie) {
        this.infoBuilder.setCookie(cookie);
        return this;
    }

    public DownloadTask setAuthorization(String authorization) {
        this.infoBuilder.setAuthorization(authorization);
        return this;
    }

    public DownloadTask addChunkListeners(List<ChunkListener> chunkListeners) {

        if (chunkListeners != null && !chunkListeners.isEmpty()) {
            for (ChunkListener l : chunkListeners) {
                addChunkListener(l);
            }
        }

        return this;
    }

    public DownloadTask setDescription(String description) {
        this.infoBuilder.setDescription(description);
        return this;
    }

    public DownloadTask setWifiOnly(boolean wifiOnly) {
        this.infoBuilder.setWifiOnly(wifiOnly);
        return this;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Replaces one type's whole table with the non-null entries of monitors. A null argument or an
     * unknown type does nothing. listenerMap and listenerKeyMap are not touched, so
     * getListenerByType can still return a listener that is no longer in the table.
     */
    public void replaceListenersByType(SparseArray<DownloadMonitor> monitors, ListenerType type) {

        try {

            if (monitors == null) return;

            if (type == ListenerType.MAIN) {

                synchronized (this.mainListeners) {
                    replaceAllListeners(this.mainListeners, monitors);
                }
            } else if (type == ListenerType.SUB) {

                synchronized (this.subListeners) {
                    replaceAllListeners(this.subListeners, monitors);
                }
            } else if (type == ListenerType.NOTIFICATION) {

                synchronized (this.notificationListeners) {
                    replaceAllListeners(this.notificationListeners, monitors);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setNotificationEventListener(DownloadConfig notificationEventListener) {
        this.notificationEventListener = notificationEventListener;
    }

    public DownloadTask setDeleteOnFail(boolean deleteOnFail) {
        this.infoBuilder.setDeleteOnFail(deleteOnFail);
        return this;
    }

    public DownloadTask setSingleThread(boolean singleThread) {
        this.infoBuilder.setSingleThread(singleThread);
        return this;
    }

    public DownloadTask setMinSize(long minSize) {
        this.infoBuilder.setMinSize(minSize);
        return this;
    }

    public DownloadTask setDirectory(String directory) {
        this.infoBuilder.setDirectory(directory);
        return this;
    }

    /**
     * Works like putMainListener for the SUB table: table put under its lock, then the listenerMap
     * SUB entry is overwritten and the key is recorded as SUB.
     */
    public DownloadTask putSubListener(int k, DownloadMonitor listener) {

        if (listener != null) {

            synchronized (this.subListeners) {
                this.subListeners.put(k, listener);

            }

            {
                this.listenerMap.put(ListenerType.SUB, listener);

                synchronized (this.listenerKeyMap) {
                    this.listenerKeyMap.put(k, ListenerType.SUB);
                }
            }
        }

        return this;
    }

    public DownloadTask setRetryDelayResolver(DurationResolver retryDelayResolver) {
        this.retryDelayResolver = retryDelayResolver;
        return this;
    }

    /**
     * Returns the listener most recently registered with the map flag for this type, or null. A
     * null type makes ConcurrentHashMap.get throw NullPointerException.
     */
    public DownloadMonitor getListenerByType(ListenerType type) {
        return this.listenerMap.get(type);
    }

    public DownloadTask setSkipSizeCheck(boolean skipSizeCheck) {
        this.infoBuilder.setSkipSizeCheck(skipSizeCheck);
        return this;
    }

    public DownloadTask setAllowChunkedTransfer(boolean allowChunkedTransfer) {
        this.infoBuilder.setAllowChunkedTransfer(allowChunkedTransfer);
        return this;
    }

    public DownloadTask setSyncProgress(boolean syncProgress) {
        this.infoBuilder.setSyncProgress(syncProgress);
        return this;
    }

    public DownloadTask setRemoveOld(boolean removeOld) {
        this.infoBuilder.setRemoveOld(removeOld);
        return this;
    }

    public DownloadTask setNotificationEventListenerCompat(DownloadConfig notificationEventListener) {
        this.notificationEventListener = notificationEventListener;
        return this;
    }

    public DownloadTask setNotificationClickHandler(DownloadTaskListener notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
        return this;
    }

    public DownloadTask setPreAllocate(boolean preAllocate) {
        this.infoBuilder.setPreAllocate(preAllocate);
        return this;
    }

    public DownloadTask setHostName(String hostName) {
        this.infoBuilder.setHostName(hostName);
        return this;
    }

    /**
     * Has two modes. With isMapKey, the type's listenerMap entry is removed along with one table
     * entry holding that listener, and k is ignored. Without it, the table entry at k is removed
     * and the listenerMap entry recorded for k is cleared. Locks are taken in the order table,
     * then listenerKeyMap.
     */
    public void removeListener(int k, DownloadMonitor listener, ListenerType type, boolean isMapKey) {

        SparseArray<DownloadMonitor> monitors = getListenersByType(type);

        // Types without a table can still own a listenerMap entry through addTaskListener, so that
        // entry is cleared here when isMapKey is set.
        if (monitors == null) {

            if (isMapKey && this.listenerMap.containsKey(type)) {
                this.listenerMap.remove(type);
            }

            return;
        }

        synchronized (monitors) {

            // The map's current listener for the type replaces the listener argument when one
            // exists, so the argument matters only if the map has no entry. listenerKeyMap is left
            // as it was in this mode.
            if (isMapKey) {
                if (this.listenerMap.containsKey(type)) {
                    listener = this.listenerMap.get(type);

                    this.listenerMap.remove(type);
                }

                if (listener != null) {
                    // SparseArray.indexOfValue compares by identity and finds a single match, so
                    // one entry goes even if the same listener sits under several keys.
                    int idx = monitors.indexOfValue(listener);

                    if (idx >= 0 && idx < monitors.size()) {
                        monitors.removeAt(idx);
                    }
                }

            } else {
                // Removing an absent key is a no-op for SparseArray.
                monitors.remove(k);

                synchronized (this.listenerKeyMap) {
                    // The type recorded for k may be newer than this table entry. For example,
                    // after putMainListener(1, A) and putMainListener(2, B), removing key 1
                    // deletes A from the table and also drops B's MAIN map entry, while B stays in
                    // the table.
                    ListenerType mtype = this.listenerKeyMap.get(k);

                    if (mtype != null && this.listenerMap.containsKey(mtype)) {
                        this.listenerMap.remove(mtype);
                        this.listenerKeyMap.remove(k);
                    }
                }
            }
        }
    }

    public DownloadTask setContentType(String contentType) {
        this.infoBuilder.setContentType(contentType);
        return this;
    }

    public DownloadTask setEnableDebug(boolean enableDebug) {
        this.infoBuilder.setEnableDebug(enableDebug);
        return this;
    }

    /**
     * Keyed by the listener's hashCode, like addMainListener. Null is ignored.
     */
    public DownloadTask addNotificationListener(DownloadMonitor listener) {

        int k;

        if (listener != null) {
            k = listener.hashCode();
        } else {
            return this;
        }

        return putNotificationListener(k, listener);
    }

    /**
     * Works like putMainListener for the NOTIFICATION table and the NOTIFICATION map entry.
     */
    public DownloadTask putNotificationListener(int k, DownloadMonitor listener) {

        if (listener != null) {
            synchronized (this.notificationListeners) {
                this.notificationListeners.put(k, listener);
            }
            {
                this.listenerMap.put(ListenerType.NOTIFICATION, listener);

                synchronized (listenerKeyMap) {
                    listenerKeyMap.put(k, ListenerType.NOTIFICATION);
                }
            }

        }

        return this;
    }

    public DownloadTask setLogEnabled(boolean logEnabled) {
        this.infoBuilder.setLogEnabled(logEnabled);
        return this;
    }

    public DownloadTask setShowNotification(boolean showNotification) {
        this.infoBuilder.setShowNotification(showNotification);
        return this;
    }

    public DownloadTask setMaxConnections(int maxConnections) {
        this.infoBuilder.setMaxConnections(maxConnections);
        return this;
    }

    public DownloadTask setAllowResume(boolean allowResume) {
        this.infoBuilder.setAllowResume(allowResume);
        return this;
    }
    // ---- the option names the app's task builder uses ----

    public DownloadTask url(String url) {
        // The methods from here on are aliases for the setters above, or they store named flags
        // through the builder's generic option call.
        this.infoBuilder.setUrl(url);
        return this;
    }

    public DownloadTask backupUrls(List<String> backupUrls) {
        return setBackupUrls(backupUrls);
    }

    public DownloadTask name(String name) {
        this.infoBuilder.setName(name);
        return this;
    }

    public DownloadTask title(String title) {
        this.infoBuilder.setTitle(title);
        return this;
    }

    public DownloadTask savePath(String savePath) {
        return setSavePath(savePath);
    }

    public DownloadTask onlyWifi(boolean onlyWifi) {
        return setWifiOnly(onlyWifi);
    }

    public DownloadTask extraHeaders(List<HttpHeader> headers) {
        return setHttpHeaders(headers);
    }

    public DownloadTask errorListener(DownloadErrorListener errorListener) {
        return setErrorListener(errorListener);
    }

    public DownloadTask retryCount(int retryCount) {
        return setRetryCount(retryCount);
    }

    public DownloadTask backupUrlRetryCount(int count) {
        // Stored under a string key through option rather than through a dedicated builder field.
        this.infoBuilder.option("backup_url_retry_count", count);
        return this;
    }

    public DownloadTask showNotification(boolean showNotification) {
        return setShowNotification(showNotification);
    }

    /**
     * The keys of the extra JSON text join the task's extras.
     */
    public DownloadTask extra(String extra) {
        // Null or empty text adds nothing.
        if (extra != null && !extra.isEmpty()) {
            try {
                // Malformed text throws here, before any key is applied, so a parse failure adds
                // no options at all and is only printed.
                JSONObject json = new JSONObject(extra);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Values are passed on as JSONObject.get returns them, so nested objects and
                    // arrays reach the builder as JSON types.
                    this.infoBuilder.option(key, json.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public DownloadTask mimeType(String mimeType) {
        return setMimeType(mimeType);
    }

    public DownloadTask minProgressTimeMsInterval(int interval) {
        this.infoBuilder.setMinProgressTimeMsInterval(interval);
        return this;
    }

    public DownloadTask maxProgressCount(int count) {
        this.infoBuilder.setMaxProgressCount(count);
        return this;
    }

    /**
     * Registers a MAIN listener keyed by its hashCode.
     */
    public DownloadTask mainThreadListener(DownloadMonitor listener) {
        return addMainListener(listener);
    }

    /**
     * Despite the parameter type, this registers a NOTIFICATION listener and not a monitor field.
     */
    public DownloadTask monitor(DownloadMonitor listener) {
        return addNotificationListener(listener);
    }

    public DownloadTask notificationListener(DownloadConfig listener) {
        return setNotificationEventListenerCompat(listener);
    }

    public DownloadTask force(boolean force) {
        return setForceRedownload(force);
    }

    public DownloadTask needHttpsDegrade(boolean need) {
        this.infoBuilder.option("need_https_degrade", need);
        return this;
    }

    public DownloadTask needReuseFirstConnection(boolean need) {
        this.infoBuilder.option("need_reuse_first_connection", need);
        return this;
    }

    public DownloadTask needChunkDowngradeRetry(boolean need) {
        this.infoBuilder.option("need_chunk_downgrade_retry", need);
        return this;
    }

    public DownloadTask chunkStrategy(ChunkIndexResolver chunkStrategy) {
        return setChunkStrategy(chunkStrategy);
    }

    public DownloadTask needIndependentProcess(boolean need) {
        this.infoBuilder.setNeedIndependentProcess(need);
        return this;
    }

    public DownloadTask needRetryDelay(boolean need) {
        this.infoBuilder.option("need_retry_delay", need);
        return this;
    }

    /**
     * Delays between retries in ms, e.g. "1000,3000,5000"; the last one repeats.
     */
    public DownloadTask retryDelayTimeArray(String delays) {
        // Wraps the text in a RetryIntervalTable and installs it as the retry delay resolver,
        // replacing any resolver set before.
        return setRetryDelayResolver(new RetryIntervalTable(delays));
    }

    public DownloadTask headConnectionAvailable(boolean available) {
        this.infoBuilder.option("head_connection_available", available);
        return this;
    }

    public DownloadTask needReuseChunkRunnable(boolean need) {
        this.infoBuilder.option("need_reuse_chunk_runnable", need);
        return this;
    }

    public DownloadTask needSdkMonitor(boolean need) {
        this.infoBuilder.option("need_sdk_monitor", need);
        return this;
    }

    public DownloadTask monitorScene(String scene) {
        this.infoBuilder.option("monitor_scene", scene);
        return this;
    }

    public DownloadTask packageName(String packageName) {
        this.infoBuilder.setPackageName(packageName);
        return this;
    }

    public DownloadTask md5(String md5) {
        this.infoBuilder.setMd5(md5);
        return this;
    }

    public DownloadTask expectFileLength(long length) {
        return setFileSize(length);
    }

    public DownloadTask autoResumed(boolean autoResumed) {
        this.infoBuilder.setAutoResumed(autoResumed);
        return this;
    }

    /**
     * Sets the processor that startDownload and handleSameTask pass to DownloadEventDispatcher.
     */
    public DownloadTask eventMonitor(Processor processor) {
        return setProcessor(processor);
    }

    public DownloadTask needPostProgress(boolean need) {
        this.infoBuilder.setNeedPostProgress(need);
        return this;
    }

    public DownloadTask fileUriProvider(DownloadChunkInfo provider) {
        return setFileUriProvider(provider);
    }

    /**
     * Sets the speedCalculator field.
     */
    public DownloadTask forbiddenHandler(SpeedCalculator handler) {
        return setSpeedCalculator(handler);
    }

    public DownloadTask executorGroup(int group) {
        this.infoBuilder.setExecutorGroup(group);
        return this;
    }

    /**
     * Recorded on the builder. Only the speed limit that startDownload reads back from the built
     * info can trigger the single-chunk rule.
     */
    public DownloadTask throttleNetSpeed(long speed) {
        this.infoBuilder.setThrottleNetSpeed(speed);
        return this;
    }

    public DownloadTask openLimitSpeed(boolean open) {
        this.infoBuilder.option("open_limit_speed", open);
        return this;
    }

    public DownloadTask downloadSettings(JSONObject settings) {
        this.infoBuilder.setDownloadSettings(settings);
        return this;
    }

    public DownloadTask iconUrl(String iconUrl) {
        this.infoBuilder.setIconUrl(iconUrl);
        return this;
    }

    /**
     * Sets the notifier field.
     */
    public DownloadTask diskSpaceHandler(Notifier handler) {
        return setNotifier(handler);
    }

    public DownloadTask distinctDirectory(boolean distinct) {
        this.infoBuilder.option("distinct_directory", distinct);
        return this;
    }

    public DownloadTask enqueueType(EnqueueType enqueueType) {
        this.infoBuilder.setEnqueueType(enqueueType);
        return this;
    }

    public DownloadTask ignoreDataVerify(boolean ignore) {
        this.infoBuilder.setIgnoreDataVerify(ignore);
        return this;
    }

    public DownloadTask needCheckPackageName(boolean need) {
        this.infoBuilder.option("need_check_package_name", need);
        return this;
    }

    /**
     * Set only when given, so it does not undo chunkStrategy.
     */
    public DownloadTask chunkCalculator(ChunkIndexResolver calculator) {
        return calculator == null ? this : setChunkStrategy(calculator);
    }

    public DownloadTask retryCountPolicy(TaskDispatcher policy) {
        return setRetryCountPolicy(policy);
    }

    /**
     * Adds each handler as a chunk listener. A null or empty list adds nothing, and null or
     * duplicate entries are skipped.
     */
    public DownloadTask downloadCompleteHandlers(List<ChunkListener> handlers) {
        return addChunkListeners(handlers);
    }
}

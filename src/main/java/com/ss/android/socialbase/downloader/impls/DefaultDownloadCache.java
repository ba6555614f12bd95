/*
 * Keeps download records in an in-memory cache and mirrors changes to a persistent engine, which
 * is either a local SqlDownloadCache or an engine from the independent service creator. Info and
 * chunk queries read memory only; segment lookups fall back to the engine when memory has none.
 * Most writes update memory and then persist. In multi-process mode, persistence goes to the
 * remote DownloadService when one is available and to the engine otherwise. The constructor calls
 * restoreCache, and its completion callback merges persisted data into memory, sets syncSuccess,
 * wakes awaitCacheSynced callers and schedules a one-time resume of unfinished tasks.
 */
package com.ss.android.socialbase.downloader.impls;

import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import sdk.download.core.base.common.monitor.DownloadEventDispatcher;
import app.download.sdk.core.base.constants.DownloadEvent;
import sdk.download.core.base.common.log.DownloadLogger;
import app.download.settings.AppSettings;
import downloader.ipc.adapter.DownloadFileUtils;
import com.ss.android.socialbase.downloader.cache.DownloadCompleteCallback;
import com.ss.android.socialbase.downloader.cache.SqlDownloadCache;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadDao;
import com.ss.android.socialbase.downloader.downloader.DownloadEngine;
import com.ss.android.socialbase.downloader.downloader.DownloadListProvider;
import com.ss.android.socialbase.downloader.downloader.DownloadService;
import com.ss.android.socialbase.downloader.handler.WeakHandler;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.writer.DownloadSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 默认缓存策略
 * a. memory(内存缓存)
 * b. sql (数据库)
 */
public class DefaultDownloadCache implements DownloadDao {


    /**
     * Backs every query here. insertChunkAsync and restoreCache both lock on this object, so a
     * chunk insert never interleaves with the restore snapshot or merge.
     */
    private final MemoryDownloadCache memoryCache;

    /**
     * Not final because the connection-failure callback can swap in a SqlDownloadCache after
     * construction.
     */
    private DownloadEngine sqlCache;

    /**
     * Set on the first pass past the sync check, even in a non-main process, so every later
     * resumeUnCompleteTask call returns early.
     */
    private volatile boolean resumed; // 是否执行过恢复任务操作
    /**
     * Stays false until the restore callback completes. It gates resumeUnCompleteTask and is what
     * awaitCacheSynced checks and waits for.
     */
    private volatile boolean syncSuccess;

    /**
     * Built in the constructor before restoreCache is called, so it exists whenever the completion
     * callback schedules the resume.
     */
    private WeakHandler handler;

    /**
     * Returns the live memory cache. Changes made through it bypass the persistence done by this
     * class's methods.
     */
    public MemoryDownloadCache getMemoryCache() {
        return memoryCache;
    }

    public DefaultDownloadCache() {
        memoryCache = new MemoryDownloadCache();
        // The independent service engine is used only when the fix_sigbus_downloader_db setting is
        // on, the process is not the main one and multi-process is supported; every other case
        // uses a local SqlDownloadCache.
        if (AppSettings.getInstance().isEnabled("fix_sigbus_downloader_db")) {
            if (!DownloadFileUtils.isMainProcess() && DownloadComponentManager.supportMultiProc()) {
                sqlCache = DownloadComponentManager.getIndependentServiceCreator().createEngine(new DownloadComponentManager.IndependentServiceCreator.InitCallback() {
                    @Override
                    public void onConnectionFailed() {
                        // Fallback when binding fails, so later writes still have a local engine
                        // to go to.
                        sqlCache = new SqlDownloadCache();
                        Log.e("DefaultDownloadCache", "rebind error,use backup sqlDownloadCache");
                    }
                });
            } else {
                sqlCache = new SqlDownloadCache();
            }
        } else {
            sqlCache = new SqlDownloadCache();
        }
        syncSuccess = false;
        handler = new WeakHandler(Looper.getMainLooper(), handlerCallback);

        // Sync is signalled through the restore callback, not by this call returning; callers that
        // need restored data should use awaitCacheSynced or isCacheSynced.
        restoreCache();
    }

    private void persist(DownloadInfo info) {
        persistInfo(info, true);
    }

    /**
     * A null info is ignored, so a mark method whose memory call returns null persists nothing.
     * With throughIpc false, multi-process mode writes nothing at all, while single-process mode
     * still saves to the engine.
     */
    private void persistInfo(DownloadInfo info, boolean throughIpc) {
        if (info == null) {
            return;
        }
        if (DownloadFileUtils.isMultiProcessEnabled()) {
            if (throughIpc) {
                DownloadService downloadService = DownloadServiceProvider.getService(true);
                if (downloadService != null) {
                    downloadService.saveDownloadInfo(info);
                } else {
                    sqlCache.saveInfoAsync(info);
                }
            }
        } else {
            sqlCache.saveInfoAsync(info);
        }
    }


    /**
     * Sets the flag and wakes waiters under the monitor that awaitCacheSynced waits on, so no
     * waiter misses the signal.
     */
    private void markSyncSuccess() {
        synchronized (this) {
            syncSuccess = true;
            notifyAll();
        }
    }

    @Override
    public DownloadInfo markReady(int id, long totalBytes, String etag, String name) {
        // Memory applies the change first, and whatever it returns is persisted and handed back.
        DownloadInfo ready = memoryCache.markReady(id, totalBytes, etag, name);
        persist(ready);
        return ready;
    }

    @Override
    public boolean saveInfoAsync(DownloadInfo info) {
        if (info == null) {
            return false;
        }
        // update memory
        boolean ret = memoryCache.saveInfoAsync(info);
        persist(info);
        return ret;
    }

    @Override
    public void ignoreInfo(DownloadInfo info) {
        // Updates memory only and never persists, unlike saveInfoAsync.
        if (info == null) {
            return;
        }
        // update memory
        memoryCache.saveInfoAsync(info);
    }

    @Override
    public boolean updateSegments(int id, Map<Long, DownloadSegment> segments) {
        //also put the segments in memoryCache
        memoryCache.updateSegments(id, segments);
        // Returns the engine's result; the boolean from the memory update is discarded.
        return sqlCache.updateSegments(id, segments);
    }

    @Override
    public void deleteSegments(int id) {
        memoryCache.deleteSegments(id);
        sqlCache.deleteSegments(id);
    }


    @Override
    public DownloadInfo updateChunkCount(int id, int newChunkCount) {
        DownloadInfo info = memoryCache.updateChunkCount(id, newChunkCount);
        persist(info);
        return info;
    }

    /**
     * Memory is not updated here; only the persistent store, through IPC or the engine, receives
     * the offset.
     */
    @Override
    public void updateChunkOffsetAsync(int id, int chunkIndex, int hostChunkIndex, long offset) {
        // 跨进程的方式更新数据库
        if (DownloadFileUtils.isMultiProcessEnabled()) {
            DownloadService downloadService = DownloadServiceProvider.getService(true);
            if (downloadService != null) {
                downloadService.updateProgress(id, chunkIndex, hostChunkIndex, offset);
            } else {
                sqlCache.updateChunkOffsetAsync(id, chunkIndex, hostChunkIndex, offset);
            }
        } else {
            sqlCache.updateChunkOffsetAsync(id, chunkIndex, hostChunkIndex, offset);
        }

    }

    @Override
    public void updateChunkOffsetByIndex(int id, int chunkIndex, long offset) {
        // Unlike updateChunkOffsetAsync, this updates the memory chunk before persisting.
        memoryCache.updateChunkOffsetByIndex(id, chunkIndex, offset);

        if (DownloadFileUtils.isMultiProcessEnabled()) {
            DownloadService downloadService = DownloadServiceProvider.getService(true);
            if (downloadService != null) {
                downloadService.updateSegmentBytes(id, chunkIndex, offset);
            } else {
                sqlCache.updateChunkOffsetByIndex(id, chunkIndex, offset);
            }
        } else {
            sqlCache.updateChunkOffsetByIndex(id, chunkIndex, offset);
        }
    }

    /**
     * Persistence only; memory is left unchanged.
     */
    @Override
    public void updateChunkIndexAsync(int id, int chunkIndex, int hostChunkIndex, int newChunkIndex) {
        // 跨进程的方式更新数据库
        if (DownloadFileUtils.isMultiProcessEnabled()) {
            DownloadService downloadService = DownloadServiceProvider.getService(true);
            if (downloadService != null) {
                downloadService.updateStatus(id, chunkIndex, hostChunkIndex, newChunkIndex);
            } else {
                sqlCache.updateChunkIndexAsync(id, chunkIndex, hostChunkIndex, newChunkIndex);
            }
        } else {
            sqlCache.updateChunkIndexAsync(id, chunkIndex, hostChunkIndex, newChunkIndex);
        }
    }


    @Override
    public void insertChunkAsync(DownloadChunk chunk) {
        synchronized (memoryCache) { // 要和restoreCache相互sync
            memoryCache.insertChunkAsync(chunk);
        }
        // 跨进程的方式更新数据库
        if (DownloadFileUtils.isMultiProcessEnabled()) {
            DownloadService downloadService = DownloadServiceProvider.getService(true);
            if (downloadService != null) {
                downloadService.saveChunk(chunk);
            } else {
                sqlCache.insertChunkAsync(chunk);
            }
        } else {
            sqlCache.insertChunkAsync(chunk);
        }
    }

    /**
     * Skips memory entirely, and when there is no IPC route it still uses the engine's async
     * insert.
     */
    @Override
    public void insertChunk(DownloadChunk chunk) {
        // 跨进程的方式更新数据库
        if (DownloadFileUtils.isMultiProcessEnabled()) {
            DownloadService downloadService = DownloadServiceProvider.getService(true);
            if (downloadService != null) {
                downloadService.saveChunk(chunk);
            } else {
                sqlCache.insertChunkAsync(chunk);
            }
        } else {
            sqlCache.insertChunkAsync(chunk);
        }
    }

    /**
     * Re-saves the memory record through saveInfoAsync, which writes memory and persists the info,
     * then persists the chunk list. The mark methods call this with null chunks to flush a status
     * change together with the current chunks.
     */
    @Override
    public void replaceChunks(int id, List<DownloadChunk> chunks) {
        try {
            DownloadInfo info = memoryCache.queryInfo(id);
            saveInfoAsync(info);
            // A null list means memory's current chunks for this id are persisted.
            if (chunks == null) {
                chunks = memoryCache.queryChunks(id);
            }
            // 跨进程的方式更新数据库
            if (DownloadFileUtils.isMultiProcessEnabled()) {
                DownloadService downloadService = DownloadServiceProvider.getService(true);
                if (downloadService != null) {
                    downloadService.saveSegments(id, chunks);
                } else {
                    sqlCache.replaceChunks(id, chunks);
                }
            } else {
                sqlCache.replaceChunks(id, chunks);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteChunks(int id) {
        // Over IPC, deleting chunks is expressed as saving an empty segment list for the id.
        memoryCache.deleteChunks(id);
        // 跨进程的方式更新数据库
        if (DownloadFileUtils.isMultiProcessEnabled()) {
            DownloadService downloadService = DownloadServiceProvider.getService(true);
            if (downloadService != null) {
                downloadService.saveSegments(id, new ArrayList<DownloadChunk>());
            } else {
                sqlCache.deleteChunks(id);
            }
        } else {
            sqlCache.deleteChunks(id);
        }
    }

    @Override
    public void ignoreChunks(int id, List<DownloadChunk> chunks) {
        // A null or empty list is a no-op. When chunk persistence is enabled the engine is written
        // directly, even in multi-process mode.
        if (chunks == null || chunks.size() == 0) {
            return;
        }
        memoryCache.ignoreChunks(id, chunks);
        if (DownloadFileUtils.isChunkPersistEnabled()) {
            sqlCache.replaceChunks(id, chunks);
        }
    }

    @Override
    public DownloadInfo markFailed(int id, long curBytes) {
        DownloadInfo info = memoryCache.markFailed(id, curBytes);
        // Persists the new status and memory's chunks in one step through replaceChunks.
        replaceChunks(id, null);
        return info;
    }

    @Override
    public DownloadInfo markCompleted(int id, long curBytes) {
        DownloadInfo info = memoryCache.markCompleted(id, curBytes);
        replaceChunks(id, null);
        return info;
    }

    @Override
    public DownloadInfo markPaused(int id, long curBytes) {
        DownloadInfo info = memoryCache.markPaused(id, curBytes);
        replaceChunks(id, null);
        return info;
    }

    @Override
    public DownloadInfo markRunning(int id, long curBytes) {
        DownloadInfo info = memoryCache.markRunning(id, curBytes);
        // Passing false keeps the running state out of cross-process saves; single-process mode
        // still writes it to the engine.
        persistInfo(info, false);
        return info;
    }

    @Override
    public DownloadInfo markStarted(int id) {
        DownloadInfo started = memoryCache.markStarted(id);
        persist(started);
        return started;
    }

    @Override
    public DownloadInfo markInvalid(int id) {
        DownloadInfo info = memoryCache.markInvalid(id);
        persist(info);
        return info;
    }


    @Override
    public DownloadInfo peekInfo(int id) {
        // A read that also persists the record it finds.
        DownloadInfo info = memoryCache.peekInfo(id);
        persist(info);
        return info;
    }

    @Override
    public DownloadInfo markPrepared(int id) {
        DownloadInfo info = memoryCache.markPrepared(id);
        persist(info);
        return info;
    }

    @Override
    public DownloadInfo queryInfo(int id) {
        // Until restoreCache's callback merges persisted data, this and the other query methods
        // see only records added to memory in this run.
        return memoryCache.queryInfo(id);
    }

    @Override
    public List<DownloadChunk> queryChunks(int id) {
        return memoryCache.queryChunks(id);
    }

    @Override
    public List<DownloadInfo> queryByUrl(String url) {
        return memoryCache.queryByUrl(url);
    }

    @Override
    public List<DownloadInfo> queryCompletedByMimeType(String mimeType) {
        return memoryCache.queryCompletedByMimeType(mimeType);
    }

    @Override
    public List<DownloadInfo> queryFailedByMimeType(String mimeType) {
        return memoryCache.queryFailedByMimeType(mimeType);
    }

    @Override
    public List<DownloadInfo> queryDownloadingByMimeType(String mimeType) {
        return memoryCache.queryDownloadingByMimeType(mimeType);
    }

    @Override
    public List<DownloadInfo> queryAllInfos() {
        return memoryCache.queryAllInfos();
    }

    @Override
    public boolean deleteInfo(int id) {
        // Only SQLiteException is caught. Memory is removed after persistence, and its result is
        // what is returned.
        try {
            // 跨进程的方式更新数据库
            if (DownloadFileUtils.isMultiProcessEnabled()) {
                DownloadService downloadService = DownloadServiceProvider.getService(true);
                if (downloadService != null) {
                    downloadService.removeTask(id);
                } else {
                    sqlCache.deleteInfo(id);
                }
            } else {
                sqlCache.deleteInfo(id);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return memoryCache.deleteInfo(id);
    }

    @Override
    public boolean removeTask(int id) {

        // 跨进程的方式更新数据库
        if (DownloadFileUtils.isMultiProcessEnabled()) {
            // Same routing as deleteInfo but without catching exceptions, so a failure here leaves
            // the memory entry in place.
            DownloadService downloadService = DownloadServiceProvider.getService(true);
            if (downloadService != null) {
                downloadService.removeTask(id);
            } else {
                sqlCache.removeTask(id);
            }
        } else {
            sqlCache.removeTask(id);
        }

        return memoryCache.removeTask(id);
    }


    /**
     * Returns whichever engine is current, which the connection-failure callback may have
     * replaced.
     */
    public DownloadEngine getSqlCache() {
        return sqlCache;
    }

    //restore memoryCache from sql
    public void restoreCache() {
        // Snapshots memory under its lock and lets the engine fill that snapshot through
        // restoreAll. The callback then writes every snapshot entry back into memory, skipping key
        // 0 in both directions. For example, if memory holds id 7 and the engine adds id 9 to the
        // snapshot, memory has both after onComplete.
        DownloadComponentManager.notifySyncStatus(DownloadEvent.SYNC_START);
        final SparseArray<DownloadInfo> infos = new SparseArray<>();
        final SparseArray<List<DownloadChunk>> chunks = new SparseArray<>();

        synchronized (memoryCache) {
            SparseArray<DownloadInfo> memoryInfoArray = memoryCache.getInfoArray();

            for (int i = 0; i < memoryInfoArray.size(); i++) {
                int key = memoryInfoArray.keyAt(i);
                if (key != 0) {
                    DownloadInfo downloadInfo = memoryInfoArray.get(key);
                    if (downloadInfo != null) {
                        infos.put(key, downloadInfo);
                    }
                }
            }

            SparseArray<List<DownloadChunk>> memoryChunkArray = memoryCache.getChunkArray();
            for (int k = 0; k < memoryChunkArray.size(); k++) {
                int key = memoryChunkArray.keyAt(k);
                if (key != 0) {
                    List<DownloadChunk> downloadChunks = memoryChunkArray.get(key);
                    if (downloadChunks != null) {
                        // Chunk lists are copied into new CopyOnWriteArrayList instances, so the
                        // engine works on lists that are separate from memory's.
                        chunks.put(key, new CopyOnWriteArrayList<DownloadChunk>(downloadChunks));
                    }
                }
            }
        }

        // onComplete takes the memoryCache lock again, so a concurrent insertChunkAsync waits
        // until the merge finishes.
        sqlCache.restoreAll(infos, chunks, new DownloadCompleteCallback() {
            @Override
            public void onComplete() {
                synchronized (memoryCache) {
                    SparseArray<DownloadInfo> memoryInfoArray = memoryCache.getInfoArray();
                    if (infos != null) {
                        for (int i = 0; i < infos.size(); i++) {
                            int key = infos.keyAt(i);
                            if (key != 0) {
                                // Snapshot values overwrite any memory entry with the same key.
                                memoryInfoArray.put(key, infos.get(key));
                            }
                        }
                    }
                    SparseArray<List<DownloadChunk>> memoryChunkArray = memoryCache.getChunkArray();
                    if (chunks != null) {
                        for (int k = 0; k < chunks.size(); k++) {
                            int key = chunks.keyAt(k);
                            if (key != 0) {
                                memoryChunkArray.put(key, chunks.get(key));
                            }
                        }
                    }
                }
                // Order matters: syncSuccess must be true before scheduleResume, since
                // resumeUnCompleteTask returns early while it is false; notifyAll also wakes
                // threads blocked in awaitCacheSynced.
                markSyncSuccess();
                scheduleResume();
                DownloadComponentManager.notifySyncStatus(DownloadEvent.SYNC_SUCCESS);
            }
        });
    }

    public void scheduleResume() {
        // The delay is 4000 ms when task_resume_delay is enabled, otherwise 1000 ms on API 23 and
        // later and 5000 ms below that. For example, with the setting off on an API 30 device the
        // delay is 1000 ms.
        long delayTime = 5000;
        if (AppSettings.getInstance().isEnabled("task_resume_delay")) {
            delayTime = 1000 * 4;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            delayTime = 1000;
        }
        // Each call posts another message; the resumed flag keeps repeated messages from resuming
        // more than once.
        Message msg = handler.obtainMessage(WHAT_RESUME_DOWNLOAD);
        handler.sendMessageDelayed(msg, delayTime);
    }

    private static final int WHAT_RESUME_DOWNLOAD = 1;
    /**
     * Field initializers run before the constructor body, so this callback is already set when the
     * constructor builds the handler. It runs on the main looper and hands the work to the CPU
     * executor, where exceptions are printed and dropped.
     */
    private WeakHandler.MessageCallback handlerCallback = new WeakHandler.MessageCallback() {
        @Override
        public void onMessage(Message msg) {
            if (msg.what == WHAT_RESUME_DOWNLOAD) {
                DownloadComponentManager.getCpuExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            resumeUnCompleteTask();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    public void resumeUnCompleteTask() {
        // Returning before resumed is set lets a call made before sync be followed by a real
        // resume later.
        if (!syncSuccess) {
            return;
        }

        if (resumed) {
            DownloadLogger.w("DefaultDownloadCache", "resumeUnCompleteTask: has resumed, return!!!");
            return;
        }
        resumed = true;

        if (!DownloadFileUtils.isMainProcess()) {
            return;
        }

        // Pending URLs from the list provider decide which tasks may be restarted. A null or empty
        // list leaves needRestartTaskInfos null, which turns restarts off.
        DownloadListProvider listener = DownloadComponentManager.getDownloadListProvider();
        List<String> notNotifyPendingUrls = null;
        List<DownloadInfo> needRestartTaskInfos = null;
        if (listener != null) {
            notNotifyPendingUrls = listener.getPendingUrls();
            if (notNotifyPendingUrls == null || notNotifyPendingUrls.isEmpty()) {
                notNotifyPendingUrls = null;
            } else {
                needRestartTaskInfos = new ArrayList<>();
            }
        }

        SparseArray<DownloadInfo> memoryInfoArray = new SparseArray<>();

        // Copies the info array while holding this object's monitor and works on the local copy
        // from then on.
        synchronized (this) {
            SparseArray<DownloadInfo> tmpInfoArray = memoryCache.getInfoArray();
            for (int i = 0; i < tmpInfoArray.size(); i++) {
                int key = tmpInfoArray.keyAt(i);
                if (key != 0) {
                    DownloadInfo downloadInfo = tmpInfoArray.get(key);
                    if (downloadInfo != null) {
                        memoryInfoArray.put(key, downloadInfo);
                    }
                }
            }
        }

        if (memoryInfoArray.size() == 0) {
            return;
        }

        //恢复只会执行一次
        for (int i = 0; i < memoryInfoArray.size(); i++) {
            int key = memoryInfoArray.keyAt(i);
            if (key != 0) {
                DownloadInfo downloadInfo = memoryInfoArray.get(key);
                if (downloadInfo != null) {
                    int errorCode = downloadInfo.getErrorCode();
                    int status = downloadInfo.getStatus();
                    // Each record with a status from 1 through 11 gets an error dispatched with
                    // code -5, whether or not it is restarted below.
                    if (status >= 1 && status <= 11) {
                        DownloadEventDispatcher.dispatchError(DownloadComponentManager.getDownloadHandler(), downloadInfo, null, -5);
                    }
                    if (notNotifyPendingUrls != null && needRestartTaskInfos != null &&
                            downloadInfo.getUrl() != null && notNotifyPendingUrls.contains(downloadInfo.getUrl())) {
                        int notificationVisibility = AppSettings.getSettings(downloadInfo.getId())
                                .getInt("enable_notification_ui");
                        // A record with a pending URL is restarted if enable_notification_ui for
                        // its id is at least 2, its error code is not -2, or it is restartable.
                        // For example, error -2 with setting 0 and not restartable is skipped. The
                        // restartable flag is cleared on each record that is added.
                        if (notificationVisibility >= 2 || errorCode != -2 || downloadInfo.isRestartable()) {
                            downloadInfo.setRestartable(false);
                            needRestartTaskInfos.add(downloadInfo);
                        }
                    }
                }
            }
        }

        if (listener != null && needRestartTaskInfos != null && !needRestartTaskInfos.isEmpty()) {
            // All restarts are handed to the provider in one batch with the argument 1.
            listener.restartTasks(needRestartTaskInfos, 1);
        }
    }

    @Override
    public List<DownloadSegment> getSegmentList(int id) {
        //first,query memory,if found list not empty else query sql
        List<DownloadSegment> memories = memoryCache.getSegmentList(id);

        // Falls back to the engine only when memory's list is null or empty. Unlike getSegments,
        // the engine's result is not copied into memory.
        if (memories == null || memories.size() == 0) {
            return sqlCache.getSegmentList(id);
        }
        return memories;
    }

    @Override
    public Map<Long, DownloadSegment> getSegments(int id) {
        Map<Long, DownloadSegment> memories = memoryCache.getSegments(id);

        // The engine's result is passed to memoryCache.updateSegments, even when it is null or
        // empty, so later calls can be served from memory.
        if (memories == null || memories.isEmpty()) {
            memories = sqlCache.getSegments(id);
            memoryCache.updateSegments(id, memories);
        }
        return memories;
    }

    @Override
    public void clearAllAsync() {
        // A SQLiteException from the memory clear is printed and ignored, so persistence is still
        // cleared. In IPC mode the service is asked to syncCache instead of the engine clearing
        // directly.
        try {
            memoryCache.clearAllAsync();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        // 跨进程的方式更新数据库
        if (DownloadFileUtils.isMultiProcessEnabled()) {
            DownloadService downloadService = DownloadServiceProvider.getService(true);
            if (downloadService != null) {
                downloadService.syncCache();
            } else {
                sqlCache.clearAllAsync();
            }
        } else {
            sqlCache.clearAllAsync();
        }
    }

    @Override
    public boolean isCacheSynced() {
        return syncSuccess;
    }

    @Override
    public boolean awaitCacheSynced() {
        // The fast path reads the volatile flag without locking. The recheck inside the monitor
        // avoids waiting for a notify that has already happened, because markSyncSuccess sets and
        // notifies under the same monitor. It waits at most 5000 ms once, and a false result means
        // sync is still pending.
        if (syncSuccess) {
            return true;
        }
        synchronized (this) {
            if (!syncSuccess) {
                DownloadLogger.d("DefaultDownloadCache", "ensureDownloadCacheSyncSuccess: waiting start!!!!");
                try {
                    wait(5000); //最多等待5s
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                DownloadLogger.d("DefaultDownloadCache", "ensureDownloadCacheSyncSuccess: waiting end!!!!");
            }
        }
        return syncSuccess;
    }
}

/*
 * Persists download tasks in a shared SQLite database across three tables: one row per task in
 * downloader, chunk rows keyed by the task id in downloadChunk, and one JSON text row per task in
 * segments. Nearly every method first calls ensureOpen, which lazily opens the static database and
 * builds per-instance table helpers; most public methods return quietly when that fails. Many
 * writes are wrapped in Runnables passed to DownloadComponentManager.runOnDbThread, while queries,
 * segment writes and updateChunkCount run on the caller's thread. The mark methods send status
 * changes through updateAsync into updateDownloaderRow. restoreAll reads every task on the db
 * executor, drops or resets rows that fail its checks, rewrites changed rows in one transaction
 * through saveBatch, then reports the surviving tasks and chunks to the callback and the listener.
 */
package com.ss.android.socialbase.downloader.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadEngine;
import com.ss.android.socialbase.downloader.downloader.TextPairResolver;
import com.ss.android.socialbase.downloader.writer.DownloadSegment;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import downloader.ipc.adapter.DownloadFileUtils;
import downloader.ipc.adapter.FlagChecker;
import app.download.settings.AppSettings;
import sdk.download.core.base.common.log.DownloadLogger;
import download.sdk.core.base.common.constants.DbColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqlDownloadCache extends CacheContract.CacheBase implements DownloadEngine {

    /**
     * Set only at the end of a restoreAll run that was given a completion callback; isCacheSynced
     * reads it.
     */
    private volatile boolean syncSuccess;
    /**
     * Static, so every instance shares one connection; volatile so the lock-free check in
     * ensureOpen sees a database published by another thread.
     */
    private static volatile SQLiteDatabase database;
    /**
     * Helpers holding prepared statements per table, built in ensureOpen and null until it
     * succeeds, which is why many writers check them before use.
     */
    private TableHelper segmentTable;
    private TableHelper chunkTable;
    private TableHelper downloaderTable;
    /**
     * Receives the loaded maps from notifyListener after each restoreAll run; while null, those
     * results go nowhere.
     */
    DownloadListener listener = null;

    public SqlDownloadCache() {
        this(false);
    }

    /**
     * Only the SDK-mode constructor starts a load; the no-arg form leaves syncSuccess false and
     * loads nothing.
     */
    public SqlDownloadCache(boolean isSdkMode) {
        if (!isSdkMode) return;
        syncSuccess = false;
        // The load goes through restoreAll on the db executor with no callback, so its results
        // only reach the listener.
        reloadAll();
    }

    @Override
    public boolean isCacheSynced() {
        return syncSuccess;
    }

    /**
     * True only when queryInfo finds a row; a throwable from the lookup counts as absent.
     */
    public boolean exists(int downloadId) {
        boolean exist = false;
        try {
            exist = (queryInfo(downloadId) != null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return exist;
    }

    /**
     * Returns null rather than an empty list, as do the failed and completed variants below, so
     * callers must handle null.
     */
    @Override
    public List<DownloadInfo> queryDownloadingByMimeType(String mimeType) {
        return null;
    }

    @Override
    public List<DownloadInfo> queryByUrl( String url) {
        // 通过URL 查询下载任务
        ensureOpen();
        // Created before the open check so an unopened database yields an empty list, not null.
        List<DownloadInfo> infoList = new ArrayList<>();
        if (database == null) // 数据库未打开，返回空列表
            return infoList;
        Cursor cursor = null;
        try {
            // The URL is a bound argument, so matching is exact string equality, and each matching
            // row becomes its own DownloadInfo.
            String sql = String.format("SELECT * FROM %s WHERE %s = ?",
                    "downloader",
                    "url");
            cursor = database.rawQuery(sql, new String[]{url});

            while (cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo(cursor);
                infoList.add(info);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            DownloadFileUtils.closeQuietly(cursor);
        }
        return infoList;
    }

    @Override
    public List<DownloadInfo> queryFailedByMimeType(String mimeType) {

        return null;
    }

    @Override
    public List<DownloadInfo> queryCompletedByMimeType(String mimeType) {

        return null;
    }

    @Override
    public void clearAllAsync() {
        // 清除所有的下载任务
        ensureOpen();
        if (database == null) // 数据库未打开
            return;
        // clearAll runs inside the Runnable; this method does not wait for it.
        DownloadComponentManager.runOnDbThread(new Runnable() {
            @Override
            public void run() {
                clearAll();
            }
        });
    }

    @Override
    public void insertChunk(DownloadChunk chunk) {
        // Delegates to insertChunkAsync; nothing here waits for the insert.
        insertChunkAsync(chunk);
    }

    @Override
    public void insertChunkAsync(final DownloadChunk chunk) {
        // 插入分块下载信息，异步
        ensureOpen();
        // Both the connection and the chunk helper must exist; otherwise the chunk is dropped
        // without an error.
        if (database == null || chunkTable == null) {
            return;
        }
        DownloadComponentManager.runOnDbThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The shared insert statement is locked inside executeInsertChunk, so
                    // concurrent inserts cannot interleave their bindings.
                    SQLiteStatement insert = chunkTable.getInsertStatement();
                    executeInsertChunk(chunk, insert);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public void replaceChunks(int downloadId, List<DownloadChunk> chunkList) {
        try {
            // Deletion of the task's old chunks is requested first, then one insert per chunk in
            // list order.
            deleteChunks(downloadId);
            if (chunkList != null) {
                for (DownloadChunk chunk : chunkList) {
                    // Null entries are skipped rather than stored.
                    if (chunk == null)
                        continue;
                    insertChunkAsync(chunk);
                    // Sub-chunks are stored as their own rows right after their host, so a host
                    // with two sub-chunks yields three inserts.
                    if (chunk.hasSubChunks()) {
                        List<DownloadChunk> subChunks = chunk.getSubChunks();
                        for (DownloadChunk subChunk : subChunks) {
                            insertChunkAsync(subChunk);
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public List<DownloadChunk> queryChunks(int downloadId) {
        // 查询下载任务的分块数据
        List<DownloadChunk> chunkList = new ArrayList<>();
        ensureOpen();
        if (database == null) {
            return chunkList;
        }
        Cursor cursor = null;
        try {
            // Chunk rows carry the owning task id in _id, so host chunks and sub-chunks come back
            // together; an unopened database or a query error gives an empty or partial list,
            // never null.
            String sql = String.format("SELECT * FROM %s WHERE %s = ?",
                    "downloadChunk",
                    "_id");
            cursor = database.rawQuery(sql,
                    new String[]{Integer.toString(downloadId)});

            while (cursor.moveToNext()) {
                chunkList.add(new DownloadChunk(cursor));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            DownloadFileUtils.closeQuietly(cursor);
        }

        return chunkList;
    }

    @Override
    public void deleteChunks(int downloadId) {
        // 删除整个下载任务所有的分块下载数据
        ensureOpen();
        if (database == null || chunkTable == null) {
            return;
        }

        DownloadComponentManager.runOnDbThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteStatement deleteChunks = chunkTable.getDeleteStatement();
                    // deleteById binds downloadId as the statement's only argument, so all chunk
                    // rows of the task go at once.
                    deleteById(downloadId, deleteChunks);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public void updateChunkOffsetAsync(final int downloadId, final int chunkIndex, final int hostChunkIndex, final long curOffset) {
        // 更新分块下载的当前的位置，异步
        ensureOpen();
        // Id 0 and any negative index or offset are rejected before touching the database, making
        // such calls silent no-ops.
        if (downloadId == 0 || chunkIndex < 0 || hostChunkIndex < 0 || curOffset < 0) {
            return;
        }
        if (database == null || chunkTable == null) {
            return;
        }

        DownloadComponentManager.runOnDbThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The update statement is taken only as the lock object; writeChunkOffset
                    // writes through database.update, matching task id, chunk index and host
                    // index.
                    SQLiteStatement updateChunk = chunkTable.getUpdateStatement();
                    writeChunkOffset(downloadId, chunkIndex, hostChunkIndex, curOffset, updateChunk);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public void updateChunkOffsetByIndex(final int downloadId, final int chunkIndex, final long curOffset) {
        // 更新分块下载的当前的位置，异步
        ensureOpen();
        // Same guards as updateChunkOffsetAsync minus the host index, which this variant does not
        // match on.
        if (downloadId == 0 || chunkIndex < 0 || curOffset < 0) {
            return;
        }
        if (database == null || chunkTable == null) {
            return;
        }

        DownloadComponentManager.runOnDbThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteStatement updateChunk = chunkTable.getUpdateStatement();
                    // Matches on task id and chunkIndex only, so every row with that chunkIndex
                    // under the task gets the offset, whatever its host index.
                    writeChunkOffsetById(downloadId, chunkIndex, curOffset, updateChunk);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public void updateChunkIndexAsync(final int downloadId, final int chunkIndex, final int hostChunkIndex, final int newChunkIndex) {
        ensureOpen();
        // A new index equal to the old one would change nothing, so it returns early; chunkIndex
        // itself is not range-checked and only has to match a stored row.
        if (downloadId == 0 || hostChunkIndex < 0 || newChunkIndex == chunkIndex || newChunkIndex < 0) {
            return;
        }
        if (database == null || chunkTable == null) {
            return;
        }
        DownloadComponentManager.runOnDbThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteStatement updateChunk = chunkTable.getUpdateStatement();
                    writeChunkIndex(downloadId, chunkIndex, hostChunkIndex, newChunkIndex, updateChunk);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public void deleteSegments(int downloadId) {
        ensureOpen();
        if (database == null) {
            return;
        }
        try {
            // Runs on the caller's thread rather than through runOnDbThread.
            SQLiteStatement deleteSegment = segmentTable.getDeleteStatement();
            deleteById(downloadId, deleteSegment);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Stores all segments as one JSON array text in a single row per task, replacing any existing
     * row. It returns true once the write succeeds. A segment that fails toJson stops the
     * loop, and only the segments put before the failure are saved.
     */
    @Override
    public boolean updateSegments(int downloadId, Map<Long, DownloadSegment> segmentList) {
        // start only feeds the cost log at the end.
        long start = System.currentTimeMillis();
        ensureOpen();
        if (database == null) {
            return false;
        }

        JSONArray jsonArray = new JSONArray();
        try {
            // Map iteration order decides the array order; getSegments re-keys by start offset, so
            // reading back does not depend on it.
            for (long keyLong : segmentList.keySet()) {
                DownloadSegment downloadSegment = segmentList.get(keyLong);
                JSONObject segmentJson = downloadSegment.toJson();
                jsonArray.put(segmentJson);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // An empty map produces the text [] and still replaces the row.
        String segmentInfo = jsonArray.toString();
        Log.d("SqlDownloadCache", "json=" + jsonArray);

        // The replace statement binds the task id at 1 and the JSON at 2; the lock keeps another
        // thread from rebinding the shared statement between clearBindings and execute.
        SQLiteStatement statement = segmentTable.getReplaceStatement();
        synchronized (statement) {
            statement.clearBindings();
            statement.bindLong(1, downloadId);
            statement.bindString(2, segmentInfo);
            statement.execute();
        }

        DownloadLogger.log("SqlDownloadCache", "updateSegments cost=" + DownloadFileUtils.costSince(start));
        // Reached whenever the database was open and execute did not throw; a throw from execute
        // is not caught here and reaches the caller.
        return true;
    }

    /**
     * Does nothing; the stored row is left as it is.
     */
    @Override
    public void ignoreInfo(DownloadInfo info) {

    }

    @Override
    public boolean saveInfoAsync(DownloadInfo info) {
        // 保存下载任务信息，如果任务已经存在，则更新下载任务信息
        ensureOpen();
        // A null info or unopened database gives false; otherwise true is returned once the save
        // is handed off, before saveInfo picks insert or update.
        if (info == null || database == null) {
            return false;
        }

        DownloadComponentManager.runOnDbThread(new Runnable() {
            @Override
            public void run() {
                saveInfo(info);
            }
        });
        return true;
    }

    @Override
    public boolean removeTask(final int downloadId) {
        // The three deletes run in order inside one Runnable; deleteChunks hands its delete to
        // runOnDbThread again, while deleteInfo and deleteSegments execute directly. The method
        // returns true without checking any of them.
        DownloadComponentManager.runOnDbThread(new Runnable() {
            @Override
            public void run() {
                deleteInfo(downloadId);
                deleteChunks(downloadId);
                deleteSegments(downloadId);
            }
        });
        return true;
    }

    @Override
    public boolean deleteInfo(int downloadId) {
        // 删除下载任务
        ensureOpen();
        // False only when the database or helper is missing or obtaining the statement throws;
        // deleteById catches its own failures, so a failing execute still reports true.
        if (database == null || downloaderTable == null) {
            return false;
        }
        try {
            SQLiteStatement deleteInfo = downloaderTable.getDeleteStatement();
            deleteById(downloadId, deleteInfo);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void restoreAll(SparseArray<DownloadInfo> downloadInfos,
                        final SparseArray<List<DownloadChunk>> downloadChunks,
                        final DownloadCompleteCallback completeCallback){
        try {
            // Everything in run executes on the db executor; when getDbExecutor returns null
            // nothing runs, so neither the callback nor the listener fires.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ensureOpen();
                    if (database == null) {
                        return;
                    }
                    // The resolver recomputes each task's id from its URL and save path.
                    TextPairResolver idResolver = DownloadComponentManager.getIdGenerator();
                    Cursor cursor = null;
                    // Keyed by the id as read from the database, the old id, which saveBatch
                    // deletes before inserting the info under its current id.
                    final SparseArray<DownloadInfo> modifyDownloadInfoList = new SparseArray<>();
                    // removeList and invalidTaskList receive every dropped task together, in the
                    // same order.
                    final List<Integer> removeList = new ArrayList<>();
                    List<DownloadInfo> invalidTaskList = new ArrayList<>();
                    try {
                        String sql = String.format("SELECT * FROM %s", "downloader");
                        cursor = database.rawQuery(sql, null);
                        DownloadInfo info;
                        while (cursor.moveToNext()) {
                            info = new DownloadInfo(cursor);
                            // The real status is kept as the original status before the rewrites
                            // below change it.
                            info.setOriginalStatus(info.getRealStatus());
                            // Unfinished tasks are forced to status -5 and, while the
                            // status_not_update_to_db setting is on (default true), queued so the
                            // new status is written back.
                            if (info.isUnfinished()) {
                                info.setStatus(-5);
                                if (AppSettings.getInstance().getBoolean("status_not_update_to_db",
                                        true)) {
                                    modifyDownloadInfoList.put(info.getId(), info);
                                }
                            }

                            boolean removeInfo = false;
                            // A task needs both a save path and a name; missing either drops it.
                            // Status 1 with no bytes downloaded is dropped; statuses -3 and 11 and
                            // locked tasks keep their state; any other task gets resetState.
                            if (!TextUtils.isEmpty(info.getSavePath()) && !TextUtils.isEmpty(info.getName())) {
                                if (info.getStatus() == 1 && info.getCurBytes() <= 0) {
                                    removeInfo = true;
                                } else if (info.getStatus() == -3 || info.getStatus() == 11 || info.isStateLocked()) {
                                    // 这些状态保持不变
                                } else {
                                    info.resetState();
                                }

                                // Status 11 passes the branch above unchanged and is then mapped
                                // to -5.
                                if (info.getStatus() == 11) {
                                    info.setStatus(-5);
                                }
                                // When isTaskFileInvalid reports the stored file does not fit the
                                // status, flag 33554432 decides between dropping the task and
                                // calling resetDownload on it.
                                if (DownloadFileUtils.isTaskFileInvalid(info.getStatus(),
                                        info.getSavePath(), info.getName())) {
                                    if (FlagChecker.isEnabled(33554432)) {
                                        removeInfo = true;
                                    } else {
                                        info.resetDownload();
                                    }
                                }
                            } else {
                                removeInfo = true;
                            }
                            if (removeInfo) {
                                removeList.add(info.getId());
                                invalidTaskList.add(info);
                                // an unfinished task queued for rewrite above must not be written back
                                modifyDownloadInfoList.remove(info.getId());
                                continue; // 所有的无效任务都必须删除
                            }

                            // 处理下载ID不一致的情况
                            int downloadId = info.getId();
                            // Without a resolver the task keeps its stored id.
                            int newDownloadId = downloadId;
                            if (idResolver != null) {
                                newDownloadId = idResolver.generateId(info.getUrl(), info.getSavePath());
                            }
                            // A changed id is recorded under the old key so saveBatch can move the
                            // row and its chunks; if the task was already queued above, this
                            // overwrites that entry with the same info.
                            if (newDownloadId != downloadId) {
                                info.setId(newDownloadId);
                                modifyDownloadInfoList.put(downloadId, info);
                            }
                            // Surviving tasks are keyed by their current, possibly new, id.
                            downloadInfos.put(info.getId(), info);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    } finally {
                        // Cleanup and saving sit in finally, so they run even if reading the
                        // cursor threw partway, using whatever was collected up to then.
                        DownloadFileUtils.closeQuietly(cursor);

                        //清理一下无效任务的文件
                        cleanFiles(invalidTaskList);

                        //删除无效的任务并写回修改过的任务
                        saveBatch(invalidTaskList, removeList, modifyDownloadInfoList, downloadInfos, downloadChunks);
                        try {
                            List<Integer> removeDownloadIdList = new ArrayList<>();
                            DownloadInfo tmpInfo;
                            if (downloadInfos != null) {
                                // A second pass drops tasks whose isFileDataValid is false from
                                // both returned maps; key 0 is skipped and so always kept. With
                                // flag 8192 on, status -3 tasks are kept even when the check
                                // fails. Their database rows are not deleted here.
                                for (int index = 0; index < downloadInfos.size(); index++) {
                                    int key = downloadInfos.keyAt(index);
                                    if (key != 0) {
                                        tmpInfo = downloadInfos.get(key);
                                        if (FlagChecker.isEnabled(8192)) {
                                            if (tmpInfo == null || tmpInfo.isFileDataValid() || tmpInfo.getStatus() == -3) {
                                                continue;
                                            }
                                            removeDownloadIdList.add(tmpInfo.getId());
                                            downloadChunks.remove(tmpInfo.getId());
                                        } else {
                                            if (tmpInfo == null || tmpInfo.isFileDataValid()) {
                                                continue;
                                            }
                                            removeDownloadIdList.add(tmpInfo.getId());
                                            downloadChunks.remove(tmpInfo.getId());
                                        }
                                    }
                                }

                                // Removal waits until after the index loop, since removing from a
                                // SparseArray while walking it by index would shift later entries
                                // and skip some.
                                for (Integer downloadId : removeDownloadIdList) {
                                    downloadInfos.remove(downloadId);
                                }
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        } finally {
                            if (completeCallback != null) {
                                completeCallback.onComplete();
                                // syncSuccess is set only when a callback was given, so reloadAll
                                // (null callback) never sets it.
                                syncSuccess = true;
                            }
                            // The listener is told on every run, including reloadAll's, and
                            // receives HashMap forms of both arrays.
                            notifyListener(downloadInfos, downloadChunks);
                        }
                    }
                }
            };
            Executor executor = DownloadComponentManager.getDbExecutor();
            if (executor != null) {
                executor.execute(runnable);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void reloadAll() {
        // Fresh empty arrays and no callback: results reach callers only through the listener, and
        // syncSuccess is left unchanged.
        restoreAll(new SparseArray<DownloadInfo>(), new SparseArray<List<DownloadChunk>>(), null);
    }

    @Override
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The client in another process calls this once connected (SqlDownloadCacheAidlWrapper.restoreAll):
     * the rows are loaded again and handed to its listener.
     */
    @Override
    public void requestReload() {
        reloadAll();
    }

    @Override
    public void ignoreChunks(int downloadId, List<DownloadChunk> chunkList) {

    }

    @Override
    public DownloadInfo peekInfo(int downloadId) {
        // Always returns null.
        return null;
    }

    @Override
    public DownloadInfo queryInfo(int downloadId) {
        // 查询下载任务
        ensureOpen();
        if (database == null) // 数据库未打开
            return null;
        Cursor cursor = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE %s = ?",
                    "downloader",
                    "_id");
            cursor = database.rawQuery(sql,
                    new String[]{Integer.toString(downloadId)});
            if (cursor.moveToNext()) {
                return new DownloadInfo(cursor);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            DownloadFileUtils.closeQuietly(cursor);
        }
        return null;
    }

    @Override
    public List<DownloadInfo> queryAllInfos() {
        // Always returns null; restoreAll is the path that reads every task.
        return null;
    }

    @Override
    public boolean awaitCacheSynced() {
        // Returns false at once, without waiting and regardless of syncSuccess.
        return false;
    }

    @Override
    public List<DownloadSegment> getSegmentList(int downloadId) {
        // Same data as getSegments, flattened; null when nothing or an empty array is stored.
        return querySegments(downloadId);
    }

    @Override
    public Map<Long, DownloadSegment> getSegments(int downloadId) {
        ensureOpen();
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        String segmentListStr = null;
        try {
            String sql = String.format("SELECT * FROM %s WHERE %s = ?",
                    "segments",
                    "_id");
            cursor = database.rawQuery(sql,
                    new String[]{Integer.toString(downloadId)});
            // Only the first matching row is read.
            if (cursor.moveToNext()) {
                int columnIndexInfo = cursor.getColumnIndex("info");
                if (columnIndexInfo >= 0) {
                    segmentListStr = cursor.getString(columnIndexInfo);
                }
            } else { // 不存在
                // A missing row gives null, distinct from the empty map a stored [] array yields.
                return null;
            }

            Map<Long, DownloadSegment> segmentList = new HashMap<>();
            JSONArray segmentJSONArray = new JSONArray(segmentListStr);
            for (int i = 0; i < segmentJSONArray.length(); ++i) {
                JSONObject segmentJSONObject = segmentJSONArray.getJSONObject(i);
                DownloadSegment segment = new DownloadSegment(segmentJSONObject);
                // Keyed by start offset, so two stored segments both starting at offset 0 collapse
                // into one entry, the later one.
                segmentList.put(segment.getStartOffset(), segment);
            }

            return segmentList;
        } catch (Throwable throwable) {
            // Any read or parse error also ends in null, the same result as a missing row.
            throwable.printStackTrace();
        } finally {
            DownloadFileUtils.closeQuietly(cursor);
        }
        return null;
    }

    public ArrayList<DownloadSegment> querySegments(int downloadId) {
        Map<Long, DownloadSegment> segmentList = getSegments(downloadId);
        if (segmentList == null || segmentList.isEmpty())
            return null;
        // HashMap values come out in no defined order, so the list is not sorted by start offset.
        return new ArrayList<>(segmentList.values());
    }

    @Override
    public DownloadInfo updateChunkCount(int downloadId, int chunkCount) {
        ensureOpen();
        if (database == null)
            return null;
        try {
            // Waits while this thread already holds the database lock: starting at 10,
            // --retryCount >= 0 passes ten times, so at most ten 5 ms sleeps (about 50 ms) before
            // updating anyway.
            int retryCount = 10;
            while (database.isDbLockedByCurrentThread() && --retryCount >= 0) {
                try {
                    Thread.sleep(5);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }

            ContentValues values = new ContentValues();
            values.put("chunkCount", chunkCount);
            // Runs synchronously on the caller's thread, unlike the mark methods; the method
            // always returns null, never the updated info.
            database.update("downloader", values, "_id = ? ", new String[]{String.valueOf(downloadId)});
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return null;
    }

    @Override
    public DownloadInfo markCompleted(int downloadId, long currentOffset) {
        // Each mark method puts only the columns it changes and hands them to updateAsync; none
        // returns the updated info. This one also clears both first-time flags.
        ContentValues values = new ContentValues();
        values.put("status", -3);
        values.put("curBytes", currentOffset);
        values.put("isFirstDownload", 0);
        values.put("isFirstSuccess", 0);
        updateAsync(downloadId, values);
        return null;
    }

    @Override
    public DownloadInfo markStarted(int downloadId) {
        ContentValues values = new ContentValues();
        values.put("status", 5);
        values.put("isFirstDownload", 0);
        updateAsync(downloadId, values);
        return null;
    }

    @Override
    public DownloadInfo markReady(int downloadId, long totalBytes, String eTag, String name) {
        ContentValues values = new ContentValues();
        values.put("status", 3);
        values.put("totalBytes", totalBytes);
        values.put("eTag", eTag);
        // An empty or null name leaves the stored name unchanged.
        if (!TextUtils.isEmpty(name)) {
            values.put("name", name);
        }
        updateAsync(downloadId, values);
        return null;
    }

    /**
     * Public but not an override, unlike its neighbours; writes curBytes along with its status.
     */
    public DownloadInfo markRetry(int downloadId, long currentOffset) {
        ContentValues values = new ContentValues();
        values.put("status", -4);
        values.put("curBytes", currentOffset);
        updateAsync(downloadId, values);
        return null;
    }

    @Override
    public DownloadInfo markPaused(int downloadId, long currentOffset) {
        ContentValues values = new ContentValues();
        values.put("status", -2);
        values.put("curBytes", currentOffset);
        updateAsync(downloadId, values);
        return null;
    }

    @Override
    public DownloadInfo markPrepared(int downloadId) {
        ContentValues values = new ContentValues();
        values.put("status", 1);
        updateAsync(downloadId, values);
        return null;
    }

    @Override
    public DownloadInfo markRunning(int downloadId, long currentOffset) {
        ContentValues values = new ContentValues();
        values.put("status", 4);
        values.put("curBytes", currentOffset);
        updateAsync(downloadId, values);
        return null;
    }

    @Override
    public DownloadInfo markFailed(int downloadId, long currentOffset) {
        ContentValues values = new ContentValues();
        values.put("status", -1);
        values.put("curBytes", currentOffset);
        // isFirstDownload is cleared only when some bytes were written; a failure at offset 0
        // keeps it.
        if (currentOffset > 0) {
            values.put("isFirstDownload", 0);
        }
        updateAsync(downloadId, values);
        return null;
    }

    @Override
    public DownloadInfo markInvalid(int downloadId) {
        ContentValues values = new ContentValues();
        values.put("status", -7);
        updateAsync(downloadId, values);
        return null;
    }

    /**
     * The catch sits outside the loop, so one failing delete ends the loop for every remaining
     * task, and nothing is logged.
     */
    private void cleanFiles(List<DownloadInfo> invalidTaskInfoList) {
        if (invalidTaskInfoList == null) {
            return;
        }
        try {
            for (DownloadInfo info : invalidTaskInfoList) {
                if (info == null)
                    continue;
                if (info.canDeleteFiles())
                    DownloadFileUtils.deleteAllDownloadFiles(info);
            }
        } catch (Throwable throwable) {
        }
    }

    private void updateAsync(final int downloadId, final ContentValues values) {
        // Returns without writing when the database cannot be opened; values must hold only the
        // columns to change.
        ensureOpen();
        if (database == null) {
            return;
        }
        DownloadComponentManager.runOnDbThread(new Runnable() {
            @Override
            public void run() {
                updateDownloaderRow(downloadId, values);
            }
        });
    }

    private void updateDownloaderRow(final int downloadId, final ContentValues values) {
        try {
            int retryCount = 10;
            // Same bounded wait as updateChunkCount: at most ten 5 ms sleeps while this thread
            // holds the lock.
            while (database.isDbLockedByCurrentThread() && --retryCount >= 0) {
                try {
                    Thread.sleep(5);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            try {
                // Zero matching rows is not an error; the update then changes nothing.
                database.update("downloader", values, "_id = ? ", new String[]{String.valueOf(downloadId)});
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Double-checked open on the class lock. database is static and volatile, but the table
     * helpers are per instance, so each instance builds its own helpers on the shared database.
     */
    private void ensureOpen() {
        // Lock-free fast path; downloaderTable is checked too, so an instance whose helpers were
        // never built takes the slow path even when another instance already opened the database.
        if (database != null && database.isOpen() && downloaderTable != null)
            return;

        synchronized (SqlDownloadCache.class) {
            if (database != null && database.isOpen() && downloaderTable != null)
                return;

            try {
                // On a throw, fields keep whatever was assigned before it, so database may be set
                // while some helpers are still null; callers check the ones they use.
                DbHelper dbHelper = DbHelper.getInstance();
                database = dbHelper.getWritableDatabase();
                // The DbColumns column and key arrays define what each helper's statements cover.
                downloaderTable = new TableHelper(database, "downloader",
                        DbColumns.DOWNLOADER_COLUMNS, DbColumns.DOWNLOADER_KEYS);

                chunkTable = new TableHelper(database,
                        "downloadChunk",
                        DbColumns.CHUNK_COLUMNS,
                        DbColumns.CHUNK_KEYS);
                segmentTable = new TableHelper(database,
                        "segments",
                        DbColumns.SEGMENT_COLUMNS,
                        DbColumns.SEGMENT_KEYS);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Statements are shared within the instance, so binding and executing happen under the
     * statement's lock; index 1, the task id, is the only argument.
     */
    private void deleteById(int downloadId, SQLiteStatement statement) {
        if (statement == null)
            return;
        try {
            synchronized (statement) {
                statement.bindLong(1, downloadId);
                statement.execute();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Synchronized on the instance and done in one transaction, so both tables are cleared
     * together or not at all; segments rows are not touched.
     */
    private synchronized void clearAll() {
        try {
            beginTx();
            database.delete("downloader", null, null);
            database.delete("downloadChunk", null, null);
            database.setTransactionSuccessful();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            endTx();
        }
    }

    private void beginTx() {
        database.beginTransaction();
    }

    private void endTx() {
        try {
            // inTransaction guards the call, so a beginTx that threw leaves nothing to end.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void saveBatch(List<DownloadInfo> invalidDownloadInfos,
                           List<Integer> invalidDownloadIds,
                           SparseArray<DownloadInfo> modifiedInfos,
                           SparseArray<DownloadInfo> finalTaskArray,
                           SparseArray<List<DownloadChunk>> downloadChunks) {
        // modifiedInfos maps each task's old id to its info; size() is never negative, so the
        // early return below never fires.
        int count = modifiedInfos.size();
        if (count < 0)
            return;

        // Deletes, rewrites and chunk reads form one transaction under the database lock; any
        // throw skips setTransactionSuccessful, so endTx rolls all of it back.
        if (database != null) {
            synchronized (database) {
                try {
                    beginTx();
                    if (!invalidDownloadInfos.isEmpty()) {
                        // Both branches delete the same tasks from downloader and downloadChunk;
                        // the setting only changes how _id is matched.
                        if (AppSettings.getInstance().isEnabled("clear_invalid_task_error")) {
                            String[] args = new String[invalidDownloadInfos.size()];
                            for (int i = 0; i < invalidDownloadInfos.size(); i++) {
                                // Each argument is the task's id, compared against _id cast to
                                // text.
                                args[i] = String.valueOf(invalidDownloadInfos.get(i).getId());
                            }

                            // n-1 copies of "?," plus a final "?" give n placeholders, e.g. three
                            // tasks give IN (?,?,?).
                            String whereClause = "CAST(" + "_id" + " AS TEXT) IN (" +
                                    new String(new char[invalidDownloadInfos.size() - 1]).replace("\0", "?,") +
                                    "?" + ")";
                            database.delete("downloader", whereClause, args);
                            database.delete("downloadChunk", whereClause, args);
                        } else {
                            // One placeholder per id, e.g. ids 4 and 7 give IN (?,?).
                            String[] ids = new String[invalidDownloadIds.size()];
                            for (int i = 0; i < ids.length; i++) {
                                ids[i] = String.valueOf(invalidDownloadIds.get(i));
                            }
                            String placeholders = TextUtils.join(",", Collections.nCopies(ids.length, "?"));
                            database.delete("downloader", "_id IN (" + placeholders + ")", ids);
                            database.delete("downloadChunk", "_id IN (" + placeholders + ")", ids);
                        }
                    }
                    for (int i = 0; i < count; i++) {
                        final int downloadId = modifiedInfos.keyAt(i);
                        DownloadInfo downloadInfo = modifiedInfos.get(downloadId);

                        // Deletes by the old key and inserts the info under whatever id it now
                        // carries, so a row whose id was changed in restoreAll ends up under the
                        // new id.
                        database.delete("downloader", "_id = ?", new String[]{String.valueOf(downloadId)});
                        database.insert("downloader", null, downloadInfo.toContentValues());

                        // Only tasks with more than one chunk have chunk rows moved: they are read
                        // under the old id, deleted, and reinserted with setChunkId set to the
                        // info's current id, even when the id did not change.
                        if (downloadInfo.getChunkCount() > 1) { // 分块了，需要处理这些分块信息
                            // Reads on the same connection inside the open transaction, so it sees
                            // the deletes made earlier in it.
                            List<DownloadChunk> chunkList = queryChunks(downloadId);
                            if (chunkList.size() > 0) {
                                database.delete("downloadChunk", "_id = ?", new String[]{String.valueOf(downloadId)});
                                for (DownloadChunk chunk : chunkList) {
                                    chunk.setChunkId(downloadInfo.getId());
                                    database.insert("downloadChunk", null, chunk.toContentValues());
                                }
                            }
                        }
                    }
                    // Chunks are loaded by each surviving task's current id after the moves above,
                    // so a renumbered task finds its chunks; the normalizeChunks result replaces
                    // the list, and null or empty results stay out of downloadChunks.
                    if (finalTaskArray != null && downloadChunks != null) {
                        for (int i = 0, size = finalTaskArray.size(); i < size; i++) {
                            DownloadInfo downloadInfo = finalTaskArray.valueAt(i);
                            final int downloadId = downloadInfo.getId();
                            List<DownloadChunk> chunkList = queryChunks(downloadId);
                            chunkList = DownloadFileUtils.normalizeChunks(chunkList);
                            if (chunkList != null && chunkList.size() > 0) {
                                downloadChunks.put(downloadId, chunkList);
                            }
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                } finally {
                    endTx();
                }
            }
        }
    }

    /**
     * bindStatement fills the column values first; the id then takes the next index,
     * getBindValueCount() + 1, for the where clause, e.g. with 40 bound values the id lands at 41.
     */
    private void executeUpdateInfo(DownloadInfo info, SQLiteStatement statement) {
        if (info == null || statement == null)
            return;
        try {
            synchronized (statement) {
                info.bindStatement(statement);
                statement.bindLong(info.getBindValueCount() + 1, info.getId());
                statement.execute();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Same bindings as the update, without the trailing id.
     */
    private void executeInsertInfo(DownloadInfo info, SQLiteStatement statement) {
        if (info == null || statement == null)
            return;
        try {
            synchronized (statement) {
                info.bindStatement(statement);
                statement.executeInsert();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void writeChunkOffsetById(final int downloadId,
                                      final int chunkIndex,
                                      final long curOffset,
                                      SQLiteStatement statement) {
        try {
            synchronized (statement) {
                // The statement serves only as the lock; database.update does the write, matching
                // task id and chunk index.
                ContentValues values = new ContentValues();
                values.put("curOffset", curOffset);
                database.update("downloadChunk", values,
                        "_id = ? AND chunkIndex = ?",
                        new String[]{Integer.toString(downloadId), Integer.toString(chunkIndex)});
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void writeChunkOffset(final int downloadId,
                                  final int chunkIndex,
                                  final int hostChunkIndex,
                                  final long curOffset,
                                  SQLiteStatement statement) {
        try {
            // The lock is the shared update statement; the write itself goes through
            // database.update.
            synchronized (statement) {
                ContentValues values = new ContentValues();
                values.put("curOffset", curOffset);
                database.update("downloadChunk", values,
                        "_id = ? AND chunkIndex = ? AND hostChunkIndex = ?",
                        new String[]{Integer.toString(downloadId), Integer.toString(chunkIndex), Integer.toString(hostChunkIndex)});
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void executeInsertChunk(DownloadChunk chunk, SQLiteStatement statement) {
        if (chunk == null || statement == null)
            return;
        try {
            synchronized (statement) {
                // bindToStatement fills the arguments of the shared insert statement before
                // executeInsert.
                chunk.bindToStatement(statement);
                statement.executeInsert();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void writeChunkIndex(final int downloadId,
                                 final int chunkIndex,
                                 final int hostChunkIndex,
                                 final int newChunkIndex,
                                 SQLiteStatement statement) {
        try {
            synchronized (statement) {
                ContentValues values = new ContentValues();
                // Changes one row's chunkIndex, matched on task id, old index and host index; no
                // match means no change.
                values.put("chunkIndex", newChunkIndex);
                database.update("downloadChunk", values,
                        "_id = ? AND chunkIndex = ? AND hostChunkIndex = ?",
                        new String[]{Integer.toString(downloadId), Integer.toString(chunkIndex), Integer.toString(hostChunkIndex)});
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void insertInfoAsync(final DownloadInfo info) {
        ensureOpen();
        if (database == null || downloaderTable == null) {
            return;
        }
        // The insert is handed to runOnDbThread again rather than run inline, even when called
        // from saveInfo's own Runnable.
        DownloadComponentManager.runOnDbThread(new Runnable() {
            @Override
            public void run() {
                try {
                    executeInsertInfo(info, downloaderTable.getInsertStatement());
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    private void saveInfo(DownloadInfo info) {
        if (info == null)
            return;
        try {
            // The instance lock serializes the exists check and the chosen write path among
            // saveInfo calls.
            synchronized (this) {
                if (!exists(info.getId())) {
                    insertInfoAsync(info);
                } else {
                    // The local copy keeps the null check and the use on the same helper.
                    TableHelper table = downloaderTable;
                    if (table == null) {
                        return;
                    }
                    try {
                        // The update statement binds the info's values and then its id through
                        // executeUpdateInfo.
                        executeUpdateInfo(info, table.getUpdateStatement());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void notifyListener(SparseArray<DownloadInfo> downloadInfos, SparseArray<List<DownloadChunk>> downloadChunks) {
        try {
            // Both arrays are converted before the listener check, so conversion runs even with no
            // listener; any throw, including one from onLoaded, is swallowed.
            HashMap<Integer, DownloadInfo> infoMap = DownloadFileUtils.toHashMap(downloadInfos);
            HashMap<Integer, List<DownloadChunk>> chunkMap = DownloadFileUtils.toHashMap(downloadChunks);
            if (listener != null) {
                listener.onLoaded(infoMap, chunkMap);
            }
        } catch (Throwable throwable) {

        }
    }

}

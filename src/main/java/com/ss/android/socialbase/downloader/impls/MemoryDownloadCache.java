/*
 * Keeps download state in memory behind the DownloadDao interface, in three SparseArrays keyed by
 * integer id: infos, chunk lists and segment maps. Infos are stored by reference, so the mark
 * methods change status and byte counts on the same objects that later queries return. Chunk lists
 * grow by appending through insertChunkAsync. ignoreChunks rebuilds a list from parent chunks,
 * placing each parent's sub chunks right after it. Nothing here writes to storage; all state lives
 * in the three arrays and is lost with the instance.
 */
package com.ss.android.socialbase.downloader.impls;

import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadDao;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.writer.DownloadSegment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MemoryDownloadCache implements DownloadDao {
    /**
     * Per download id, segments keyed by a Long. updateSegments replaces the whole map and never
     * merges into it.
     */
    private final SparseArray<Map<Long, DownloadSegment>> segmentMaps;
    private final SparseArray<DownloadInfo> downloadInfos;
    /**
     * Per key, a flat list in insertion order. One list may hold parent chunks and their sub
     * chunks side by side, as ignoreChunks builds it.
     */
    private final SparseArray<List<DownloadChunk>> chunkLists;

    public MemoryDownloadCache() {
        this.segmentMaps = new SparseArray<>();
        this.downloadInfos = new SparseArray<>();
        this.chunkLists = new SparseArray<>();
    }

    @Override
    public synchronized Map<Long, DownloadSegment> getSegments(int id) {
        return this.segmentMaps.get(id);
    }

    @Override
    public void ignoreInfo(DownloadInfo downloadInfo) {
        // Stores the info the same way saveInfoAsync does, but drops its existed flag.
        saveInfoAsync(downloadInfo);
    }

    @Override
    public void insertChunkAsync(DownloadChunk chunk) {
        // The list key comes from getChunkId, not from a download id argument. Chunks are
        // appended, so inserting the same chunk twice leaves it in the list twice.
        int downloadId = chunk.getChunkId();
        List<DownloadChunk> tempChunkList = this.chunkLists.get(downloadId);
        if (tempChunkList == null) {
            // The list is created on the first chunk inserted for a key.
            tempChunkList = new ArrayList();
            this.chunkLists.put(downloadId, tempChunkList);
        }
        tempChunkList.add(chunk);
    }

    @Override
    public void insertChunk(DownloadChunk downloadChunk) {

    }

    /**
     * Hands out the backing array itself without taking the lock, so any change a caller makes
     * through it changes the store.
     */
    public SparseArray<List<DownloadChunk>> getChunkArray() {
        return this.chunkLists;
    }

    @Override
    public synchronized void deleteSegments(int id) {
        this.segmentMaps.remove(id);
    }

    @Override
    public synchronized void updateChunkOffsetAsync(int id, int chunkIndex, int hostChunkIndex, long offset) {
        // Example: hostChunkIndex 2, chunkIndex 5 and offset 1000 find the first chunk indexed 2
        // that has sub chunks, then set 1000 on its sub chunk indexed 5. A chunk indexed 2 without
        // sub chunks is skipped. If the id has no list, nothing changes.
        List<DownloadChunk> chunks = queryChunks(id);
        if (chunks == null) {
            return;
        }
        for (DownloadChunk c : chunks) {
            // chunkIndex is matched against a sub chunk's own chunk index, not against a
            // position in the sub chunk list.
            if (c == null || c.getChunkIndex() != hostChunkIndex || !c.hasSubChunks()) {
                continue;
            }
            // only the first matching chunk is looked at, whether or not a sub chunk matches
            if (c.getSubChunks() != null) {
                for (DownloadChunk subChunk : c.getSubChunks()) {
                    if (subChunk != null && subChunk.getChunkIndex() == chunkIndex) {
                        subChunk.setCurOffset(offset);
                        break;
                    }
                }
            }
            return;
        }
    }

    @Override
    public synchronized void ignoreChunks(int id, List<DownloadChunk> list) {
        // A null list leaves the stored chunks untouched, while an empty list just clears them.
        if (list == null) {
            return;
        }
        // Clearing first keeps a repeated call from appending the same chunks again. The delete
        // uses id, but each insert goes under the chunk's own getChunkId key, so the rebuilt list
        // lands under id only when those agree.
        deleteChunks(id);
        for (DownloadChunk chunk : list) {
            if (chunk == null) {
                continue;
            }
            insertChunkAsync(chunk);
            // Each parent is followed directly by its sub chunks, which gives the order that index
            // lookups depend on.
            if (chunk.hasSubChunks()) {
                for (DownloadChunk subChunk : chunk.getSubChunks()) {
                    insertChunkAsync(subChunk);
                }
            }
        }
    }

    @Override
    public synchronized void updateChunkOffsetByIndex(int downloadId, int chunkIndex, long offset) {
        List<DownloadChunk> chunkList = queryChunks(downloadId);
        if (chunkList == null) {
            return;
        }
        // Only the first chunk with this index is updated. In a list built by ignoreChunks a
        // parent comes before its sub chunks, so the parent wins when they share an index.
        for (DownloadChunk chunk : chunkList) {
            // Null entries are skipped, and a missing list means no update.
            if (chunk != null && chunk.getChunkIndex() == chunkIndex) {
                chunk.setCurOffset(offset);
                return;
            }
        }
    }

    @Override
    public synchronized boolean updateSegments(int id, Map<Long, DownloadSegment> map) {
        // Stores the caller's map by reference, so later changes to it show through getSegments
        // and getSegmentList. Always reports true.
        this.segmentMaps.put(id, map);
        return true;
    }

    public SparseArray<DownloadInfo> getInfoArray() {
        return this.downloadInfos;
    }

    @Override
    public synchronized List<DownloadInfo> queryByUrl(String url) {
        List<DownloadInfo> infos = new ArrayList();
        try {
            int size = this.downloadInfos.size();
            for (int i = 0; i < size; i++) {
                DownloadInfo info = this.downloadInfos.valueAt(i);
                // A null url matches nothing and yields an empty list. Matching uses exact, case
                // sensitive equals.
                if (url != null && url.equals(info.getUrl())) {
                    infos.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return infos;
        }
        return infos;
    }

    @Override
    public synchronized DownloadInfo queryInfo(int downloadId) {
        DownloadInfo info;
        try {
            info = this.downloadInfos.get(downloadId);
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    @Override
    public synchronized List<DownloadInfo> queryCompletedByMimeType(String mimeType) {
        // An empty mime type or an empty store gives null, but a non-empty store with no match
        // gives an empty list, so callers must handle both.
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        if (this.downloadInfos.size() == 0) {
            return null;
        }
        List<DownloadInfo> infos = new ArrayList();
        for (int i = 0; i < this.downloadInfos.size(); i++) {
            int key = this.downloadInfos.keyAt(i);
            DownloadInfo info = this.downloadInfos.get(key);
            // Keeps only infos whose status is -3, the value markCompleted sets.
            if (!(info == null || TextUtils.isEmpty(info.getMimeType()) || !info.getMimeType().equals(mimeType) || info.getStatus() != -3)) {
                infos.add(info);
            }
        }
        return infos;
    }

    @Override
    public synchronized List<DownloadInfo> queryDownloadingByMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        if (this.downloadInfos.size() == 0) {
            return null;
        }
        List<DownloadInfo> infos = new ArrayList();
        for (int i = 0; i < this.downloadInfos.size(); i++) {
            int key = this.downloadInfos.keyAt(i);
            DownloadInfo info = this.downloadInfos.get(key);
            // Whether an info counts as downloading is decided by StatusUtils.isDownloading on the
            // stored status, which the mark methods change in place.
            if (!(info == null || TextUtils.isEmpty(info.getMimeType()) || !info.getMimeType().equals(mimeType) || !lib.download.sdk.core.base.constants.StatusUtils.isDownloading(info.getStatus()))) {
                infos.add(info);
            }
        }
        return infos;
    }

    @Override
    public synchronized boolean deleteInfo(int downloadId) {
        // Removes only the info; the chunks and segments for the id stay. Always reports true.
        this.downloadInfos.remove(downloadId);
        return true;
    }

    @Override
    public boolean removeTask(int downloadId) {
        // Each delete takes the lock on its own, so a reader may see the info gone while chunks or
        // segments are still present. Always reports true.
        deleteInfo(downloadId);
        deleteChunks(downloadId);
        deleteSegments(downloadId);
        return true;
    }

    @Override
    public synchronized List<DownloadInfo> queryFailedByMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        if (this.downloadInfos.size() == 0) {
            return null;
        }
        List<DownloadInfo> infos = new ArrayList();
        for (int i = 0; i < this.downloadInfos.size(); i++) {
            int key = this.downloadInfos.keyAt(i);
            DownloadInfo info = this.downloadInfos.get(key);
            // Same null and empty rules as the completed query, filtered by
            // StatusUtils.isFailedStatus instead.
            if (!(info == null || TextUtils.isEmpty(info.getMimeType()) || !info.getMimeType().equals(mimeType) || !lib.download.sdk.core.base.constants.StatusUtils.isFailedStatus(info.getStatus()))) {
                infos.add(info);
            }
        }
        return infos;
    }

    @Override
    public synchronized List<DownloadChunk> queryChunks(int id) {
        // Returns the stored list itself, or null when nothing was inserted under that key.
        return this.chunkLists.get(id);
    }

    @Override
    public boolean isCacheSynced() {
        return false;
    }

    @Override
    public boolean awaitCacheSynced() {
        return false;
    }

    @Override
    public synchronized void deleteChunks(int downloadId) {
        this.chunkLists.remove(downloadId);
    }

    @Override
    public void updateChunkIndexAsync(int downloadId, int chunkIndex, int hostChunkIndex, int newChunkIndex) {
    }

    @Override
    public void replaceChunks(int downloadId, List<DownloadChunk> chunkList) {
    }

    /**
     * Only infos and chunk lists are emptied; segment maps stay until deleteSegments or
     * removeTask drops them per id.
     */
    @Override
    public synchronized void clearAllAsync() {
        this.downloadInfos.clear();
        this.chunkLists.clear();
    }

    @Override
    public synchronized List<DownloadSegment> getSegmentList(int downloadId) {
        List<DownloadSegment> list;
        Map<Long, DownloadSegment> map = this.segmentMaps.get(downloadId);
        // A missing map and an empty map both give null rather than an empty list.
        if (map == null || map.isEmpty()) {
            list = null;
        } else {
            // The copy follows the map's own iteration order, and changing the copy leaves the map
            // alone.
            list = new ArrayList(map.values());
        }
        return list;
    }

    @Override
    public synchronized boolean saveInfoAsync(DownloadInfo info) {
        boolean existed;
        // A null info stores nothing, yet the method reports true.
        if (info == null) {
            existed = true;
        } else {
            // Example: the first save for id 7 returns false; a second save for id 7 returns true
            // and replaces the stored object.
            if (this.downloadInfos.get(info.getId()) == null) {
                existed = false;
            } else {
                existed = true;
            }
            this.downloadInfos.put(info.getId(), info);
        }
        return existed;
    }

    @Override
    public synchronized List<DownloadInfo> queryAllInfos() {
        // An empty store gives null, not an empty list. Null values are skipped, so the list may
        // hold fewer entries than the array size.
        if (this.downloadInfos.size() == 0) {
            return null;
        }
        List<DownloadInfo> downloadInfoList = new ArrayList(this.downloadInfos.size());
        for (int i = 0; i < this.downloadInfos.size(); i++) {
            DownloadInfo info = this.downloadInfos.valueAt(i);
            if (info != null) {
                downloadInfoList.add(info);
            }
        }
        return downloadInfoList;
    }

    /**
     * The mark and set methods below lock only while queryInfo reads. Their changes to the
     * returned info happen outside the lock, on the same object the store holds.
     */
    @Override
    public DownloadInfo markInvalid(int downloadId) {
        DownloadInfo info = queryInfo(downloadId);
        if (info != null) {
            info.setStatus(-7);
        }
        return info;
    }

    @Override
    public DownloadInfo markCompleted(int downloadId, long curBytes) {
        DownloadInfo info = queryInfo(downloadId);
        if (info != null) {
            info.setCurBytes(curBytes, false);
            info.setStatus(-3);
            // Both flags are cleared so a completed info reads as neither downloading nor
            // retrying.
            info.setDownloading(false);
            info.setRetrying(false);
        }
        return info;
    }

    @Override
    public DownloadInfo peekInfo(int downloadId) {
        DownloadInfo info = queryInfo(downloadId);
        if (info != null) {
            info.setStatus(2);
        }
        return info;
    }

    @Override
    public DownloadInfo markReady(int downloadId, long totalBytes, String etag, String name) {
        DownloadInfo info = queryInfo(downloadId);
        if (info != null) {
            info.setTotalBytes(totalBytes);
            info.setEtag(etag);
            // An existing target name is kept. The resolved name only fills it when none is set yet.
            if (TextUtils.isEmpty(info.getTargetName()) && !TextUtils.isEmpty(name)) {
                info.setTargetName(name);
            }
            info.setStatus(3);
        }
        return info;
    }

    @Override
    public DownloadInfo markStarted(int downloadId) {
        DownloadInfo info = queryInfo(downloadId);
        if (info != null) {
            info.setStatus(5);
            // Like markFailed and markCompleted, this sets the downloading flag to false.
            info.setDownloading(false);
        }
        return info;
    }

    @Override
    public DownloadInfo markFailed(int downloadId, long curBytes) {
        DownloadInfo info = queryInfo(downloadId);
        if (info != null) {
            info.setCurBytes(curBytes, false);
            info.setStatus(-1);
            info.setDownloading(false);
        }
        return info;
    }

    @Override
    public DownloadInfo markPrepared(int downloadId) {
        DownloadInfo info = queryInfo(downloadId);
        if (info != null) {
            info.setStatus(1);
        }
        return info;
    }

    @Override
    public DownloadInfo markRunning(int downloadId, long curBytes) {
        DownloadInfo info = queryInfo(downloadId);
        if (info != null) {
            info.setCurBytes(curBytes, false);
            // The byte count always updates, but the status becomes 4 only when the current status
            // is none of -3, -2, -4 or a failed status. Example: an info paused at -2 gets its
            // curBytes set and stays at -2.
            if (!(info.getStatus() == -3 || info.getStatus() == -2 || lib.download.sdk.core.base.constants.StatusUtils.isFailedStatus(info.getStatus()) || info.getStatus() == -4)) {
                info.setStatus(4);
            }
        }
        return info;
    }

    @Override
    public DownloadInfo markPaused(int downloadId, long curBytes) {
        DownloadInfo info = queryInfo(downloadId);
        if (info != null) {
            info.setCurBytes(curBytes, false);
            // Once status is -2, markRunning leaves it unchanged until another mark method sets a
            // different value.
            info.setStatus(-2);
        }
        return info;
    }

    @Override
    public synchronized DownloadInfo updateChunkCount(int downloadId, int count) {
        // queryInfo is synchronized on this same instance, and Java monitors are reentrant, so
        // calling it while already holding the lock does not deadlock.
        DownloadInfo info = queryInfo(downloadId);
        if (info != null) {
            info.setChunkCount(count);
        }
        return info;
    }
}

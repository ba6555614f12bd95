/*
 * Streams one download chunk's HTTP response body into the target file, starting at the chunk's
 * progress offset and stopping at the chunk's content length. download() opens a file writer and
 * picks a sequential or concurrent block reader. For each block it writes the bytes and advances
 * currentOffset. Then, holding the eventListener lock, it records the offset in the memory cache
 * and flushes and syncs to the SQL cache when due. pause() and cancel() set volatile flags that
 * the loop checks before each read, and close the connection on another thread. A finally block
 * does a last save, sync and close and reports timing statistics, and a byte count that differs
 * from the expected length raises error 1051.
 */
package com.ss.android.socialbase.downloader.downloader;

import sdk.download.core.engine.common.SpeedConfig;
import sdk.download.core.base.common.log.DownloadLogger;
import sdk.download.core.base.common.monitor.DownloadEventDispatcher;
import app.network.monitor.ConnectionAdapter;
import app.network.monitor.StreamConnection;
import app.download.settings.AppSettings;
import analytics.core.ForegroundMonitor;
import sdk.download.core.engine.common.stream.ConcurrentStreamReader;
import app.download.stream.StreamChunkReader;
import app.download.stream.ChunkReader;
import downloader.ipc.adapter.DownloadFileUtils;
import downloader.ipc.adapter.FlagChecker;

import android.os.SystemClock;

import com.ss.android.socialbase.downloader.writer.ByteChunk;
import com.ss.android.socialbase.downloader.cache.SqlDownloadCache;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.DownloadConditionException;
import com.ss.android.socialbase.downloader.exception.ResponseException;
import com.ss.android.socialbase.downloader.exception.DownloadStoppedException;
import com.ss.android.socialbase.downloader.handler.DownloadEventListener;
import com.ss.android.socialbase.downloader.handler.TimeoutTask;
import com.ss.android.socialbase.downloader.impls.DefaultDownloadCache;
import com.ss.android.socialbase.downloader.impls.MemoryDownloadCache;
import com.ss.android.socialbase.downloader.impls.DownloadServiceProvider;
import com.ss.android.socialbase.downloader.model.BufferedFileWriter;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

/**
 * One instance drives one chunk's response; the offset and range fields are shared between the
 * thread running download() and callers of pause, cancel, setRange and reset.
 */
public class ResponseHandler implements TimeoutTask {
    private static String TAG = "ResponseHandler";
    private final DownloadInfo downloadInfo;
    private final DownloadEventListener eventListener;
    private final AppSettings settings;
    private final StreamConnection responseBody;
    private final boolean lockOnWrite;
    private final String url;
    private final DownloadChunk segment;
    private final ForegroundMonitor foregroundMonitor;
    private final boolean syncEnabled;
    private final long syncIntervalFg;
    private final long syncIntervalBg;
    private final boolean monitorEnabled;
    private BufferedFileWriter writer;
    private DownloadDao downloadCache;
    private MemoryDownloadCache memoryCache;
    private DownloadEngine sqlCache;
    /**
     * The bytes written by this handler are always currentOffset minus startOffset; the trim, stop
     * and final length checks all compare that difference with chunkContentLength.
     */
    private long startOffset;
    private long currentOffset;
    /**
     * Volatile so values set through setRange are seen by the loop, which rereads
     * chunkContentLength for every block.
     */
    private volatile long chunkContentLength;
    private volatile long rangeEnd;
    private boolean concurrentRead;
    boolean speedLimited = false;
    /**
     * Both flags are read through isStopped() before every block, so a pause or cancel takes
     * effect at the next block boundary.
     */
    private volatile boolean paused;
    private volatile boolean canceled;
    private long totalTimeNanos;
    private long readTimeNanos;
    private long writeTimeNanos;
    private long syncTimeNanos;
    private BaseException exception;
    /**
     * Holds the absolute offset at the last successful sync, not a byte count; syncIfDue subtracts
     * it from currentOffset to get the unsynced bytes.
     */
    private volatile long lastSyncedBytes = 0;
    /**
     * Starts at 0, so the first uptime difference is large and the time part of the first sync
     * check passes.
     */
    private volatile long lastSyncTime = 0;

    /**
     * chunkContentLength is the number of bytes this handler should write from startOffset. It is
     * the full content length for a root chunk and the retained length otherwise.
     */
    public ResponseHandler(DownloadInfo info, String url, StreamConnection body, DownloadChunk chunk, DownloadEventListener eventListener) {
        this.downloadInfo = info;
        this.url = url;
        this.downloadCache = DownloadComponentManager.getDownloadCacheServiceInstance();
        if (downloadCache instanceof DefaultDownloadCache) {
            DefaultDownloadCache defaultCache = (DefaultDownloadCache) downloadCache;
            this.memoryCache = defaultCache.getMemoryCache();
            this.sqlCache = defaultCache.getSqlCache();
        }

        this.responseBody = body;
        this.segment = chunk;
        this.eventListener = eventListener;
        // Resumes at the chunk's saved progress offset, which is also the base for counting the
        // bytes written.
        this.currentOffset = chunk.getProgressOffset();
        this.startOffset = currentOffset;
        // A root chunk expects its whole content length, while any other chunk expects only its
        // retained length.
        if (chunk.isRootChunk()) {
            chunkContentLength = chunk.getChunkContentLen();
        } else {
            chunkContentLength = chunk.getRetainLen(false);
        }
        rangeEnd = chunk.getEndOffset();
        this.foregroundMonitor = ForegroundMonitor.getInstance();
        this.settings = AppSettings.getInstance(info.getId());

        // With sync_strategy 1, syncing is purely time based, with separate foreground and
        // background intervals clamped to at least 500 ms; a configured 200 becomes 500. Otherwise
        // both intervals stay 0 and syncIfDue uses its byte-and-time rule.
        this.syncEnabled = settings.getInt("sync_strategy", 0) == 1;
        if (syncEnabled) {
            long fgMs = settings.getInt("sync_interval_ms_fg", 5000);
            long bgMs = settings.getInt("sync_interval_ms_bg", 1000);
            this.syncIntervalFg = Math.max(fgMs, 500);
            this.syncIntervalBg = Math.max(bgMs, 500);
        } else {
            this.syncIntervalFg = 0;
            this.syncIntervalBg = 0;
        }
        this.monitorEnabled = settings.getInt("monitor_rw") == 1;
        // When set, the loop and the finally block skip saving progress once paused is seen under
        // the listener lock.
        this.lockOnWrite = FlagChecker.isEnabled(65536);
    }

    /**
     * Uses the concurrent reader only when rw_concurrent is 1, the download has a single chunk and
     * its total size exceeds 20971520 bytes. If building that reader throws, it falls back to the
     * sequential reader, and concurrentRead records which one was returned.
     */
    private ChunkReader createReader(InputStream stream) {
        int chunkSize = DownloadComponentManager.getBufferSize();
        if (settings.getInt("rw_concurrent", 0) == 1) {
            boolean shouldConcurrent = downloadInfo.getChunkCount() == 1 && downloadInfo.getTotalBytes() > 20971520L;
            if (shouldConcurrent) {
                int bufferSize = settings.getInt("rw_concurrent_max_buffer_count", 4);
                try {
                    ConcurrentStreamReader concurrent = new ConcurrentStreamReader(stream, chunkSize, bufferSize);
                    concurrentRead = true;
                    return concurrent;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        StreamChunkReader sequential = new StreamChunkReader(stream, chunkSize);
        concurrentRead = false;
        return sequential;
    }

    /**
     * A null cache does nothing. For a SqlDownloadCache, progress goes through the download
     * service, and nothing is saved if the service is unavailable. For a root chunk the offset is
     * stored on its first sub-chunk; a root chunk without one is updated under its own index.
     */
    private void saveChunkOffset(DownloadDao cache) {
        if (cache == null) {
            return;
        }
        DownloadService svc = null;
        boolean sqlMode = cache instanceof SqlDownloadCache;
        if (sqlMode && (svc = DownloadServiceProvider.getService(true)) == null) {
            return;
        }
        DownloadChunk target = this.segment.isRootChunk() ? this.segment.getFirstSubChunk() : this.segment;
        if (target != null) {
            target.setCurOffset(currentOffset);
            if (sqlMode && svc != null) {
                svc.updateProgress(target.getChunkId(), target.getChunkIndex(), target.getHostChunkIndex(), currentOffset);
            } else {
                cache.updateChunkOffsetAsync(target.getChunkId(), target.getChunkIndex(), target.getHostChunkIndex(), currentOffset);
            }

            // Only ready chunks also update the host-index record. If the target is complete and
            // its next sub-chunk starts beyond currentOffset, that start is stored instead: with
            // currentOffset 1000 and a next start of 4096, the host record gets 4096.
            if (target.isReadyToDownload()) {
                boolean advanced = false;
                if (target.isDownloadComplete()) {
                    long nextStart = target.getNextSubChunkOffset();
                    if (nextStart > currentOffset) {
                        if (sqlMode && svc != null) {
                            svc.updateSegmentBytes(target.getChunkId(), target.getHostChunkIndex(), nextStart);
                        } else {
                            cache.updateChunkOffsetByIndex(target.getChunkId(), target.getHostChunkIndex(), nextStart);
                        }
                        advanced = true;
                    }
                }

                if (!advanced) {
                    if (sqlMode && svc != null) {
                        svc.updateSegmentBytes(target.getChunkId(), target.getHostChunkIndex(), currentOffset);
                    } else {
                        cache.updateChunkOffsetByIndex(target.getChunkId(), target.getHostChunkIndex(), currentOffset);
                    }
                }
            }
        } else if (segment.isRootChunk()) {
            if (sqlMode && svc != null) {
                svc.updateSegmentBytes(segment.getChunkId(), segment.getChunkIndex(), currentOffset);
            } else {
                cache.updateChunkOffsetByIndex(segment.getChunkId(), segment.getChunkIndex(), currentOffset);
            }
        }
    }

    /**
     * Without sync_strategy, a sync runs when stalled, or when more than 64 KiB is unsynced and
     * more than 500 ms have passed. For example, 100 KiB after 300 ms waits, while the same bytes
     * after 600 ms sync. With the strategy on, only elapsed time counts, and the interval depends
     * on whether the app is in the foreground.
     */
    private void syncIfDue(boolean stalled) {
        final long now = SystemClock.uptimeMillis();
        final long elapsed = now - lastSyncTime;
        if (!syncEnabled) {
            final long bytes = currentOffset - lastSyncedBytes;
            if (stalled || shouldSync(bytes, elapsed)) {
                flushAndSync();
                lastSyncTime = now;
            }
        } else {
            final long due = foregroundMonitor.isForeground() ? syncIntervalFg : syncIntervalBg;
            if (elapsed > due) {
                flushAndSync();
                lastSyncTime = now;
            }
        }
    }

    /**
     * Closes on the CPU executor so pause() and cancel() return without waiting on the network. If
     * there is no executor nothing is closed here, and download()'s finally block still closes the
     * body.
     */
    private void closeConnectionAsync() {
        final StreamConnection conn = responseBody;
        if (conn == null) return;
        ExecutorService exec = DownloadComponentManager.getCpuExecutor();
        if (exec != null) {
            exec.execute(new Runnable() {
                public void run() {
                    try {
                        conn.close();
                    } catch (Throwable ignored) {
                    }
                }
            });
        }
    }

    private boolean isStopped() {
        return canceled || paused;
    }

    /**
     * If the writer's flush throws, nothing is persisted and lastSyncedBytes keeps its value, so
     * the next check sees the same unsynced bytes and tries again. The elapsed time is added to
     * syncTimeNanos either way.
     */
    private void flushAndSync() {
        long startTime = monitorEnabled ? System.nanoTime() : 0L;
        boolean ok = false;
        try {
            writer.flushAndSync();
            ok = true;
        } catch (Exception ignored) {
        }
        if (ok) {
            downloadInfo.markDirty(true);
            boolean multiChunk = downloadInfo.getChunkCount() > 1;
            DownloadService svc = DownloadServiceProvider.getService(true);

            // A multi-chunk download saves the chunk offsets first, then the download info, either
            // through the service or by marking it running at the info's current chunk offset. A
            // single chunk is marked by its chunk id at currentOffset.
            if (multiChunk) {
                saveChunkOffset(sqlCache);
                if (svc != null) {
                    svc.saveDownloadInfo(downloadInfo);
                } else {
                    sqlCache.markRunning(downloadInfo.getId(), downloadInfo.getCurrentChunkOffset());
                }
            } else {
                if (svc != null) {
                    svc.saveDownloadInfo(downloadInfo);
                } else {
                    sqlCache.markRunning(segment.getChunkId(), currentOffset);
                }
            }
            lastSyncedBytes = currentOffset;
        }
        if (monitorEnabled) {
            syncTimeNanos += System.nanoTime() - startTime;
        }
    }

    public long getCurrentOffset() {
        return currentOffset;
    }

    /**
     * Changes only the end and the expected length; the offsets stay, so the loop's next trim and
     * stop checks use the new length.
     */
    public void setRange(long end, long contentLen) {
        rangeEnd = end;
        chunkContentLength = contentLen;
    }

    /**
     * Also moves startOffset, so the count of bytes written restarts from the given offset.
     */
    public void reset(long offset, long end, long contentLen) {
        currentOffset = offset;
        startOffset = offset;
        rangeEnd = end;
        chunkContentLength = contentLen;
    }

    /**
     * A repeated cancel returns early, so the connection close is scheduled only once.
     */
    public void cancel() {
        if (canceled) return;
        canceled = true;
        closeConnectionAsync();
    }

    /**
     * paused is set under the eventListener lock, so a loop iteration running with lockOnWrite
     * never persists progress after the pause is seen. The connection is then closed on another
     * thread, which can unblock a pending read.
     */
    public void pause() {
        if (paused) return;
        synchronized (this.eventListener) {
            paused = true;
        }
        closeConnectionAsync();
    }

    /**
     * Returns at once if already stopped or there is no chunk. A reported content length of 0
     * fails with 1004; the reported value is otherwise used only in the mismatch message.
     */
    public void download() throws BaseException {
        if (isStopped() || segment == null) return;
        long reportedLen = DownloadFileUtils.parseContentLength(responseBody);
        if (reportedLen == 0L) {
            throw new ResponseException(1004, "the content-length is 0");
        }

        long rangeStart = segment.getStartOffset();
        long time = System.nanoTime();
        boolean collectStats = monitorEnabled;
        boolean hasListener = responseBody instanceof ConnectionAdapter;
        InputStream inputStream = null;
        ChunkReader reader = null;

        try {
            // The writer's flush buffer size comes from flush_buffer_size_byte, with -1 when
            // unset.
            writer = DownloadFileUtils.createFileWriter(downloadInfo, downloadInfo.getTargetDir(), downloadInfo.getTargetName(), settings.getInt("flush_buffer_size_byte", -1));
            try {
                // Seeks so that resumed bytes land at the chunk's progress offset; a seek failure
                // becomes error 1054.
                writer.seek(currentOffset);
            } catch (IOException e) {
                throw new BaseException(1054, e);
            }

            inputStream = responseBody.getInputStream();
            if (inputStream == null) {
                throw new BaseException(1042, new IOException("inputStream is null"));
            }

            downloadInfo.beginDownload();
            reader = createReader(inputStream);
            downloadInfo.setConcurrentRead(concurrentRead);
            speedLimited = downloadInfo.isSpeedLimited();
            // bytes allowed per interval while the speed is limited
            long bufferPerFrame = SpeedConfig.Window.WINDOW_BYTES / (1000L / SpeedConfig.Window.INTERVAL_MS);
            long sliceStart = System.currentTimeMillis();
            long nanosTemp = 0L;
            long counts = 0L;
            int len;

            while (true) {
                if (isStopped()) {
                    return;
                }
                if (collectStats) nanosTemp = System.nanoTime();
                ByteChunk block = reader.read();
                if (collectStats) readTimeNanos += System.nanoTime() - nanosTemp;

                len = block.used;
                // A used count of -1 marks the end of the stream.
                if (len == -1) break;

                // do not write past the chunk's content length
                if (!downloadInfo.isNoRange() && chunkContentLength > currentOffset - startOffset && chunkContentLength < (currentOffset - startOffset) + len) {
                    len = (int) (chunkContentLength - (currentOffset - startOffset));
                }

                if (collectStats) nanosTemp = System.nanoTime();
                writer.write(block.data, 0, len);
                if (collectStats) writeTimeNanos += System.nanoTime() - nanosTemp;

                // Called only after the write, once block.data is no longer needed.
                reader.prepare(block);

                currentOffset += len;
                counts += len;
                // Uses the same lock as pause(). With lockOnWrite, a pause set before this block
                // is entered skips the save and the sync.
                synchronized (eventListener) {
                    if (lockOnWrite) {
                        if (!paused) {
                            boolean stalled = eventListener.isStalled(len);
                            saveChunkOffset(memoryCache);
                            syncIfDue(stalled);
                        }
                    } else {
                        boolean stalled = eventListener.isStalled(len);
                        saveChunkOffset(memoryCache);
                        syncIfDue(stalled);
                    }
                }

                if (!downloadInfo.isActive()) throw new DownloadStoppedException();
                if (!downloadInfo.isAllowedToContinue()) throw new DownloadConditionException();

                // the whole content of the chunk has been written
                boolean needBreak = !downloadInfo.isNoRange() && chunkContentLength >= 0L && chunkContentLength <= currentOffset - startOffset;
                if (needBreak) break;

                // throttle the loop when the download speed is limited
                if (speedLimited && counts > bufferPerFrame) {
                    long end = System.currentTimeMillis();
                    long cost = end - sliceStart;
                    if (cost < SpeedConfig.Window.INTERVAL_MS) {
                        try {
                            Thread.sleep(SpeedConfig.Window.INTERVAL_MS - cost);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    sliceStart = System.currentTimeMillis();
                    counts = 0L;
                }
            }

        } catch (BaseException baseException) {

            DownloadLogger.debug(TAG, "handleResponse: BaseException e = " + baseException);
            // With ignore_base_ex_on_stop_status set, a BaseException raised while paused or
            // canceled is swallowed. The finally block still runs, and the length check is
            // skipped.
            if (settings.getBoolean("ignore_base_ex_on_stop_status") && isStopped()) {
                return;
            }
            if (DownloadLogger.isDebugEnabled()) {
                baseException.printStackTrace();
            }
            this.exception = baseException;
            throw baseException;

        } catch (Throwable e) {
            // Any other failure is reported to the adapter connection. If the handler is not
            // stopped, parseException turns it into a BaseException that is stored and rethrown;
            // if it returns without throwing, or the handler is stopped, download() returns
            // normally.
            if (hasListener) {
                ((ConnectionAdapter) this.responseBody).onError(e);
            }
            DownloadLogger.debug(TAG, "handleResponse: e = " + e);
            if (!isStopped()) {
                if (DownloadLogger.isDebugEnabled()) {
                    e.printStackTrace();
                }
                try {
                    DownloadFileUtils.parseException(e, "ResponseHandler");
                } catch (BaseException parsed) {
                    this.exception = parsed;
                    throw parsed;
                }
            }
            return;

        } finally {
            // Runs on every exit path: it closes the body and reader and does a final progress
            // save and sync. The writer is closed by the inner finally even if the sync throws.
            if (responseBody != null) {
                responseBody.close();
            }
            if (reader != null) {
                reader.close();
            }
            try {
                if (lockOnWrite) {
                    synchronized (this.eventListener) {
                        if (!paused) {
                            saveChunkOffset(memoryCache);
                            if (writer != null) {
                                flushAndSync();
                            }
                        }
                    }
                } else {
                    saveChunkOffset(this.memoryCache);
                    if (writer != null) {
                        flushAndSync();
                    }
                }
            } finally {
                DownloadFileUtils.closeQuietly(writer);
            }

            totalTimeNanos = System.nanoTime() - time;
            // Reports the outcome with the stop flags, any stored exception, the bytes written and
            // the read, write and sync times, which stay 0 unless monitor_rw is 1.
            DownloadEventDispatcher.dispatchResult(settings, downloadInfo, url, this.responseBody, this.canceled, this.paused, this.exception, currentOffset - startOffset, totalTimeNanos, collectStats, readTimeNanos, writeTimeNanos, syncTimeNanos, null);
        }

        // Without range support there is no expected length to compare against.
        if (downloadInfo.isNoRange()) {
            return;
        }

        long writeTotalBytes = currentOffset - startOffset;
        // Reached only after the loop breaks. If the stream ends early, for example 900 bytes
        // against an expected 1000, this fails with 1051.
        if (writeTotalBytes >= 0L && chunkContentLength >= 0L && chunkContentLength != writeTotalBytes) {
            String errorMsg = String.format(
                    "handle data length[%d] != content length[%d] downloadChunkContentLen[%d], range[%d, %d) , current offset[%d] , handle start from %d",
                    writeTotalBytes, reportedLen, chunkContentLength, rangeStart, rangeEnd, currentOffset, startOffset
            );
            throw new BaseException(1051, errorMsg);
        }
    }

    public long getLastSyncedBytes() {
        return lastSyncedBytes;
    }

    /**
     * Both conditions must hold; many bytes within 500 ms, or a long gap with 64 KiB or fewer, do
     * not trigger a sync.
     */
    private boolean shouldSync(long dirtyBytes, long deltaTime) {
        boolean byEnoughBytes = dirtyBytes > 64 * 1024;
        boolean byInterval = deltaTime > 500;
        return byEnoughBytes && byInterval;
    }

}

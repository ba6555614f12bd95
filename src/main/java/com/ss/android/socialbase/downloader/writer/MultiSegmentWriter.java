/*
 * Drains chunks from a ChunkSource, writes each into the file of the segment it belongs to,
 * reports progress to a DownloadEventListener and from time to time saves segment offsets and
 * DownloadInfo through DownloadDao. Segments are registered with addSegment. An end-of-segment
 * chunk moves its owner into pendingSegments, which flushProgress closes and drops only after
 * merging their offsets. Both segment lists are guarded by this object's monitor, while cancel and
 * pause only set volatile flags that writeLoop reads after each write. When progress is saved
 * depends on the sync_strategy setting: either fixed foreground/background intervals or a
 * byte-and-time rule.
 */
package com.ss.android.socialbase.downloader.writer;

import analytics.core.ForegroundMonitor;
import sdk.download.core.base.common.log.DownloadLogger;
import sdk.download.core.base.common.monitor.DownloadEventDispatcher;

import android.os.SystemClock;

import app.network.monitor.TrafficSampler;
import app.download.settings.AppSettings;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadDao;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.DownloadConditionException;
import com.ss.android.socialbase.downloader.exception.DownloadStoppedException;
import com.ss.android.socialbase.downloader.handler.DownloadEventListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import downloader.ipc.adapter.DownloadFileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Description: 多段下载文件写入
 * <p>
 * Function: MultiSegmentWriter
 */

class MultiSegmentWriter {

    /**
     * Open writers whose offsets are merged and saved on each flushProgress; read and changed only
     * while holding this object's lock.
     */
    private final List<SegmentSink> segments;
    /**
     * Segments whose end marker has arrived; they stay in segments until flushProgress has merged
     * their final offsets, and are then closed and removed.
     */
    private final List<SegmentSink> pendingSegments;

    private final DownloadEventListener listener;
    private final ChunkPool chunkPool;
    private final DownloadInfo downloadInfo;
    private final DownloadDao downloadDao;
    private final ForegroundMonitor appState;
    private final AppSettings settings;

    /**
     * Error recorded by writeLoop and passed to the result dispatch; cleared at the start of each
     * loop.
     */
    private BaseException error;

    // --- 状态与进度（volatile 适用于跨线程读取且以赋值为主）---
    private volatile boolean interrupted = false;
    private volatile boolean cancelled = false;
    private volatile boolean paused = false;
    // 上次持久化时的已下载字节数，未开启 syncStrategy 时用于计算增量
    private volatile long lastFlushBytes = 0;
    // 上次 flush 的时间戳
    private volatile long lastFlushTime = 0;

    // --- 独立 syncStrategy 配置（仅在开启独立 syncStrategy 时生效）---
    private final boolean syncEnabled;
    /**
     * Milliseconds maybeFlush waits between saves in foreground and background; both are zero and
     * unused when sync_strategy is off.
     */
    private final long syncFgMs;
    private final long syncBgMs;

    // --- 监控 ---
    private final boolean monitorRw;
    /**
     * Nanoseconds spent in flushProgress; writeLoop does not reset it, so it adds up over every
     * flush on this instance.
     */
    private long syncNanos;

    MultiSegmentWriter(DownloadInfo downloadInfo, DownloadEventListener listener,
                       ChunkPool chunkPool) {
        this.segments = new LinkedList<>();
        // SUPPRESS CHECKSTYLE NextLineModifier
        pendingSegments = new ArrayList<>();

        this.downloadInfo = downloadInfo;
        this.downloadDao = DownloadComponentManager.getDownloadCacheServiceInstance();
        this.listener = listener;
        this.chunkPool = chunkPool;
        this.appState = ForegroundMonitor.getInstance();
        this.settings = AppSettings.get(downloadInfo.getId());

        // 读取 syncStrategy 开关
        this.syncEnabled = settings.getInt("sync_strategy", 0) == 1;

        // Both intervals are clamped to at least 500 ms, e.g. a configured foreground value of 200
        // becomes 500, while the default 5000 stays 5000.
        if (syncEnabled) {
            // 独立 syncStrategy 开启：时间触发，clamp 间隔到 [500, +inf)
            long fgMs = settings.getInt("sync_interval_ms_fg", 5000);
            long bgMs = settings.getInt("sync_interval_ms_bg", 1000);
            this.syncFgMs = Math.max(fgMs, 500);
            this.syncBgMs = Math.max(bgMs, 500);
        } else {
            // 独立 syncStrategy 关闭：字节触发由阈值模式决定，时间间隔不使用
            this.syncFgMs = 0;
            this.syncBgMs = 0;
        }

        this.monitorRw = settings.getIntFlag("monitor_rw") == 1;
    }

    /**
     * writeLoop reads the flags only after a chunk has been written, so the loop stops after the
     * current chunk.
     */
    public void cancel() {
        this.cancelled = true;
        this.interrupted = true;
    }

    /**
     * Unlike cancel, a pause also makes writeLoop skip its final flushProgress.
     */
    public void pause() {
        this.paused = true;
        this.interrupted = true;
    }

    /**
     * 多段文件写入主循环
     * <p>
     * 监控开启时记录等待、写入和 sync 的纳秒级耗时。
     */
    @SuppressWarnings("CatchAndPrintStackTrace")
    void writeLoop(ChunkSource source) throws BaseException {
        // Returns before beginDownload, so no flush, close or result dispatch happens for a writer
        // that has already stopped.
        if (cancelled || paused) {
            return;
        }
        TrafficSampler.refreshUseTotalTraffic();

        error = null;
        final DownloadInfo info = downloadInfo;
        final DownloadEventListener listener = this.listener;
        final ChunkPool pool = this.chunkPool;

        long startBytes = info.getCurBytes();
        long writerLoopStartTime = System.nanoTime();
        long totalTimeNanos = 0;
        long waitNanos = 0;
        long writeNanos = 0;
        int needNotifiedSize = 0;
        long lastNotifiedMs = 0;
        final boolean monitor = this.monitorRw;

        try {
            info.beginDownload();
            while (true) {
                long takeT0 = monitor ? System.nanoTime() : 0;
                ByteChunk next = source.take();
                if (monitor) {
                    waitNanos += System.nanoTime() - takeT0;
                }
                final int used = next.used;
                // A used value of -1 marks the end of a segment, not data; its owner is queued for
                // closing and no bytes are counted.
                if (used == -1) {
                    // 片段完成
                    addPending(next.owner);
                    pool.recycle(next);
                    continue;
                }
                // 写入
                long writeT0 = monitor ? System.nanoTime() : 0;
                // ChainedChunkSink set owner to the SegmentSink the chunk belongs to, so this
                // writes into that segment's file.
                next.owner.accept(next);
                if (monitor) {
                    writeNanos += System.nanoTime() - writeT0;
                }
                pool.recycle(next);
                // Checked after the chunk is written and recycled, so a stop loses no chunk
                // already taken; a set flag without cancelled or paused is simply cleared.
                if (interrupted) {
                    if (cancelled || paused) {
                        break;
                    }
                    interrupted = false;
                }
                // 统计进度（不在每次 write 后 flush，交给 syncStrategy 决定）
                needNotifiedSize += used;

                // Progress is reported only once at least 64 KiB has built up and more than 100 ms
                // has passed since the last report, e.g. 70000 bytes 80 ms after a report keep
                // building up until a later chunk lands past 100 ms.
                if (needNotifiedSize < 65536) {
                    continue;
                }
                long now = SystemClock.uptimeMillis();
                if (now - lastNotifiedMs <= 100) {
                    continue;
                }

                // 回调进度，返回值决定是否强制 flush
                boolean consumerBusy = listener.onProgress(needNotifiedSize);
                needNotifiedSize = 0;

                // 按需持久化进度
                maybeFlush(now, consumerBusy);

                // 检查是否需要停止下载
                if (!TrafficSampler.useTotalTraffic) {
                    // Stop and condition checks run only on report steps and are skipped when
                    // TrafficSampler.useTotalTraffic is set; the exceptions go to the catch blocks
                    // below.
                    if (info.isStopRequested()) {
                        throw new DownloadStoppedException();
                    }
                    if (info.hasDownloadCondition()) {
                        if (info.isConditionUnmet()) {
                            throw new DownloadConditionException();
                        }
                    }
                }
                // Updated only after the checks pass, so the 100 ms spacing counts from the last
                // completed report.
                lastNotifiedMs = now;
            }
            // 主循环结束后的统计数据已在 finally 块中上报
        } catch (SegmentWriteException segmentException) {
            // 统计数据在 finally 块中上报
            error = segmentException;
            throw segmentException;
        } catch (BaseException ex) {
            // With ignore_base_ex_on_stop_status set, an exception after cancel or pause is
            // swallowed and the method returns normally; otherwise it is logged, recorded and
            // rethrown.
            if (!settings.getBoolean("ignore_base_ex_on_stop_status") || (!cancelled && !paused)) {
                // 记录异常并上抛
                if (DownloadLogger.isDebug()) {
                    ex.printStackTrace();
                }
                DownloadLogger.log("MultiSegmentWriter", "loopAndWrite:  BaseException e = " + ex);
                error = ex;
                throw ex;
            }
        } catch (Throwable e) {
            // Other failures are ignored after cancel or pause; otherwise parseException converts
            // them, and any BaseException it throws is recorded and rethrown.
            if (!cancelled && !paused) {
                // 始终记录未预期的写入异常，避免静默吞掉错误
                if (DownloadLogger.isDebug()) {
                    e.printStackTrace();
                }
                DownloadLogger.log("MultiSegmentWriter", "loopAndWrite:  e = " + e);
                try {
                    DownloadFileUtils.parseException(e, "loopAndWrite");
                } catch (BaseException ex) {
                    error = ex;
                    throw ex;
                }
            }
        } finally {
            // 统一上报数据
            if (needNotifiedSize > 0) {
                // Reports the bytes not yet reported; a listener failure here is dropped so it
                // cannot replace the loop's own exception.
                try {
                    listener.onProgress(needNotifiedSize);
                } catch (Throwable throwable) {
                }
            }
            // 未暂停时最后落盘一次进度
            Throwable fallbackSyncError = null;
            // A failure of this last save is held back until the writers are closed and the result
            // is dispatched.
            if (!paused) {
                try {
                    flushProgress();
                } catch (Throwable throwable) {
                    fallbackSyncError = throwable;
                    DownloadLogger.log("MultiSegmentWriter", "loopAndWrite: finally sync, e = " + throwable);
                }
            }
            // Closes and clears every writer still registered, including finished ones that a
            // skipped or failed final flush did not remove.
            synchronized (this) {
                closeWriters(segments);
                segments.clear();
            }
            long writtenBytes = info.getCurBytes() - startBytes;
            totalTimeNanos = System.nanoTime() - writerLoopStartTime;
            // The wait, write and sync timings stay zero unless monitoring is on.
            DownloadEventDispatcher.dispatchResult(settings, info, info.getUrl(), null, cancelled, paused, error, writtenBytes, totalTimeNanos, monitor, waitNanos, writeNanos, syncNanos, null);
            // A held final-save failure is raised only for a run that was not stopped and had no
            // earlier error.
            if (fallbackSyncError != null && !cancelled && !paused && error == null) {
                try {
                    DownloadFileUtils.parseException(fallbackSyncError, "loopAndWrite_finally");
                } catch (BaseException ex) {
                    error = ex;
                    throw ex;
                }
            }
        }
    }

    /**
     * 开启 syncStrategy 时按前后台时间间隔决定是否 flush，
     * 否则按回调结果或增量字节数与时间间隔决定。
     */
    private void maybeFlush(long now, boolean consumerBusy) throws IOException {
        // lastFlushTime starts at 0, so on the first call elapsed equals the current uptime.
        long elapsed = now - lastFlushTime;
        if (syncEnabled) {
            // E.g. in background with the default 1000 ms, a report 1200 ms after the last save
            // triggers a flush, while one at 900 ms does not.
            long targetMs = appState.isForeground() ? syncFgMs : syncBgMs;
            if (elapsed > targetMs) {
                flushProgress();
                lastFlushTime = now;
            }
        } else {
            long totalBytes = downloadInfo.getCurBytes();
            long incrementBytes = totalBytes - lastFlushBytes;
            // A true result from onProgress forces a flush; otherwise more than 64 KiB must have
            // been written since the last successful sync and more than 500 ms must have passed
            // since the last flush attempt.
            if (consumerBusy || shouldFlush(incrementBytes, elapsed)) {
                flushProgress();
                lastFlushTime = now;
            }
        }
    }

    /**
     * Both limits are strict: exactly 65536 bytes or exactly 500 ms does not qualify, while 65537
     * bytes after 501 ms does.
     */
    private boolean shouldFlush(long incrementBytes, long elapsed) {
        return incrementBytes > 65536L && elapsed > 500L;
    }

    private void flushWriters(List<SegmentSink> segments) throws IOException {
        for (SegmentSink segment : segments) {
            segment.flush();
        }
    }

    private void syncWriters(List<SegmentSink> segments) throws IOException {
        for (SegmentSink segment : segments) {
            segment.sync();
        }
    }

    private void closeWriters(List<SegmentSink> segments) {
        for (SegmentSink segment : segments) {
            segment.close();
        }
    }

    // 调用者应该在同步范围内调用
    private void mergeSegments(List<SegmentSink> segments, Map<Long, DownloadSegment> segmentHashMap) {
        for (SegmentSink segment : segments) {
            DownloadSegment downloadSegment = segment.getSegment();
            // Saved segments are matched by start offset; an unmatched segment is stored as a
            // copy, and a matched one takes the current and end offsets.
            DownloadSegment savedSegment = segmentHashMap.get(downloadSegment.getStartOffset());
            if (savedSegment == null) {
                savedSegment = new DownloadSegment(downloadSegment);
                segmentHashMap.put(downloadSegment.getStartOffset(), savedSegment);
            } else {
                savedSegment.setCurrentOffset(downloadSegment.getCurrentOffset());
                savedSegment.setEndOffset(downloadSegment.getEndOffset());
            }
        }
    }

    private void addPending(ChunkSink segment) {
        // 缓存待删除的写入流，等保存进度后进行删除
        synchronized (this) {
            // The cast requires the end marker's owner to be a SegmentSink.
            pendingSegments.add((SegmentSink) segment);
        }
    }

    void addSegment(SegmentSink segment) {
        synchronized (this) {
            // 添加写入流
            segments.add(segment);
        }
    }

    /**
     * 持久化下载进度到数据库。调用方需自行控制触发频率（通过 syncStrategy）。
     * <p>
     * flush 与 sync 在锁内执行，sync 失败时不写入数据库。
     */
    private void flushProgress() throws IOException {
        // 纳秒级埋点：仅在监控开启时执行
        final long syncT0 = monitorRw ? System.nanoTime() : 0;

        // 本地引用，减少对象字段访问（包括所有字段访问）
        final DownloadInfo _info = downloadInfo;
        final DownloadDao dao = downloadDao;
        final List<SegmentSink> _segments = segments;
        final List<SegmentSink> _pendingSegments = pendingSegments;
        // SUPPRESS CHECKSTYLE NextLineModifier
        Map<Long, DownloadSegment> segmentMap = dao.getSegments(_info.getId());
        if (segmentMap == null) {
            segmentMap = new HashMap<>(4);
        }

        // sync 成功后才写入数据库
        boolean synced = false;
        // Flush runs before sync so that buffered bytes reach the file first; a sync failure is
        // only printed and leaves synced false.
        synchronized (this) {
            flushWriters(_segments);
            try {
                syncWriters(_segments);
                synced = true;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // Merging comes before pending writers are removed, so a finished segment's final
            // offsets are still recorded.
            mergeSegments(_segments, segmentMap);
            if (_pendingSegments.size() > 0) {
                closeWriters(_pendingSegments);
                _segments.removeAll(_pendingSegments);
                _pendingSegments.clear();
            }
        }

        // Offsets and info are saved only after a successful sync.
        if (synced) {
            _info.setSynced(true);
            dao.updateSegments(_info.getId(), segmentMap);
            dao.saveInfoAsync(_info);
            // Baseline for the byte increment that maybeFlush compares against 64 KiB.
            lastFlushBytes = _info.getCurBytes();
        }

        // 监控开启时累加 sync 耗时
        if (monitorRw) {
            syncNanos += System.nanoTime() - syncT0;
        }
    }
}

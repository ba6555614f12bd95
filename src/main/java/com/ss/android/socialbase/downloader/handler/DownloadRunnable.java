/*
 * Drives one download on the thread that calls run(). It claims the id in a static set so that two
 * workers of one id never write at once, saves the info, then calls download() again on retryable
 * failures, up to a count the retry policy adjusts to the estimated network quality. download()
 * either resumes from stored chunks, or asks the server for the size and range support and splits
 * the length. Chunk 0 is then written on the calling thread and the others on the chunk pool, each
 * through a ResponseHandler that reports back through the listener methods below. pause() and
 * cancel() only set flags and stop handlers; run() reads those flags once writing ends to pick the
 * final callback.
 */
package com.ss.android.socialbase.downloader.handler;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import app.network.monitor.HttpConnection;
import app.network.monitor.NetworkQualityEstimator;
import app.network.monitor.StreamConnection;

import com.ss.android.socialbase.downloader.downloader.ChunkIndexResolver;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadDao;
import com.ss.android.socialbase.downloader.downloader.DownloadTaskController;
import com.ss.android.socialbase.downloader.downloader.ResponseHandler;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.ErrorAction;
import com.ss.android.socialbase.downloader.exception.StatusException;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTask;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.model.ResponseInfo;

import downloader.ipc.adapter.DownloadFileUtils;
import sdk.download.core.base.common.log.DownloadLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Runs one download: learns the file's size from the server, splits it into chunks (or takes up
 * the stored ones), writes each chunk through a ResponseHandler, and reports every step to the
 * task's controller. It ends in success, failure, pause or cancel.
 */
public class DownloadRunnable implements Runnable, DownloadEventListener {

    private static final String TAG = "DownloadRunnable";

    // ids whose worker is in run(): a paused or canceled one stays here until it has stopped writing,
    // and a new worker of the same id waits until then
    private static final Set<Integer> RUNNING = ConcurrentHashMap.newKeySet();

    // the newest runnable of each id: only it takes the id out of the engine when it ends
    private static final Map<Integer, DownloadRunnable> LATEST = new ConcurrentHashMap<>();

    private final DownloadTask task;
    private final DownloadInfo info;
    private final DownloadTaskController controller;
    private final DownloadDao dao;
    /**
     * Handlers now writing, one per running chunk; copy-on-write so pause and cancel can walk it
     * from other threads while chunks add and remove themselves.
     */
    private final List<ResponseHandler> handlers = new CopyOnWriteArrayList<>();
    /**
     * Assigned by download() before any chunk starts, and read by getDownloadInfo from handler
     * threads.
     */
    private volatile List<DownloadChunk> chunks;
    /**
     * Cleared when run() ends, and earlier, just before a final error is reported.
     */
    private volatile boolean alive = true;
    /**
     * Read by isStopped; pause() and cancel() set these from other threads.
     */
    private volatile boolean paused;
    private volatile boolean canceled;
    /**
     * Last progress time in uptime millis, refreshed by prepare() and by every isStalled call.
     */
    private volatile long updateTime;
    private volatile Future<?> future;

    public DownloadRunnable(DownloadTask task, Handler mainHandler) {
        this.task = task;
        this.info = task.getDownloadInfo();
        this.controller = new DownloadTaskController(task, mainHandler);
        this.dao = DownloadComponentManager.getDownloadCacheServiceInstance();
        // Registering here means a newer runnable of the same id replaces this one, so the older
        // one's finally block in run() leaves the engine's entry alone.
        LATEST.put(info.getId(), this);
    }

    public void prepare() {
        updateTime = SystemClock.uptimeMillis();
    }

    public int getDownloadId() {
        return info.getId();
    }

    public boolean isAlive() {
        return alive;
    }

    public static boolean isRunning(int downloadId) {
        return RUNNING.contains(downloadId);
    }

    public void updateTime(long time) {
        updateTime = time;
    }

    public DownloadTask getTaskModel() {
        return task;
    }

    public Future<?> getFuture() {
        return future;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    /**
     * Unlike pause(), this stops the handlers on the calling thread; run() then sees the flag,
     * reports onCanceled and removes the task from the store.
     */
    public void cancel() {
        canceled = true;
        stopHandlers();
    }

    /**
     * A handler pauses under this runnable's lock, which a writing handler holds while it reports
     * progress to the engine; the engine pauses under its own lock, so the handlers are paused on
     * another thread.
     */
    public void pause() {
        paused = true;
        DownloadComponentManager.getCpuExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (ResponseHandler handler : handlers) {
                    handler.pause();
                }
            }
        });
    }

    /**
     * Checked before each chunk starts and after each failure, so a failure caused by stopping is
     * not reported as an error.
     */
    private boolean isStopped() {
        return canceled || paused || !info.isActive() || !info.isAllowedToContinue();
    }

    @Override
    public void run() {
        // Waits on the set itself until no other worker of this id is in run(), and the finally
        // block's notifyAll wakes it. An interrupt while waiting returns before the start is
        // announced and without touching the set.
        synchronized (RUNNING) {
            while (!RUNNING.add(info.getId())) {
                try {
                    RUNNING.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        DownloadComponentManager.notifyDownloadStart(task, info.getId());
        try {
            // from here on the store holds this task's info, which the engine and handlers change
            dao.saveInfoAsync(info);
            controller.onStart();
            // status 2, the start the listeners hear as onFirstStart
            controller.onPause();
            // The result is the number of extra attempts, and attempt counts from 0, so a result
            // of 3 allows four calls of download(): the first plus three retries.
            int retries = DownloadComponentManager.getRetryCountPolicy()
                    .adjustRetryCount(info.getRetryCount(), NetworkQualityEstimator.getInstance().estimateQuality());
            for (int attempt = 0; ; attempt++) {
                try {
                    download();
                    break;
                } catch (BaseException e) {
                    // A failure after pause, cancel or the info turning inactive ends the loop
                    // quietly, and the flags below choose the final callback.
                    if (isStopped()) {
                        break;
                    }
                    if (attempt < retries && shouldRetry(e)) {
                        controller.onRetry(null, e, false);
                        // The delay is only taken when the task's extras ask for it and a resolver
                        // is set; the resolver gets the 1-based retry number and the limit.
                        if (info.getExtras().optBoolean("need_retry_delay") && task.getRetryDelayResolver() != null) {
                            Thread.sleep(task.getRetryDelayResolver().computeDuration(attempt + 1, retries));
                        }
                        continue;
                    }
                    // a restart once the failure is reported is taken: its worker waits until this one has ended
                    alive = false;
                    controller.onError(e);
                    return;
                }
            }
            // Cancel wins over pause when both flags are set, because this branch is checked
            // first.
            if (canceled || !info.isActive()) {
                controller.onCanceled();
                // a write that was still running may have stored the info again
                dao.removeTask(info.getId());
            } else if (paused || !info.isAllowedToContinue()) {
                controller.onPaused();
            } else {
                controller.onCompleted();
            }
        } catch (Throwable e) {
            // Any other throwable, such as an interrupt during the retry sleep, is reported as
            // error 1000 with a message built from it.
            controller.onError(new BaseException(1000, DownloadFileUtils.getErrorMessage(e, TAG)));
        } finally {
            alive = false;
            // The two-argument remove only succeeds while this runnable is still the latest for
            // its id, so a newer worker keeps its place in the engine.
            if (LATEST.remove(info.getId(), this)) {
                DownloadComponentManager.getDownloadFileService().removeRunnable(this);
            }
            // The id is released only after the final callback, so a waiting worker of the same id
            // starts once this one has reported its end.
            synchronized (RUNNING) {
                RUNNING.remove(info.getId());
                RUNNING.notifyAll();
            }
            DownloadComponentManager.notifyDownloadStatus(task, info.getId());
        }
    }

    private void download() throws BaseException {
        String url = info.getUrl();
        List<DownloadChunk> stored = dao.queryChunks(info.getId());
        // Resuming needs recorded progress, a known total, stored chunks and the file still on
        // disk; if any of these is missing, the download starts over from byte 0.
        boolean resume = info.getCurBytes() > 0 && info.getTotalBytes() > 0 && stored != null && !stored.isEmpty()
                && DownloadFileUtils.fileExists(info.getSavePath(), info.getName());
        if (resume) {
            chunks = new ArrayList<>(stored);
            if (chunks.size() == 1) {
                // a single chunk's progress is kept in the info alone
                chunks.get(0).setCurOffset(chunks.get(0).getStartOffset() + info.getCurBytes());
            } else {
                // With several chunks, the info's byte count is rebuilt from the chunks' own
                // offsets.
                info.setCurBytes(DownloadFileUtils.sumChunkBytes(chunks), false);
            }
            controller.onPrepared(info.getTotalBytes(), info.getETag(), null);
        } else {
            ResponseInfo head = head(url);
            // A positive total length wins over the content length; a size of 0 or less means
            // unknown, which also turns off ranges and leaves a single chunk.
            long total = head.getTotalLength() > 0 ? head.getTotalLength() : head.getContentLength();
            boolean ranges = total > 0 && head.supportsRanges();
            info.setCurBytes(0, false);
            info.setChunkCount(ranges ? chunkCount(total) : 1);
            // A name taken from the url is only supplied when the info has none yet.
            controller.onPrepared(total, head.getEtag(), TextUtils.isEmpty(info.getName()) ? fileNameOf(url) : null);
            chunks = split(total, info.getChunkCount(), ranges);
        }
        dao.ignoreChunks(info.getId(), chunks);
        downloadChunks(url, chunks);
    }

    /**
     * Asks for headers only, through the engine's retrying helper, and reads them into a
     * ResponseInfo. It disconnects before checking the status, so a bad status still releases the
     * connection.
     */
    private ResponseInfo head(String url) throws BaseException {
        try {
            HttpConnection connection = DownloadComponentManager.headWithRetry(url, info.getHeaders(), 0, true, info);
            ResponseInfo response = new ResponseInfo(url, connection);
            connection.disconnect();
            checkStatus(response.responseCode);
            return response;
        } catch (BaseException e) {
            throw e;
        } catch (Exception e) {
            DownloadFileUtils.parseException(e, "head");
            return null;
        }
    }

    /**
     * A strategy set on the task takes precedence over the engine's calculator, and a result below
     * 1 is raised to 1.
     */
    private int chunkCount(long total) {
        ChunkIndexResolver strategy = task.getChunkStrategy() != null ? task.getChunkStrategy()
                : DownloadComponentManager.getChunkCountCalculator();
        return Math.max(1, strategy.calculateChunkCount(total));
    }

    /**
     * Example: a total of 1000 split 3 ways gives a size of 333 and chunks 0-332, 333-665 and
     * 666-999, the last one taking the remainder. Without ranges, one chunk covers the whole file,
     * with end -1 when the size is unknown.
     */
    private List<DownloadChunk> split(long total, int count, boolean ranges) {
        List<DownloadChunk> list = new ArrayList<>();
        if (!ranges) {
            list.add(new DownloadChunk.Builder(info.getId()).startOffset(0).curOffset(0)
                    .endOffset(total > 0 ? total - 1 : -1).chunkIndex(0).chunkContentLen(total).build());
            return list;
        }
        long size = total / count;
        for (int i = 0; i < count; i++) {
            long start = i * size;
            long end = i == count - 1 ? total - 1 : start + size - 1;
            list.add(new DownloadChunk.Builder(info.getId()).startOffset(start).curOffset(start)
                    .endOffset(end).chunkIndex(i).chunkContentLen(end - start + 1).build());
        }
        return list;
    }

    /**
     * The first chunk runs on this thread, the others on the chunk pool. The first failure stops
     * the other chunks and is thrown once they have ended.
     */
    private void downloadChunks(final String url, List<DownloadChunk> chunkList) throws BaseException {
        List<Future<?>> futures = new ArrayList<>();
        // Chunks from index 1 on are submitted before chunk 0 starts, so they can run alongside
        // it.
        for (int i = 1; i < chunkList.size(); i++) {
            final DownloadChunk chunk = chunkList.get(i);
            futures.add(DownloadComponentManager.getChunkExecutor().submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    downloadChunk(url, chunk);
                    return null;
                }
            }));
        }
        BaseException error = null;
        try {
            downloadChunk(url, chunkList.get(0));
        } catch (BaseException e) {
            error = e;
            // Cancelling the handlers makes the other chunks end soon, which matters because every
            // future below is still awaited.
            stopHandlers();
        }
        // Every future is waited for, even after a failure, so no chunk is still writing when this
        // method throws. Only the first error is kept, and a cause that is not a BaseException is
        // wrapped as error 1000.
        for (Future<?> chunkFuture : futures) {
            try {
                chunkFuture.get();
            } catch (ExecutionException e) {
                if (error == null) {
                    error = e.getCause() instanceof BaseException ? (BaseException) e.getCause()
                            : new BaseException(1000, DownloadFileUtils.getErrorMessage(e.getCause(), TAG));
                    stopHandlers();
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop moves on to the next future.
                Thread.currentThread().interrupt();
            }
        }
        if (error != null) {
            throw error;
        }
    }

    private void stopHandlers() {
        for (ResponseHandler handler : handlers) {
            handler.cancel();
        }
    }

    /**
     * Skips a chunk that is already finished, meaning its current offset is past its end, and
     * skips every chunk once the task is stopped.
     */
    private void downloadChunk(String url, DownloadChunk chunk) throws BaseException {
        long start = chunk.getCurOffset();
        long end = chunk.getEndOffset();
        if ((end >= 0 && start > end) || isStopped()) {
            return;
        }
        // the handler writes what is left of the chunk, from its current offset
        chunk.setChunkContentLen(end >= 0 ? end - start + 1 : -1);
        // A range is requested when the end is known and either the file is split or this chunk
        // resumes past byte 0. Example: a resumed single chunk 0-999 at offset 500 asks for
        // 500-999.
        boolean ranged = end >= 0 && (info.getChunkCount() > 1 || start > 0);
        List<HttpHeader> headers = ranged
                ? DownloadFileUtils.buildRequestHeaders(info.getHeaders(), info.getETag(), start, end)
                : info.getHeaders();
        StreamConnection connection;
        try {
            connection = DownloadComponentManager.getResponse(true, 0, url, null, headers, 0, true, info);
            int code = connection.getResponseCode();
            // A server that ignores the range sends the file from byte 0, which cannot be written
            // at a later offset, so any answer other than 206 fails with 1004.
            if (ranged && start > 0 && code != 206) {
                connection.close();
                throw new StatusException(1004, code, "range not answered: " + code);
            }
            checkStatus(code);
        } catch (BaseException e) {
            throw e;
        } catch (Exception e) {
            DownloadFileUtils.parseException(e, "get");
            return;
        }
        // The handler is the chunk's listener while it writes, and it sits in handlers so that
        // pause and cancel can reach it.
        ResponseHandler handler = new ResponseHandler(info, url, connection, chunk, this);
        chunk.setListener(handler);
        handlers.add(handler);
        try {
            // A stop that came between the check above and the handler joining the list would miss
            // it, so the handler is cancelled here before writing starts.
            if (isStopped()) {
                handler.cancel();
            }
            handler.download();
        } finally {
            // Removed even when writing throws, so later pause or cancel calls skip it.
            handlers.remove(handler);
        }
    }

    private void checkStatus(int code) throws BaseException {
        if (!DownloadFileUtils.isSuccessfulCode(code)) {
            throw new StatusException(1004, code, "http status " + code);
        }
    }

    /**
     * Falls back to the url's hash code as text when the url has no last path segment.
     */
    private static String fileNameOf(String url) {
        String path = android.net.Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(path) ? String.valueOf(url.hashCode()) : path;
    }

    // ---- DownloadEventListener: what the chunk handlers report ----

    @Override
    public boolean isStalled(long count) {
        // Each progress report refreshes the last-heard time and passes the byte count to the
        // controller; a stall is never reported.
        updateTime = SystemClock.uptimeMillis();
        controller.onBytesWritten(count);
        return false;
    }

    @Override
    public boolean shouldRetry(BaseException e) {
        // Only failures that DownloadFileUtils counts as network errors are retried, both by run()
        // and by handlers through prepareRetry.
        return DownloadFileUtils.isNetworkException(e);
    }

    @Override
    public void resumeDownload(String url, HttpConnection connection, long offset) {
        DownloadLogger.d(TAG, "resume " + url + " at " + offset);
    }

    @Override
    public void onError(BaseException e) {
        controller.onError(e);
    }

    @Override
    public void onSegmentDone(HttpConnection httpConnection) {
        if (httpConnection != null) {
            httpConnection.disconnect();
        }
    }

    @Override
    public void onFinalError(BaseException e) {
        controller.onError(e);
    }

    @Override
    public ErrorAction prepareRetry(BaseException e, long offset) {
        // CONTINUE lets the handler retry a network failure; any other failure makes it return.
        return shouldRetry(e) ? ErrorAction.CONTINUE : ErrorAction.RETURN;
    }

    @Override
    public ErrorAction prepareError(DownloadChunk chunk, BaseException e, long offset) {
        return prepareRetry(e, offset);
    }

    @Override
    public void onDownloadFailed(BaseException e, boolean couldRetry) {
        controller.onFailure(e, couldRetry);
    }

    @Override
    public void onTimeoutCheck(TimeoutTask currentTask) {
    }

    /**
     * Reads the field once, so a new list can't arrive between the bounds check and get; an index
     * out of range, or no list yet, gives null.
     */
    @Override
    public DownloadChunk getDownloadInfo(int index) {
        List<DownloadChunk> list = chunks;
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @Override
    public void checkSpeed(long baseSpeed) {
    }

    @Override
    public boolean onProgress(int count) {
        // Progress from a handler takes the same path as isStalled.
        return isStalled(count);
    }
}

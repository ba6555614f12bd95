/*
 * Exercises SqlDownloadCache directly, then through SqlDownloadCacheService's binder via
 * SqlDownloadCacheAidlWrapper. Database calls are wrapped in offMain, so they run on a worker
 * thread while the test thread waits for the result. One test stores, updates, queries and removes
 * a task with its chunks and segments. Another checks how restoreAll repairs statuses and drops
 * rows that have no file, no name or were never started. The binder tests hand the service's
 * binder to bindService through across, so every call is parcelled, and they idle the main looper
 * whenever a connection must be delivered.
 */
package com.ss.android.socialbase.downloader.cache;

import static com.ss.android.socialbase.downloader.model.DownloadAidlTaskTest.across;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.SqlDownloadCacheService;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.writer.DownloadSegment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqlDownloadCacheTest {

    /**
     * Database writes run on the calling thread only off the main thread.
     */
    public static <T> T offMain(Callable<T> work) throws Exception {
        // Each call makes a new single-thread executor and blocks for up to 30 seconds. An
        // exception thrown by the work, including a failed assertion, comes back wrapped in an
        // ExecutionException, so the test still fails.
        return Executors.newSingleThreadExecutor().submit(work).get(30, TimeUnit.SECONDS);
    }

    /**
     * Builds a task whose URL is made from the name, with a fixed total of 1000 bytes. The caller
     * chooses the status and current bytes, so a test can stage any state.
     */
    static DownloadInfo info(String dir, String name, int status, long curBytes) {
        DownloadInfo info = new DownloadInfo.DownloadInfoBuilder("http://127.0.0.1/" + name).setName(name)
                .setSavePath(dir).setMimeType("application/zip").build();
        info.setStatus(status);
        info.setCurBytes(curBytes, false);
        info.setTotalBytes(1000);
        return info;
    }

    /**
     * curOffset starts at start, and the content length counts both ends, so chunk(id, 0, 0, 499)
     * covers 500 bytes.
     */
    static DownloadChunk chunk(int id, int index, long start, long end) {
        return new DownloadChunk.Builder(id).chunkIndex(index).startOffset(start).curOffset(start).endOffset(end)
                .chunkContentLen(end - start + 1).build();
    }

    @Test
    public void storesUpdatesFindsAndRemovesTasksWithChunksAndSegments() throws Exception {
        final String dir = Files.createTempDirectory("sql").toString();
        offMain(() -> {
            SqlDownloadCache sql = new SqlDownloadCache();
            DownloadInfo info = info(dir, "stored.zip", 4, 0);
            int id = info.getId();
            sql.saveInfoAsync(info);
            sql.insertChunkAsync(chunk(id, 0, 0, 499));
            sql.insertChunkAsync(chunk(id, 1, 500, 999));
            Map<Long, DownloadSegment> segments = new HashMap<>();
            segments.put(0L, new DownloadSegment(new JSONObject().put("start", 0).put("current", 10).put("end", 499)));
            // Segments are stored under their start offset, 0 here, and read back by that key
            // further down.
            sql.updateSegments(id, segments);

            // The stored status reads 3 after markRunning and then markReady. Current bytes keep
            // the 300 from markRunning, and chunk index 1 moves to offset 700 while index 0 is
            // untouched.
            sql.markRunning(id, 300);
            sql.markReady(id, 1000, "etag-1", "renamed.zip");
            sql.updateChunkOffsetByIndex(id, 1, 700);
            DownloadInfo stored = sql.queryInfo(id);
            assertEquals(3, stored.getStatus());
            assertEquals(300, stored.getCurBytes());
            assertEquals("renamed.zip", stored.getName());
            assertEquals("etag-1", stored.getETag());
            // queryByUrl still finds the task by its original URL after markReady has renamed it.
            assertEquals(id, sql.queryByUrl("http://127.0.0.1/stored.zip").get(0).getId());
            List<DownloadChunk> chunks = sql.queryChunks(id);
            assertEquals(2, chunks.size());
            assertEquals(700, chunks.get(1).getCurOffset());
            assertEquals(10, sql.getSegments(id).get(0L).getCurrentOffset());

            // removeTask clears the info row, the chunks and the segments together, and
            // getSegments then answers null rather than an empty map.
            sql.removeTask(id);
            assertNull(sql.queryInfo(id));
            assertTrue(sql.queryChunks(id).isEmpty());
            assertNull(sql.getSegments(id));
            return null;
        });
    }

    @Test
    public void loadRepairsStatusesAndDropsInvalidRows() throws Exception {
        final String dir = Files.createTempDirectory("load").toString();
        // Only running.zip gets a file on disk, 100 bytes to match its curBytes. lost.zip claims
        // 100 bytes but has no file.
        Files.write(new File(dir, "running.zip").toPath(), new byte[100]);
        final SqlDownloadCache sql = new SqlDownloadCache();
        final DownloadInfo running = info(dir, "running.zip", 4, 100);
        final DownloadInfo paused = info(dir, "paused.zip", -2, 0);
        final DownloadInfo neverStarted = info(dir, "never.zip", 1, 0);
        final DownloadInfo lost = info(dir, "lost.zip", 4, 100);
        // An empty name makes this a row that restore must drop.
        final DownloadInfo nameless = info(dir, "", 4, 0);
        offMain(() -> {
            for (DownloadInfo info : Arrays.asList(running, paused, neverStarted, lost, nameless)) {
                sql.saveInfoAsync(info);
            }
            sql.insertChunkAsync(chunk(running.getId(), 0, 0, 999));
            return null;
        });
        final SparseArray<DownloadInfo> infos = new SparseArray<>();
        final SparseArray<List<DownloadChunk>> chunks = new SparseArray<>();
        final CountDownLatch loaded = new CountDownLatch(1);
        // restoreAll fills the two arrays and then signals through the callback, so the test waits
        // on the latch instead of assuming the restore is synchronous.
        sql.restoreAll(infos, chunks, loaded::countDown);
        assertTrue(loaded.await(30, TimeUnit.SECONDS));

        // A task saved as running (4) comes back with status -5. The last assertion shows the
        // change is also written back to the database.
        assertEquals(-5, infos.get(running.getId()).getStatus());
        assertEquals(1, chunks.get(running.getId()).size());
        // A paused task (-2) is restored unchanged.
        assertEquals(-2, infos.get(paused.getId()).getStatus());
        // tasks that never started or have no name are deleted; one whose bytes are lost is left out
        for (DownloadInfo gone : Arrays.asList(neverStarted, nameless)) {
            assertNull(infos.get(gone.getId()));
            assertNull(sql.queryInfo(gone.getId()));
        }
        // lost is left out of the restored map, but unlike the deleted rows its database row is
        // not required to be gone.
        assertNull(infos.get(lost.getId()));
        assertEquals(-5, sql.queryInfo(running.getId()).getStatus());
    }

    @Test
    public void serviceServesTheSameDataThroughItsBinder() throws Exception {
        final String dir = Files.createTempDirectory("binder").toString();
        // The cast further down shows that this binder is the service's SqlDownloadCache itself.
        final IBinder local = Robolectric.setupService(SqlDownloadCacheService.class).onBind(new Intent());
        // the caller sits in another process: every call goes through a parcel
        IBinder remote = across(local);
        Application app = (Application) DownloadComponentManager.getAppContext();
        // Any bindService for this component receives the parcel-crossing binder, so the wrapper
        // created next connects to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SqlDownloadCacheService.class), remote);
        final SqlDownloadCacheAidlWrapper wrapper = new SqlDownloadCacheAidlWrapper();
        // Idling the main looper delivers the pending service connection before the wrapper is
        // used.
        shadowOf(Looper.getMainLooper()).idle();

        final DownloadInfo info = info(dir, "served.zip", -2, 0);
        offMain(() -> {
            assertTrue(wrapper.saveInfoAsync(info));
            wrapper.replaceChunks(info.getId(), Collections.singletonList(chunk(info.getId(), 0, 0, 999)));
            DownloadInfo served = wrapper.queryInfo(info.getId());
            assertEquals(-2, served.getStatus());
            assertEquals("served.zip", served.getName());
            assertEquals(1, wrapper.queryChunks(info.getId()).size());
            // Reading the same id straight from the local store shows the write went through the
            // binder to the service's store.
            assertEquals(info.getId(), ((SqlDownloadCache) local).queryInfo(info.getId()).getId());
            return null;
        });

        final SparseArray<DownloadInfo> infos = new SparseArray<>();
        final CountDownLatch loaded = new CountDownLatch(1);
        // Unlike the writes above, restoreAll is called on the test thread.
        wrapper.restoreAll(infos, new SparseArray<List<DownloadChunk>>(), loaded::countDown);
        assertTrue(loaded.await(30, TimeUnit.SECONDS));
        assertNotNull(infos.get(info.getId()));
        // deleteInfo reports true, and the next line confirms the row is gone from the service's
        // store.
        assertTrue(offMain(() -> wrapper.deleteInfo(info.getId())));
        assertNull(((SqlDownloadCache) local).queryInfo(info.getId()));
    }

    @Test
    public void restoreThatTimedOutIsNotCompletedAgainWhenTheServiceConnectsLate() throws Exception {
        SqlDownloadCache store = new SqlDownloadCache();
        Application app = (Application) DownloadComponentManager.getAppContext();
        // The main looper is not idled here, so the wrapper is still unconnected when restoreAll
        // runs.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SqlDownloadCacheService.class), across(store));
        SqlDownloadCacheAidlWrapper wrapper = new SqlDownloadCacheAidlWrapper();
        final AtomicInteger completions = new AtomicInteger();
        final CountDownLatch timedOut = new CountDownLatch(1);
        // Without a connection the restore gives up and still runs the callback, which releases
        // timedOut.
        wrapper.restoreAll(new SparseArray<DownloadInfo>(), new SparseArray<List<DownloadChunk>>(), () -> {
            completions.incrementAndGet();
            timedOut.countDown();
        });
        assertTrue(timedOut.await(30, TimeUnit.SECONDS));

        // the service connects only now; once its connection task has run, the store loads again
        shadowOf(Looper.getMainLooper()).idle();
        // connectedLatch is private, and reflection lets the test wait until the late connection
        // has been handled.
        Field connected = SqlDownloadCacheAidlWrapper.class.getDeclaredField("connectedLatch");
        connected.setAccessible(true);
        assertTrue(((CountDownLatch) connected.get(wrapper)).await(30, TimeUnit.SECONDS));
        // The store's load finishes only after the late connection. The timed-out restore's
        // callback must not run a second time, so completions stays at 1.
        store.notifyListener(new SparseArray<DownloadInfo>(), new SparseArray<List<DownloadChunk>>());
        assertEquals(1, completions.get());
    }
}

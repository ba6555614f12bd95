/*
 * Tests the two download caches. An in-memory cache is given three tasks, each moved by one mark
 * (completed, running or failed), and is then queried by id, mime type, url and chunk. The same
 * cache also takes a host chunk with one sub chunk and has both offsets moved. A default cache,
 * used off the main thread, must pass the same kind of changes on, so that a SqlDownloadCache
 * created afterwards reads them back.
 */
package com.ss.android.socialbase.downloader.impls;

import static com.ss.android.socialbase.downloader.cache.SqlDownloadCacheTest.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.android.socialbase.downloader.cache.SqlDownloadCache;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadCachesTest {

    /**
     * Every task built here has a 1000-byte total and a url made from the loopback address plus
     * its name. The status passed in is set after build.
     */
    static DownloadInfo info(String dir, String name, String mime, int status) {
        DownloadInfo info = new DownloadInfo.DownloadInfoBuilder("http://127.0.0.1/" + name).setName(name)
                .setSavePath(dir).setMimeType(mime).build();
        info.setStatus(status);
        info.setTotalBytes(1000);
        return info;
    }

    @Test
    public void memoryCacheKeepsTasksChunksAndStatuses() {
        MemoryDownloadCache memory = new MemoryDownloadCache();
        // All three tasks start with the same status. Only the marks below set them apart.
        DownloadInfo done = info("/d", "done.apk", "apk", 4);
        DownloadInfo running = info("/d", "running.apk", "apk", 4);
        DownloadInfo failed = info("/d", "failed.apk", "apk", 4);
        for (DownloadInfo info : Arrays.asList(done, running, failed)) {
            memory.saveInfoAsync(info);
        }
        // The assertions show that markCompleted leaves status -3 and markRunning stores its byte
        // count as current bytes. Each task is then the first result of the mime-type query for
        // its own state.
        memory.markCompleted(done.getId(), 1000);
        memory.markRunning(running.getId(), 400);
        memory.markFailed(failed.getId(), 10);
        assertEquals(-3, memory.queryInfo(done.getId()).getStatus());
        assertEquals(400, memory.queryInfo(running.getId()).getCurBytes());
        assertEquals(done.getId(), memory.queryCompletedByMimeType("apk").get(0).getId());
        assertEquals(running.getId(), memory.queryDownloadingByMimeType("apk").get(0).getId());
        assertEquals(failed.getId(), memory.queryFailedByMimeType("apk").get(0).getId());
        // Only one task was saved with this url, so exactly one match is expected.
        assertEquals(1, memory.queryByUrl("http://127.0.0.1/done.apk").size());

        // a divided chunk: the sub chunk's offset is found by host index and own index
        DownloadChunk host = new DownloadChunk.Builder(running.getId()).chunkIndex(0).endOffset(999).build();
        DownloadChunk sub = new DownloadChunk.Builder(running.getId()).chunkIndex(5).parentChunk(host)
                .startOffset(500).curOffset(500).endOffset(999).build();
        host.setSubChunks(Collections.singletonList(sub));
        // Only the host is passed in, yet queryChunks later counts two, so the cache also keeps
        // the sub chunk attached above.
        memory.ignoreChunks(running.getId(), Collections.singletonList(host));
        // The assertion on sub shows that the cache moves the same chunk object the test holds,
        // not a copy of it.
        memory.updateChunkOffsetAsync(running.getId(), 5, 0, 800);
        // Given no sub chunk index, this reaches the host, and the sub chunk stays at 800.
        memory.updateChunkOffsetByIndex(running.getId(), 0, 300);
        assertEquals(800, sub.getCurOffset());
        assertEquals(300, host.getCurOffset());
        assertEquals(2, memory.queryChunks(running.getId()).size());

        // Removing a task drops both its info and its chunks, and both queries then return null
        // rather than an empty result.
        memory.removeTask(running.getId());
        assertNull(memory.queryInfo(running.getId()));
        assertNull(memory.queryChunks(running.getId()));
    }

    @Test
    public void defaultCacheKeepsMemoryAndDatabaseInStep() throws Exception {
        // A real temporary directory gives the task a save path that exists.
        final String dir = Files.createTempDirectory("default").toString();
        final DownloadInfo info = info(dir, "resumable.apk", "apk", 4);
        offMain(() -> {
            DefaultDownloadCache cache = new DefaultDownloadCache();
            // awaitCacheSynced must report true before anything is written through this cache.
            assertTrue(cache.awaitCacheSynced());
            cache.saveInfoAsync(info);
            cache.ignoreChunks(info.getId(), Collections.singletonList(new DownloadChunk.Builder(info.getId())
                    .chunkIndex(0).endOffset(999).build()));
            cache.markRunning(info.getId(), 200);
            assertEquals(200, cache.queryInfo(info.getId()).getCurBytes());
            // This SqlDownloadCache is created after the writes, so seeing 200 current bytes and
            // one chunk means the default cache's markRunning and ignoreChunks reached what it
            // reads.
            SqlDownloadCache sql = new SqlDownloadCache();
            assertEquals(200, sql.queryInfo(info.getId()).getCurBytes());
            assertEquals(1, sql.queryChunks(info.getId()).size());
            return null;
        });
    }
}

/*
 * Tests the path from readers to the file. Pooled byte chunks are filled, handed to the sink of
 * one of two segments and queued, and MultiSegmentWriter's loop writes each one at its segment's
 * place in the file. A dynamic proxy implements the event listener and adds up the progress
 * counts. The test then checks the file bytes, the progress total, the offsets saved for each
 * segment, and that an aborted queue hands out no more chunks.
 */
package com.ss.android.socialbase.downloader.writer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.handler.DownloadEventListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChunkQueueTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A reader's part: fills a pooled chunk and hands it to its segment's sink, which queues it
     * for the writer. A count of -1 marks the end of the segment.
     */
    private static void produce(ChunkQueue queue, SegmentSink segment, byte value, int count) throws Exception {
        ByteChunk chunk = queue.obtain();
        // For the -1 end marker, Math.max keeps the fill's end from falling below its start, so
        // nothing is filled.
        Arrays.fill(chunk.data, 0, Math.max(count, 0), value);
        chunk.used = count;
        segment.getSink().accept(chunk);
    }

    @Test
    public void writerLoopWritesPooledChunksToTheirSegmentsPositions() throws Exception {
        DownloadInfo info = new DownloadInfo.DownloadInfoBuilder("http://127.0.0.1/out.bin").setName("out.bin")
                .setSavePath(folder.getRoot().getPath()).build();
        AtomicInteger progress = new AtomicInteger();
        DownloadEventListener listener = (DownloadEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DownloadEventListener.class},
                (proxy, method, args) -> "onProgress".equals(method.getName()) ? progress.addAndGet((Integer) args[0]) < 0 : null);
        ChunkQueue queue = new ChunkQueue(64, 8192);
        MultiSegmentWriter writer = new MultiSegmentWriter(info, listener, queue);
        SegmentSink first = new SegmentSink(info, queue, new DownloadSegment(new JSONObject().put("start", 0)));
        // The second segment starts at 16384, just past the room for the first segment's two full
        // 8192-byte chunks.
        SegmentSink second = new SegmentSink(info, queue, new DownloadSegment(new JSONObject().put("start", 16384)));
        writer.addSegment(first);
        writer.addSegment(second);

        // Chunks are queued out of order across the segments. Each is placed at its segment's
        // start plus that segment's bytes so far, not by queue order: a at 0, d at 8192, b at
        // 16384, c at 24576.
        produce(queue, second, (byte) 'b', 8192);
        produce(queue, first, (byte) 'a', 8192);
        produce(queue, second, (byte) 'c', 100);
        produce(queue, first, (byte) 'd', 8192);
        // The end marker closes only the first segment. The second is still open when the queue is
        // aborted.
        produce(queue, first, (byte) 0, -1);
        queue.abort();

        // every chunk queued before the abort is written first; the abort then ends the loop
        try {
            writer.writeLoop(queue);
            fail();
        } catch (BaseException e) {
            assertTrue(e.getCause() instanceof AbortException);
        }

        byte[] bytes = Files.readAllBytes(new File(folder.getRoot(), "out.bin").toPath());
        byte[] expected = new byte[16384 + 8192 + 100];
        Arrays.fill(expected, 0, 8192, (byte) 'a');
        Arrays.fill(expected, 8192, 16384, (byte) 'd');
        Arrays.fill(expected, 16384, 24576, (byte) 'b');
        Arrays.fill(expected, 24576, expected.length, (byte) 'c');
        assertArrayEquals(expected, bytes);
        // Progress counts each written byte once, 16384 + 8192 + 100 = 24676, and the end marker
        // adds nothing.
        assertEquals(expected.length, progress.get());
        // Saved offsets are absolute file positions. The first segment stops at 16384, and the
        // second at 24676, which is its start of 16384 plus its 8292 bytes.
        Map<Long, DownloadSegment> saved = DownloadComponentManager.getDownloadCacheServiceInstance().getSegments(info.getId());
        assertEquals(16384, saved.get(0L).getCurrentOffset());
        assertEquals(expected.length, saved.get(16384L).getCurrentOffset());

        try {
            queue.obtain();
            fail();
        } catch (AbortException expected2) {
            // an aborted pool hands out no more chunks
        }
    }
}

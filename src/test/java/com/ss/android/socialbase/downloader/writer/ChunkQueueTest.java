package com.ss.android.socialbase.downloader.writer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import androidx.annotation.NonNull;

import com.ss.android.socialbase.downloader.model.BufferedFileWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChunkQueueTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the chunks given to it at its own file position, as a segment's writer does.
     */
    private static class PositionSink implements ChunkSink {
        final BufferedFileWriter writer;

        PositionSink(File file, long offset) throws Exception {
            writer = new BufferedFileWriter(file, 0);
            writer.seek(offset);
        }

        @Override
        public void accept(@NonNull ByteChunk chunk) throws IOException {
            writer.write(chunk.data, 0, chunk.used);
        }
    }

    private static void produce(ChunkQueue queue, ChunkSink target, byte value, int count) throws Exception {
        ByteChunk chunk = queue.obtain();
        Arrays.fill(chunk.data, 0, count, value);
        chunk.used = count;
        new ChainedChunkSink(queue, target).accept(chunk);
    }

    @Test
    public void routesPooledChunksToTheirSegments() throws Exception {
        File file = new File(folder.getRoot(), "out.bin");
        ChunkQueue queue = new ChunkQueue(64, 8192);
        PositionSink first = new PositionSink(file, 0);
        PositionSink second = new PositionSink(file, 16384);

        produce(queue, second, (byte) 'b', 8192);
        produce(queue, first, (byte) 'a', 8192);
        produce(queue, second, (byte) 'c', 100);
        produce(queue, first, (byte) 'd', 8192);
        queue.abort();

        // the writer side: every chunk goes to the sink it was routed to, then back to the pool
        int written = 0;
        try {
            while (true) {
                ByteChunk chunk = queue.take();
                chunk.pool.accept(chunk);
                queue.recycle(chunk);
                written++;
            }
        } catch (AbortException expected) {
            // all chunks queued before the abort were handed out first
        }
        first.writer.close();
        second.writer.close();

        assertEquals(4, written);
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(16384 + 8192 + 100, bytes.length);
        byte[] expected = new byte[bytes.length];
        Arrays.fill(expected, 0, 8192, (byte) 'a');
        Arrays.fill(expected, 8192, 16384, (byte) 'd');
        Arrays.fill(expected, 16384, 24576, (byte) 'b');
        Arrays.fill(expected, 24576, expected.length, (byte) 'c');
        assertArrayEquals(expected, bytes);

        try {
            queue.obtain();
            fail();
        } catch (AbortException expected2) {
            // an aborted pool hands out no more chunks
        }
    }
}

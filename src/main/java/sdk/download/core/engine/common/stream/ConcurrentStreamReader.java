package sdk.download.core.engine.common.stream;

import app.download.stream.ChunkReader;

import com.ss.android.socialbase.downloader.writer.ByteChunk;

import downloader.ipc.adapter.DownloadFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Reads the stream on its own thread into up to count chunks, so reading the network and
 * writing the file overlap. A chunk handed out by read() comes back through prepare().
 */
public class ConcurrentStreamReader implements ChunkReader, Runnable {

    private final InputStream stream;
    private final BlockingQueue<ByteChunk> filled;
    private final BlockingQueue<ByteChunk> free;
    private volatile boolean closed;
    private volatile IOException error;
    private final Thread thread;

    public ConcurrentStreamReader(InputStream stream, int chunkSize, int count) {
        this.stream = stream;
        // The reader's own count chunks always fit in filled, so the reader thread's put() does
        // not wait on the consumer.
        this.filled = new ArrayBlockingQueue<>(count + 1);
        this.free = new ArrayBlockingQueue<>(count);
        for (int i = 0; i < count; i++) {
            free.add(new ByteChunk(chunkSize));
        }
        thread = new Thread(this, "ConcurrentStreamReader");
        // Daemon, so a reader thread still blocked on the stream does not keep the process alive.
        thread.setDaemon(true);
        // Reading starts at construction, before the first read() call.
        thread.start();
    }

    @Override
    public void run() {
        try {
            while (!closed) {
                // This waits until prepare() returns a chunk. With all count chunks handed out,
                // reading pauses.
                ByteChunk chunk = free.take();
                try {
                    chunk.used = stream.read(chunk.data);
                } catch (IOException e) {
                    error = e;
                    // The error travels as an end chunk, so read() rethrows it on the consumer's
                    // thread.
                    chunk.used = -1;
                }
                filled.put(chunk);
                // The thread stops after the end chunk. Nothing is queued after it, so a read()
                // after the end waits forever.
                if (chunk.used == -1) {
                    return;
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * A chunk with used -1 ends the stream; a read error is thrown in its place.
     */
    @Override
    public ByteChunk read() throws IOException, InterruptedException {
        ByteChunk chunk = filled.take();
        // error is written before the chunk is queued, so the consumer sees it once it takes that
        // chunk.
        if (chunk.used == -1 && error != null) {
            throw error;
        }
        return chunk;
    }

    @Override
    public void prepare(ByteChunk reuse) {
        // Every chunk from read() must come back here, or the reader runs out of free chunks. The
        // end chunk is never reused.
        if (reuse != null && reuse.used != -1) {
            free.offer(reuse);
        }
    }

    @Override
    public void close() {
        // This ends the loop after the current step. The interrupt wakes a reader thread waiting
        // in take() or put().
        closed = true;
        thread.interrupt();
        DownloadFileUtils.closeQuietly(stream);
    }
}

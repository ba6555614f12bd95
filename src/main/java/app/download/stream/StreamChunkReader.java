/*
 * Adapts an InputStream to ChunkReader by filling one fixed-size ByteChunk on every read. Each
 * call returns that same object, so its contents are overwritten by the next read.
 */
package app.download.stream;

import downloader.ipc.adapter.DownloadFileUtils;

import com.ss.android.socialbase.downloader.writer.ByteChunk;

import java.io.IOException;
import java.io.InputStream;

public class StreamChunkReader implements ChunkReader {

    private final InputStream stream;

    private final ByteChunk segment;

    public StreamChunkReader(InputStream stream, int chunkSize) {
        this.stream = stream;
        this.segment = new ByteChunk(chunkSize);
    }

    @Override
    public void prepare(ByteChunk reuse) {

    }

    @Override
    public ByteChunk read() throws IOException {
        int read = stream.read(segment.data);
        // The count comes from InputStream.read, which is -1 at end of stream.
        segment.used = read;
        return segment;
    }

    @Override
    public void close() {
        DownloadFileUtils.closeQuietly(stream);
    }
}

/*
 * Contract for pulling downloaded bytes as ByteChunk buffers: prepare, read repeatedly, then
 * close.
 */
package app.download.stream;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.writer.ByteChunk;

import java.io.IOException;

public interface ChunkReader {

    void prepare(ByteChunk reuse);

    ByteChunk read() throws IOException, BaseException, InterruptedException;

    void close();

}

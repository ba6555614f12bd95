package app.format.records;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads byte ranges of a file at given positions. The caller owns and closes the channel.
 */
public class RandomAccessSource {
    private final FileChannel channel;

    public RandomAccessSource(FileChannel channel) {
        this.channel = channel;
    }

    /**
     * Fills the first length bytes of buffer from position pos, then rewinds the buffer to 0.
     */
    public void readFully(ByteBuffer buffer, long pos, int length) throws IOException {
        // Resets position and limit so one buffer can be reused across calls. length must not
        // exceed the buffer's capacity, or limit() throws IllegalArgumentException.
        buffer.position(0);
        buffer.limit(length);
        long read = 0;
        while (read < length) {
            // A positional read does not move the channel's own position. It may return fewer
            // bytes than asked, or 0, so the loop keeps reading until length bytes are in.
            int count = channel.read(buffer, pos + read);
            // -1 means the file ended before length bytes: EOFException instead of a partly filled
            // buffer.
            if (count == -1) {
                throw new EOFException();
            }
            read += count;
        }
        buffer.position(0);
    }
}

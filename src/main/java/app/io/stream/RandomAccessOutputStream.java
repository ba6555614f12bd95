package app.io.stream;

import app.io.RandomAccessStore;

import java.io.IOException;

/**
 * Unbuffered OutputStream view over a store, writing at the store's current position. Closing
 * never closes the store, so one store can back several streams in turn.
 */
public class
RandomAccessOutputStream extends OutputStreamBase {
    private RandomAccessStore target;

    public RandomAccessOutputStream(RandomAccessStore store) {
        target = store;
    }

    /**
     * Flushes this stream. The target is left open.
     *
     * @throws IOException if an error occurs while flushing this stream.
     */
    @Override
    public void close() throws IOException {
        flush();
    }

    /**
     * Writes a single byte to the target.
     *
     * @param oneByte the byte.
     * @throws IOException if an error occured writing to the target.
     */
    @Override
    public void write(int oneByte) throws IOException {
        target.writeByte(oneByte);
    }

    /**
     * Writes the whole buffer to the target.
     *
     * @param buffer the buffer to write to the target.
     * @throws IOException if an IOException occurs.
     */
    @Override
    public void write(byte[] buffer) throws IOException {
        // Passed through whole rather than byte by byte, so the store gets one bulk write.
        target.write(buffer);
    }

    /**
     * Writes {@code byteCount} bytes from {@code buffer}, starting at {@code byteOffset},
     * to the target.
     *
     * @param buffer    the bytes.
     * @param byteOffset  the index of the first byte to write.
     * @param byteCount the number of bytes to write.
     * @throws IOException if an error occured writing to the target.
     */
    @Override
    public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        target.write(buffer, byteOffset, byteCount);
    }

    /**
     * Does nothing; bytes go straight to the target.
     */
    @Override
    public void flush() throws IOException {

    }
}

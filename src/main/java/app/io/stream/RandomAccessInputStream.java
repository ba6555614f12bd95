/*
 * Adapts a RandomAccessStore to InputStream by passing each read and skip straight to the store,
 * so the stream and the store share one position.
 */
package app.io.stream;

import app.io.RandomAccessStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class RandomAccessInputStream extends InputStream {
	private RandomAccessStore source;
	private long markPosition;

	public RandomAccessInputStream(RandomAccessStore store) {
		source = store;
	}

	@Override
	public int available() throws IOException {
		// Bytes left from the current position to the end, capped at Integer.MAX_VALUE because
		// available() returns an int.
		long availableLength = source.length() - source.position();
		if (availableLength > Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		} else {
			return (int) availableLength;
		}
	}

	/**
	 * The store is left open, so whoever owns it must close it.
	 */
	@Override
	public void close() throws IOException {
	}

	// Keeps the store's current position, which reset() seeks back to.
	@Override
	public synchronized void mark(int readlimit) {
		try {
			// The readlimit is ignored, so the mark stays valid however far the stream reads.
			markPosition = source.position();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return source.read(buffer);
	}

	@Override
	public synchronized void reset() throws IOException {
		// Before any mark() call, markPosition is 0, so reset() seeks to the start.
		source.seek(markPosition);
	}

	@Override
	public long skip(long byteCount) throws IOException {
		return source.skip(byteCount);
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		return source.read(buffer, byteOffset, byteCount);
	}

	@Override
	public int read() throws IOException {
		return source.readByte();
	}
}

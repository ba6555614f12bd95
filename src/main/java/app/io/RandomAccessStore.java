/*
 * Byte storage with a movable position, used like a file: reads, writes and skips all work from
 * the current position, which seek sets and position reports.
 */
package app.io;

import java.io.File;
import java.io.IOException;

public interface RandomAccessStore {
	int read(byte[] buf, int off, int len) throws IOException;

	int read(byte[] buf) throws IOException;

	int write(byte[] buf, int off, int len) throws IOException;

	long skip(long n) throws IOException;

	void truncate() throws IOException;

	void writeByte(int b) throws IOException;

	void write(byte[] b) throws IOException;

	long length() throws IOException;

	void seek(long position) throws IOException;

	long position() throws IOException;

	int readByte() throws IOException;

	void close();

    File getFile();
}

/*
 * Writes to a file through a buffered stream built on a RandomAccessFile's descriptor, so callers
 * get buffered writes as well as seeking, truncation and forced sync. The stream and the
 * RandomAccessFile share one descriptor and therefore one file offset. write fills the buffer,
 * flush hands it to the file at that offset, seek and setLength act on the file directly, and sync
 * forces written data to the device. Callers flush before seek or sync so that pending bytes land
 * where and when they expect.
 */
package com.ss.android.socialbase.downloader.model;

import downloader.ipc.adapter.DownloadFileUtils;

import com.ss.android.socialbase.downloader.exception.BaseException;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedFileWriter implements Closeable {

    private RandomAccessFile randomAccessFile;

    private BufferedOutputStream outputStream;

    /**
     * Taken from the RandomAccessFile, so sync reaches the same descriptor that the stream writes
     * through.
     */
    private FileDescriptor fileDescriptor;

    public BufferedFileWriter(File file, int bufferSize) throws BaseException {
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            fileDescriptor = randomAccessFile.getFD();
            // A positive size is clamped: 4096 becomes 8192 and 200000 becomes 131072. Zero or a
            // negative size takes the else branch.
            if (bufferSize > 0) {
                // keep the buffer between 8 KiB and 128 KiB
                if (bufferSize < 8192) {
                    bufferSize = 8192;
                } else if (bufferSize > 131072) {
                    bufferSize = 131072;
                }
                outputStream =
                        new BufferedOutputStream(new FileOutputStream(
                                randomAccessFile.getFD()), bufferSize);
            } else {
                // No size is given, so BufferedOutputStream uses its own default buffer size.
                outputStream =
                        new BufferedOutputStream(new FileOutputStream(
                                randomAccessFile.getFD()));
            }
        } catch (IOException e) {
            // Any IOException from opening the file or building the stream is wrapped, so callers
            // see BaseException with this code.
            throw new BaseException(1039, e);
        }
    }

    /**
     * The order matters. flush moves buffered bytes into the file first, and sync then forces them
     * to storage. Calling sync alone would leave the buffer's contents unsynced.
     */
    public void flushAndSync() throws IOException {
        if (outputStream != null) {
            outputStream.flush();
        }
        if (fileDescriptor != null) {
            fileDescriptor.sync();
        }
    }

    public void flush() throws IOException {
        if (outputStream != null) {
            outputStream.flush();
        }
    }

    /**
     * Moves the shared offset at once, but bytes still in the buffer are written at the new offset
     * when they are flushed. Flush first to keep them at the old position.
     */
    public void seek(long position) throws IOException {
        randomAccessFile.seek(position);
    }

    /**
     * Does not touch the buffer, so bytes not yet flushed are not covered.
     */
    public void sync() throws IOException {
        if (fileDescriptor != null) {
            fileDescriptor.sync();
        }
    }

    /**
     * Bytes stay in the buffer until it fills, flush is called or the writer closes, and then go
     * to the file at the current shared offset.
     */
    public void write(byte[] buffer, int offset, int count) throws IOException {
        outputStream.write(buffer, offset, count);
    }

    /**
     * Acts on the file directly and bypasses any bytes still buffered.
     */
    public void setLength(long length) throws IOException {
        randomAccessFile.setLength(length);
    }

    @Override
    public void close() throws IOException {
        // Closes the stream first, so its buffered bytes are written before the shared descriptor
        // closes with the file.
        DownloadFileUtils.closeAll(outputStream, randomAccessFile);
    }
}

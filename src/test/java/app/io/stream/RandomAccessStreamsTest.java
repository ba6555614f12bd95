/*
 * Checks that RandomAccessOutputStream and RandomAccessInputStream pass bytes through a
 * RandomAccessStore. The test writes six bytes, seeks back to 0, then reads, skips, marks and
 * resets. FileStore adapts a RandomAccessFile to the store interface, and the streams share that
 * file and its pointer.
 */
package app.io.stream;

import static org.junit.Assert.assertEquals;

import app.io.RandomAccessStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessStreamsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A store over a file, as a caller of the streams hands in. */
    static class FileStore implements RandomAccessStore {
        final File file;
        final RandomAccessFile raf;

        FileStore(File file) throws IOException {
            this.file = file;
            raf = new RandomAccessFile(file, "rw");
        }

        public int read(byte[] buf, int off, int len) throws IOException { return raf.read(buf, off, len); }
        public int read(byte[] buf) throws IOException { return raf.read(buf); }
        /**
         * RandomAccessFile.write returns nothing and either writes every byte or throws, so len is
         * reported as written.
         */
        public int write(byte[] buf, int off, int len) throws IOException { raf.write(buf, off, len); return len; }
        /**
         * skipBytes stops at the end of the file and returns how many bytes it actually passed
         * over.
         */
        public long skip(long n) throws IOException { return raf.skipBytes((int) n); }
        /**
         * Cuts the file at the current pointer, dropping every byte after it.
         */
        public void truncate() throws IOException { raf.setLength(raf.getFilePointer()); }
        public void writeByte(int b) throws IOException { raf.write(b); }
        public void write(byte[] b) throws IOException { raf.write(b); }
        public long length() throws IOException { return raf.length(); }
        public void seek(long position) throws IOException { raf.seek(position); }
        public long position() throws IOException { return raf.getFilePointer(); }
        /**
         * Returns -1 at the end of the file, as RandomAccessFile.read does.
         */
        public int readByte() throws IOException { return raf.read(); }
        /**
         * Does nothing, so out.close() leaves raf open for the reads that follow; raf is closed by
         * hand at the end.
         */
        public void close() { }
        public File getFile() { return file; }
    }

    @Test
    public void writesThenReadsBackAndResetsToTheMark() throws IOException {
        FileStore store = new FileStore(folder.newFile());
        OutputStream out = new RandomAccessOutputStream(store);
        out.write('a');
        out.write("bcdef".getBytes());
        out.close();

        // After writing, the pointer sits at 6. The input stream then reports 6 available, the
        // bytes from position 0 to the end.
        store.seek(0);
        InputStream in = new RandomAccessInputStream(store);
        assertEquals(6, in.available());
        assertEquals('a', in.read());
        // Skipping 'b' leaves the mark on 'c', at position 2.
        in.skip(1);
        in.mark(100);
        byte[] buf = new byte[2];
        assertEquals(2, in.read(buf));
        assertEquals("cd", new String(buf));
        // Goes back to the mark even after "cd" was read, so the next read gives 'c' again.
        in.reset();
        assertEquals('c', in.read());
        store.raf.close();
    }
}

/*
 * Tests BufferedFileWriter on real files in a temporary folder. Writing, flushing, seeking,
 * syncing and truncating must leave the expected bytes, close must write out whatever is still
 * buffered, and opening a directory must fail with error 1039 and an IOException as cause.
 */
package com.ss.android.socialbase.downloader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ss.android.socialbase.downloader.exception.BaseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BufferedFileWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesSeeksAndTruncates() throws Exception {
        File file = new File(folder.getRoot(), "out.bin");
        BufferedFileWriter writer = new BufferedFileWriter(file, 1000);
        writer.write("hello world".getBytes(StandardCharsets.US_ASCII), 0, 11);
        // buffered bytes must reach the file before the position moves
        writer.flush();
        // Seeking to 6 makes the next write cover "world", giving "hello WORLD". setLength(8) then
        // cuts that to "hello WO".
        writer.seek(6);
        writer.write("WORLD".getBytes(StandardCharsets.US_ASCII), 0, 5);
        writer.flushAndSync();
        writer.setLength(8);
        writer.close();

        assertEquals("hello WO", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void closeWritesWhatIsStillBuffered() throws Exception {
        File file = new File(folder.getRoot(), "unflushed.bin");
        // Even with 0 as the second argument and no flush, close must leave all eight bytes in the
        // file.
        BufferedFileWriter writer = new BufferedFileWriter(file, 0);
        writer.write("buffered".getBytes(StandardCharsets.US_ASCII), 0, 8);
        writer.close();

        assertEquals("buffered", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void openFailureIsError1039WithItsCause() {
        try {
            // The folder root is a directory, so opening it as a file for writing fails.
            new BufferedFileWriter(folder.getRoot(), 0);
            fail();
        } catch (BaseException e) {
            assertEquals(1039, e.getErrorCode());
            assertTrue(e.getCause() instanceof IOException);
        }
    }
}

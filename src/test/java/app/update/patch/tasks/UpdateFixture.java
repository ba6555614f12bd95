/*
 * Sets up the update flow for tests. It starts a LocalUpdateServer on serverDir and builds a
 * StatisticsHolder from the server's URL and the channel names. run builds a fresh flow from
 * UpdateTaskFactory and drives it for access key "key". The flow's listener appends one string per
 * UpdateListener event to events, which tests then compare. Tests place server files with serve,
 * build their content with text, zip and patch, and check results under rootDir with installed and
 * read. The server starts in the constructor, and callers must stop it.
 */
package app.update.patch.tasks;

import android.util.Pair;

import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.update.ListenerRegistry;
import app.update.UpdateListener;
import app.update.server.LocalUpdateServer;
import io.sigpipe.jbsdiff.Diff;
import sdk.core.lib.common.util.update.StatisticsHolder;

/**
 * An update server on a folder, a root directory to install into, and an update run of access key
 * "key" whose UpdateListener events are written down.
 */
public class UpdateFixture {

    public final File serverDir;
    public final File rootDir;
    public final LocalUpdateServer server;
    public final StatisticsHolder holder;
    /**
     * Passed to every run, so listeners must be added before run.
     */
    public final ListenerRegistry registry = new ListenerRegistry();
    /**
     * Synchronized, so events are kept whatever thread reports them.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /** Runs once the check has answered, before any download. */
    public Runnable afterCheck = () -> { };

    private final UpdateListener listener = new UpdateListener() {
        @Override
        public void onCheckSuccess(Map<String, List<Pair<String, Long>>> channels, Map<String, List<UpdatePackage>> updatePackages) {
            // Channels are copied into a TreeMap so the text lists them in key order, such as
            // "{conf=[], web=[]}". The number is the count of packages for key "key".
            events.add("checkSuccess " + new TreeMap<>(channels) + " " + updatePackages.get("key").size());
            // Runs inside the check callback, so a test's changes to the server land before any
            // download.
            afterCheck.run();
        }

        @Override
        public void onCheckFailed(Map<String, List<Pair<String, Long>>> channels, Throwable e) {
            events.add("checkFailed " + new TreeMap<>(channels));
        }

        @Override
        public void onDownloadSuccess(UpdatePackage pack) {
            // Tests expect the package's text to look like "web@1".
            events.add("downloadSuccess " + pack);
        }

        @Override
        public void onDownloadFailed(UpdatePackage pack, Throwable throwable) {
            events.add("downloadFailed " + pack);
        }

        @Override
        public void onUpdateSuccess(UpdatePackage pack) {
            events.add("updateSuccess " + pack);
        }

        @Override
        public void onUpdateFailed(UpdatePackage pack, Throwable throwable) {
            events.add("updateFailed " + pack);
        }

        @Override
        public void onDownloadProgress(String channel, long version) {
            events.add("progress " + channel + " " + version);
        }

        @Override
        public void onChannelFailed(String channel, Throwable e) {
            // Only the fact of the failure is recorded, not the channel.
            events.add("channelFailed");
        }
    };

    public UpdateFixture(File dir, String... channels) throws IOException {
        serverDir = new File(dir, "server");
        rootDir = new File(dir, "root");
        server = LocalUpdateServer.start(serverDir);
        holder = new StatisticsHolder(RuntimeEnvironment.getApplication(), server.url(), Arrays.asList(channels));
    }

    public Object run() throws Exception {
        // Each call builds a new flow with two empty maps and key "key", and returns what proceed
        // returns. Tests cast that to a list of channel and version pairs.
        return UpdateTaskFactory.buildUpdateFlow(listener, rootDir, holder, registry,
                new HashMap<>(), new HashMap<>(), "key").proceed("key");
    }

    /** Puts a file on the server, as serverDir/path. */
    public void serve(String path, byte[] content) throws IOException {
        File file = new File(serverDir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /**
     * Only builds the path under rootDir; the file may not exist.
     */
    public File installed(String path) {
        return new File(rootDir, path);
    }

    public String read(String path) throws IOException {
        // Decodes as UTF-8, matching text().
        return new String(Files.readAllBytes(installed(path).toPath()), StandardCharsets.UTF_8);
    }

    public static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** A zip archive of name, content, name, content ... with fixed entry times, so equal entries give equal bytes. */
    public static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // Entries come in name and content pairs. An odd count throws
            // ArrayIndexOutOfBoundsException at entries[i + 1].
            for (int i = 0; i < entries.length; i += 2) {
                ZipEntry entry = new ZipEntry(entries[i]);
                // A fixed time makes a rebuilt archive byte-equal to the first one, so a patch
                // made from the rebuild applies to the archive already installed.
                entry.setTime(0);
                out.putNextEntry(entry);
                out.write(text(entries[i + 1]));
            }
        }
        return bytes.toByteArray();
    }

    public static byte[] patch(byte[] from, byte[] to) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes a bsdiff patch that turns from into to.
        Diff.diff(from, to, out);
        return out.toByteArray();
    }
}

/*
 * File helpers the update steps share: naming work files, downloading, hashing, reading, copying,
 * moving and recursive deletion. The steps find each other's files only through these names, so
 * any change to a suffix or to fileName must keep every step in agreement.
 */
package sdk.core.lib.common.util.update.task;

import android.net.Uri;

import com.bykv.vk.openvk.preload.geckox.model.UpdatePackage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import base.support.core.util.hash.HashUtils;
import gecko.preload.core.internal.pipeline.update.UpdateExceptions.NetworkException;
import gecko.preload.core.internal.pipeline.update.UpdateExceptions.ServerException;
import okhttp3.Request;
import okhttp3.Response;
import sdk.core.lib.common.util.update.StatisticsHolder;

/**
 * Files of the channels under the root directory:
 * <ul>
 * <li>rootDir/channel/version/ : an installed version (a single file, or the entries of an archive)</li>
 * <li>rootDir/channel/version.zip : the archive of an installed zip package, base of its patches</li>
 * <li>rootDir/channel/version--patch, --full, --pending : the work files of an update</li>
 * </ul>
 */
public final class UpdateFiles {

    /**
     * Suffixes appended to the new version: version 5 gives 5--patch, 5--full and 5--pending.
     */
    static final String PATCH = "--patch";
    static final String FULL = "--full";
    static final String PENDING = "--pending";

    private UpdateFiles() {
    }

    static File workFile(File channelDir, UpdatePackage pack, String suffix) {
        return new File(channelDir, pack.getVersion() + suffix);
    }

    /** A single-file package's file name: the last segment of its full package's URL. */
    static String fileName(UpdatePackage pack) {
        // Uses the first URL only; for .../res/app.js the name is app.js, which both PatchStep and
        // InstallStep use.
        return Uri.parse(pack.getFullPackage().getUrlList().get(0)).getLastPathSegment();
    }

    /**
     * A non-success status throws ServerException, and any IOException, including one while
     * writing the target, is wrapped in NetworkException; the target is truncated before writing.
     */
    static void download(StatisticsHolder holder, Uri uri, File target) throws ServerException, NetworkException {
        Request request = new Request.Builder().url(uri.toString()).build();
        try (Response response = holder.getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new ServerException("HTTP " + response.code() + " for " + uri);
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // Hashes the content with HashUtils; VerifyStep compares the result with the package's
            // MD5, ignoring case.
            return HashUtils.INSTANCE.hash(in);
        }
    }

    static byte[] read(File file) throws IOException {
        // Loads the whole file into memory.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        return out.toByteArray();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KiB blocks until read returns -1; neither stream is closed here.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    static void rename(File from, File to) throws IOException {
        // renameTo reports failure only by returning false, so that is turned into an IOException
        // that stops the step.
        if (!from.renameTo(to)) {
            throw new IOException("can not move " + from + " to " + to);
        }
    }

    static void delete(File file) {
        // listFiles gives null for a plain or missing file, so the recursion ends there and a
        // missing path is passed over.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}

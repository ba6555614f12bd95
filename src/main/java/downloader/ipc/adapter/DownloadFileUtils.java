package downloader.ipc.adapter;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import app.network.monitor.HttpConnection;

import com.ss.android.socialbase.downloader.depend.Processor;
import com.ss.android.socialbase.downloader.depend.SaveCallback;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.StatusException;
import com.ss.android.socialbase.downloader.model.BufferedFileWriter;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.Closeable;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Static helpers of the download engine: files of a task, response headers, chunk lists,
 * network and process state.
 */
public class DownloadFileUtils {

    /**
     * Volatile, so a context set on one thread is seen by the others.
     */
    private static volatile Context appContext;

    public static void initWithContext(Context context) {
        if (context != null) {
            // Only the application context is kept, so no activity is held by this static field. A
            // null argument leaves the earlier context in place.
            appContext = context.getApplicationContext();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    // ---- errors ----

    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            // A null throwable gives an empty trace, not "null".
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        throwable.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }

    public static String getErrorMessage(Throwable throwable, String tag) {
        // A null throwable still gives "tag: ".
        return tag + ": " + (throwable == null ? "" : throwable.toString());
    }

    /**
     * Always throws: a BaseException as it is, anything else as a BaseException 1000 with the
     * throwable as its cause.
     */
    public static void parseException(Throwable throwable, String tag) throws BaseException {
        if (throwable instanceof BaseException) {
            throw (BaseException) throwable;
        }
        BaseException e = new BaseException(1000, getErrorMessage(throwable, tag));
        // The original exception stays reachable as the cause. isNetworkException depends on that
        // cause.
        e.initCause(throwable);
        throw e;
    }

    /**
     * A failure caused by the connection rather than by the file or the server's answer.
     */
    public static boolean isNetworkException(BaseException e) {
        // Only the direct cause is checked, not the exception itself or deeper causes.
        // SocketTimeoutException is not a SocketException, so it is listed on its own.
        Throwable cause = e == null ? null : e.getCause();
        return cause instanceof SocketException || cause instanceof SocketTimeoutException
                || cause instanceof UnknownHostException || cause instanceof SSLException;
    }

    /**
     * A 304 answer to a conditional request: the cached copy stands, so no other service is tried.
     */
    public static boolean isNoRetryException(Throwable e) {
        return e instanceof StatusException && ((StatusException) e).getSubCode() == 304;
    }

    public static boolean isNoRetryHeaders(List<HttpHeader> headers) {
        if (headers == null) {
            return false;
        }
        for (HttpHeader header : headers) {
            // Header names match in any case, and null headers are skipped. Either conditional
            // header marks the request.
            if (header != null && ("if-modified-since".equalsIgnoreCase(header.getName())
                    || "if-none-match".equalsIgnoreCase(header.getName()))) {
                return true;
            }
        }
        return false;
    }

    // ---- closing ----

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    public static void closeAll(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            closeQuietly(closeable);
        }
    }

    public static long costSince(long startMillis) {
        // Measured on the wall clock, so a clock change during the interval skews the result,
        // possibly below zero.
        return System.currentTimeMillis() - startMillis;
    }

    // ---- files ----

    /**
     * Opens dir/name for writing, creating dir first. Failures are BaseException 1039.
     */
    public static BufferedFileWriter createFileWriter(DownloadInfo info, String dir, String name, int bufferSize) throws BaseException {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(name)) {
            // With no task, the id in the message is 0.
            throw new BaseException(1039, "no file to write for task " + (info == null ? 0 : info.getId()) + ": " + dir + "/" + name);
        }
        File directory = new File(dir);
        // mkdirs fails if another thread created the directory first. The second exists() check
        // accepts that case.
        if (!directory.exists() && !directory.mkdirs() && !directory.exists()) {
            throw new BaseException(1039, "cannot create directory " + dir);
        }
        return new BufferedFileWriter(new File(directory, name), bufferSize);
    }

    public static boolean fileExists(String dir, String name) {
        // An empty dir or name counts as no file.
        return !TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name) && new File(dir, name).exists();
    }

    /**
     * True for a finished task (-3) whose file is still on disk.
     */
    public static boolean isFinishedOnDisk(int status, String dir, String name) {
        return status == -3 && fileExists(dir, name);
    }

    /**
     * True for a finished task (-3) whose file is gone.
     */
    public static boolean isTaskFileInvalid(int status, String dir, String name) {
        return status == -3 && !fileExists(dir, name);
    }

    public static void deleteTempFile(String dir, String name) {
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name)) {
            File file = new File(dir, name);
            // A directory with that name is left alone. The result of delete is not checked.
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Deletes the temp file, and the downloaded file too when deleteFile is set.
     */
    public static void deleteDownloadFiles(DownloadInfo info, boolean deleteFile) {
        if (info == null) {
            return;
        }
        deleteTempFile(info.getTempPath(), info.getTempName());
        if (deleteFile) {
            deleteTempFile(info.getSavePath(), info.getName());
        }
    }

    public static void deleteAllDownloadFiles(DownloadInfo info) {
        deleteDownloadFiles(info, true);
    }

    /**
     * Moves a finished temp file to savePath/name, then reports whether that file is there.
     */
    public static void saveAsTargetName(DownloadInfo info, Processor processor, SaveCallback callback) {
        if (info == null || callback == null) {
            return;
        }
        File target = new File(info.getSavePath(), info.getName());
        if (!TextUtils.isEmpty(info.getTempName())) {
            File temp = new File(info.getTempPath(), info.getTempName());
            // When the temp path is already the target path, nothing moves and only the target is
            // checked. An empty temp name skips straight to that check too.
            if (temp.exists() && !temp.equals(target)) {
                // Any old file at the target is removed first. How renameTo treats an existing
                // target depends on the platform.
                target.delete();
                if (!temp.renameTo(target)) {
                    callback.onFailed(new BaseException(1008, "cannot rename " + temp + " to " + target));
                    return;
                }
            }
        }
        if (target.exists()) {
            callback.onSuccess();
        } else {
            callback.onFailed(new BaseException(1008, "downloaded file missing: " + target));
        }
    }

    /**
     * The task keeps the name of a file that already holds the download.
     */
    public static void applyTargetName(DownloadInfo info, String fileName) {
        if (info != null && !TextUtils.isEmpty(fileName)) {
            info.setTargetName(fileName);
        }
    }

    /**
     * The bytes free on the file system that holds path.
     */
    public static long getAvailableBytes(String path) {
        // StatFs throws on a path it cannot stat, instead of returning 0.
        return new StatFs(path).getAvailableBytes();
    }

    /**
     * The app's own Downloads folder on external storage, else its files folder; null before the
     * engine has a context.
     */
    public static String getDefaultDirName() {
        Context context = appContext;
        if (context == null) {
            return null;
        }
        // getExternalFilesDir gives null when external storage is not available.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    // ---- responses ----

    public static String getHeaderValue(HttpConnection connection, String name) {
        return connection == null ? null : connection.getHeader(name);
    }

    public static boolean isChunkedEncoding(HttpConnection connection) {
        // A missing header gives false.
        return "chunked".equalsIgnoreCase(getHeaderValue(connection, "Transfer-Encoding"));
    }

    public static boolean isUnknownLength(long length) {
        // Only -1 means an unknown length; other negative values do not.
        return length == -1L;
    }

    public static boolean isSuccessfulCode(int code) {
        // For example, 206 counts as success, while 304 and 199 do not.
        return code >= 200 && code < 300;
    }

    public static boolean isRangeSupported(int code, String acceptRanges) {
        // A 206 answer shows ranges work even without an Accept-Ranges header.
        return code == 206 || "bytes".equalsIgnoreCase(acceptRanges);
    }

    /**
     * The Content-Length header, or -1 when it is missing or not a number.
     */
    public static long parseContentLength(HttpConnection connection) {
        String value = getHeaderValue(connection, "Content-Length");
        if (TextUtils.isEmpty(value)) {
            return -1L;
        }
        try {
            // Surrounding spaces are allowed, so " 1024" gives 1024. A negative number is returned
            // as parsed.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * The length after the slash of "bytes 0-99/1000", or -1 when it is "*" or missing.
     */
    public static long parseTotalLength(String contentRange) {
        if (TextUtils.isEmpty(contentRange)) {
            return -1L;
        }
        int slash = contentRange.lastIndexOf('/');
        if (slash < 0) {
            return -1L;
        }
        try {
            return Long.parseLong(contentRange.substring(slash + 1).trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * The max-age of a Cache-Control value in seconds, or -1 without one.
     */
    public static long parseMaxAge(String cacheControl) {
        if (TextUtils.isEmpty(cacheControl)) {
            return -1L;
        }
        // The prefix match is case-sensitive, so "MAX-AGE=60" is not found. "no-cache, max-age=60"
        // gives 60. The first max-age decides, and an unparsable one gives -1 without looking
        // further.
        for (String part : cacheControl.split(",")) {
            String directive = part.trim();
            if (directive.startsWith("max-age=")) {
                try {
                    return Long.parseLong(directive.substring(8).trim());
                } catch (NumberFormatException e) {
                    return -1L;
                }
            }
        }
        return -1L;
    }

    /**
     * The given headers plus a Range from start (to end when end is above 0) and, with an eTag, an
     * If-Match, so a resumed request only continues the same file.
     */
    public static List<HttpHeader> buildRequestHeaders(List<HttpHeader> headers, String eTag, long start, long end) {
        // A new list is built, so the caller's headers are not changed.
        List<HttpHeader> result = new ArrayList<>();
        if (headers != null) {
            result.addAll(headers);
        }
        if (!TextUtils.isEmpty(eTag)) {
            result.add(new HttpHeader("If-Match", eTag));
        }
        // Start 100 and end 0 give "bytes=100-", an open range. Start 100 and end 199 give
        // "bytes=100-199", where the end is inclusive.
        result.add(new HttpHeader("Range", "bytes=" + start + "-" + (end > 0 ? String.valueOf(end) : "")));
        return result;
    }

    public static boolean headersEqual(List<HttpHeader> a, List<HttpHeader> b) {
        // Null and empty count as equal. Otherwise List.equals compares element by element, in
        // order.
        if (a == null || a.isEmpty()) {
            return b == null || b.isEmpty();
        }
        return a.equals(b);
    }

    // ---- chunks and maps ----

    /**
     * Copies each chunk, with its sub chunks, so the copies share no state with the originals.
     */
    public static List<DownloadChunk> cloneChunks(List<DownloadChunk> chunks) {
        if (chunks == null) {
            return null;
        }
        List<DownloadChunk> copies = new ArrayList<>(chunks.size());
        for (DownloadChunk chunk : chunks) {
            // Null chunks are dropped, so the result can be shorter than the input.
            if (chunk == null) {
                continue;
            }
            DownloadChunk copy = copyChunk(chunk);
            if (chunk.hasSubChunks()) {
                List<DownloadChunk> subCopies = new ArrayList<>();
                for (DownloadChunk sub : chunk.getSubChunks()) {
                    DownloadChunk subCopy = copyChunk(sub);
                    // Each sub chunk copy points to the new host copy, not to the original host.
                    subCopy.setParentChunk(copy);
                    subCopies.add(subCopy);
                }
                copy.setSubChunks(subCopies);
            }
            copies.add(copy);
        }
        return copies;
    }

    private static DownloadChunk copyChunk(DownloadChunk chunk) {
        Parcel parcel = Parcel.obtain();
        try {
            // Only what DownloadChunk writes to a parcel is copied. The parcel is recycled in
            // every case, even when reading throws.
            chunk.writeToParcel(parcel, 0);
            // Without rewinding, reading would start past the data just written.
            parcel.setDataPosition(0);
            return DownloadChunk.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Puts stored sub chunk rows back under their host chunk, in the order divideForReuse made
     * them, and returns the host chunks.
     */
    public static List<DownloadChunk> normalizeChunks(List<DownloadChunk> chunks) {
        if (chunks == null) {
            return null;
        }
        List<DownloadChunk> hosts = new ArrayList<>();
        List<DownloadChunk> subs = new ArrayList<>();
        for (DownloadChunk chunk : chunks) {
            if (chunk != null) {
                (chunk.isRootChunk() ? hosts : subs).add(chunk);
            }
        }
        for (final DownloadChunk host : hosts) {
            List<DownloadChunk> children = new ArrayList<>();
            for (DownloadChunk sub : subs) {
                // A sub chunk whose host index matches no host is left out of the result.
                if (sub.getHostChunkIndex() == host.getChunkIndex()) {
                    sub.setParentChunk(host);
                    children.add(sub);
                }
            }
            if (!children.isEmpty()) {
                // the first sub chunk keeps the host's index, the others count down from -2
                Collections.sort(children, new Comparator<DownloadChunk>() {
                    @Override
                    public int compare(DownloadChunk a, DownloadChunk b) {
                        return Integer.compare(orderOf(a, host), orderOf(b, host));
                    }
                });
                host.setSubChunks(children);
            }
        }
        return hosts;
    }

    /**
     * For example, host 4 with subs 4, -2 and -3 gives keys 0, 2 and 3. The sort therefore keeps
     * them in that order.
     */
    private static int orderOf(DownloadChunk sub, DownloadChunk host) {
        return sub.getChunkIndex() == host.getChunkIndex() ? 0 : -sub.getChunkIndex();
    }

    public static long sumChunkBytes(List<DownloadChunk> chunks) {
        long sum = 0;
        if (chunks != null) {
            for (DownloadChunk chunk : chunks) {
                if (chunk != null) {
                    // Null chunks add nothing.
                    sum += chunk.getDownloadedBytes();
                }
            }
        }
        return sum;
    }

    public static <T> HashMap<Integer, T> toHashMap(SparseArray<T> array) {
        HashMap<Integer, T> map = new HashMap<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                // The result is a HashMap, so the ascending key order of the array is not kept.
                map.put(array.keyAt(i), array.valueAt(i));
            }
        }
        return map;
    }

    public static <T> void mergeInto(SparseArray<T> array, Map<Integer, T> map) {
        if (array == null || map == null) {
            return;
        }
        for (Map.Entry<Integer, T> entry : map.entrySet()) {
            if (entry.getKey() != null) {
                // A null key cannot go into an int-keyed array, so it is skipped. Null values are
                // put, and existing keys are overwritten.
                array.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public static String optString(Object value, String defaultValue) {
        // Any other value is passed through String.valueOf, so 5 gives "5".
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static int optInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            // Decimals are cut off and longs wrap: 3.9 gives 3, and 4294967297 gives 1.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Surrounding spaces are allowed, so " 7 " gives 7. "7.0" falls back to the
                // default.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    // ---- network and process ----

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo network = activeNetwork(context);
        // Only Wi-Fi counts; ethernet and other types give false.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Work asked to run synchronously still goes to a pool when the caller is the main thread.
     */
    public static boolean shouldRunAsync() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isMainProcess() {
        Context context = appContext;
        // Application.getProcessName exists only from API 28. Before that, and without a context,
        // every process counts as the main one.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }
        return TextUtils.equals(Application.getProcessName(), context.getPackageName());
    }

    /**
     * True in a process of the app other than the main one, such as the download process.
     */
    public static boolean isMultiProcess() {
        // Before API 28, or without a context, this is always false.
        return !isMainProcess();
    }

    /**
     * The user restricted the app's background work, so no service may be started from the
     * background.
     */
    public static boolean isBackgroundRestricted() {
        Context context = appContext;
        // ActivityManager.isBackgroundRestricted exists only from API 28. Earlier, and without a
        // context, no restriction is reported.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isBackgroundRestricted();
    }

    /**
     * Tasks may run in the independent download process, since a creator for it is set.
     */
    public static boolean isIpcEnabled() {
        return DownloadComponentManager.supportMultiProc();
    }

    /**
     * The app runs its downloads in more than one process, so the database lives in one of them.
     */
    public static boolean isMultiProcessEnabled() {
        return DownloadComponentManager.isMultiProcessMode();
    }

    /**
     * Chunks are written to the local database unless another process owns it.
     */
    public static boolean isChunkPersistEnabled() {
        return !isMultiProcessEnabled();
    }

    /**
     * The chunks of a task started here are copied to the independent process when it asks.
     */
    public static boolean needsListenerSync() {
        return isIpcEnabled();
    }
}

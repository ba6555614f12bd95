/*
 * Runs preconnect work on a single background HandlerThread. The static block first loads the two
 * outdate times from AppSettings, then starts the thread and posts a task that lowers its
 * priority. preconnect posts a task that tries to reuse a cached connection whose request headers
 * match; otherwise it opens a new one and caches it only on a 2xx status. The task then hands the
 * header snapshot to the callback. The two outdate times are read by PreconnectConnection and
 * PreconnectStream in isFresh.
 */
package downloader.preconnect.cache;

import app.network.monitor.HeadersCallback;
import app.download.settings.AppSettings;

import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import downloader.ipc.adapter.DownloadFileUtils;

import java.util.List;
import java.util.Map;

public class PreconnectWorker {

    private static final HandlerThread handlerThread;

    /**
     * Milliseconds; 300000 is five minutes, and loadConfig overwrites both values during class
     * initialization.
     */
    static long connectionOutdateTime = 300000;
    static long headInfoOutdateTime = 300000;

    private static final Handler handler;

    static {
        // loadConfig also calls PreconnectCache.getInstance, so the cache singleton is created
        // here.
        loadConfig();
        handlerThread = new HandlerThread("Downloader-preconnecter");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Process.setThreadPriority without a thread id affects the calling thread, so the change
        // is posted to run on the handler thread; being first in its queue, it runs before any
        // preconnect task.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable ignored) {}
            }
        });
    }

    public static Looper getLooper() {
        return handlerThread.getLooper();
    }

    /**
     * Fetches response headers for url asynchronously; an empty url reports null headers to the
     * callback without touching the network, and a failed connect reports null headers too.
     */
    public static void preconnect(final String url, final HeadersCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    if (callback != null) {
                        callback.onHeaders(null);
                    }
                    return;
                }
                PreconnectConnection connection = null;
                try {
                    long startTime = 0;
                    List<HttpHeader> httpHeaders = resolveHeaders(startTime, null, null);
                    // hasConnection only filters; takeConnection can still return null on a header
                    // mismatch or a stale entry, and then a new connection is opened below.
                    if (PreconnectCache.getInstance().hasConnection(url)) {
                        connection = PreconnectCache.getInstance().takeConnection(url, httpHeaders);
                    }
                    if (connection == null) {
                        connection = new PreconnectConnection(url, httpHeaders, startTime);
                        connection.connect();
                        if (connection.isResponseOk()) {
                            PreconnectCache.getInstance().putConnection(url, connection);
                        }
                    }
                    Map<String, String> headers = connection.getHeaders();
                    if (callback != null) {
                        callback.onHeaders(headers);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed connect reports null headers, as an empty url does.
                    if (callback != null) {
                        callback.onHeaders(null);
                    }
                } finally {
                    try {
                        // Runs on every path after the url check; the snapshot map and status are
                        // plain fields, so getHeaders and isResponseOk keep answering after this.
                        connection.disconnect();
                    } catch (Throwable ignored) {}
                }
            }
        });
    }

    private static List<HttpHeader> resolveHeaders(long startTime, DownloadInfo downloadInfo, List<HttpHeader> httpHeaders) {
        return DownloadFileUtils.buildRequestHeaders(httpHeaders, downloadInfo == null ? null : downloadInfo.getETag(), startTime, 0);
    }

    private static void loadConfig() {
        connectionOutdateTime = AppSettings.getInstance().optLong("preconnect_connection_outdate_time", 300l * 1000);
        headInfoOutdateTime = AppSettings.getInstance().optLong("preconnect_head_info_outdate_time", 300l * 1000);
        PreconnectCache.getInstance().setMaxCacheSize(AppSettings.getInstance().optInt("preconnect_max_cache_size", 3));
    }

}

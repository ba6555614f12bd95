/*
 * Builds download monitor events as JSON and logs them. dispatchError also hands its event to the
 * Processor, while dispatchRequestResult and dispatchResult only write to the log.
 */
package sdk.download.core.base.common.monitor;

import app.download.settings.AppSettings;
import app.network.monitor.HttpConnection;

import com.ss.android.socialbase.downloader.depend.Processor;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.download.core.base.common.log.DownloadLogger;

/**
 * Turns a task's status changes and requests into monitor events: a JSON object handed to
 * the task's Processor and written to the download log.
 */
public class DownloadEventDispatcher {

    private static final String TAG = "DownloadEventDispatcher";

    /**
     * e is null for a status that is not a failure. Nothing is sent without info.
     */
    public static void dispatchError(Processor monitor, DownloadInfo info, BaseException e, int status) {
        // Without info there is no id, so nothing is logged or sent.
        if (info == null) {
            return;
        }
        JSONObject event = new JSONObject();
        // A JSONException keeps the fields put so far, and the partial event is still logged and
        // sent.
        try {
            event.put("download_id", info.getId());
            event.put("url", info.getUrl());
            event.put("status", status);
            event.put("cur_bytes", info.getCurBytes());
            event.put("total_bytes", info.getTotalBytes());
            // error_code and error_msg appear only for a failure, so a monitor can tell failures
            // by their presence.
            if (e != null) {
                event.put("error_code", e.getErrorCode());
                event.put("error_msg", e.getErrorMsg());
            }
        } catch (JSONException ignored) {
        }
        DownloadLogger.d(TAG, "event " + event);
        // A null monitor still gets the log line.
        if (monitor != null) {
            monitor.onEvent(event);
        }
    }

    public static void dispatchRequestResult(HttpConnection connection, String url, String ip, long costMs, String method, int netLib, IOException e, DownloadInfo info) {
        int code = -1;
        try {
            // code stays -1 without a connection or when reading the status throws.
            code = connection != null ? connection.getResponseCode() : -1;
        } catch (Throwable ignored) {
        }
        // For example, with no ip and no error this logs GET <url> lib=1 code=200 cost=35ms.
        DownloadLogger.d(TAG, method + " " + url + (ip != null ? " @" + ip : "") + " lib=" + netLib + " code=" + code
                + " cost=" + costMs + "ms" + (e != null ? " error=" + e : ""));
    }

    /**
     * The outcome of one write run: bytes written and, when monitored, the time spent reading,
     * writing and syncing, in nanoseconds.
     */
    public static void dispatchResult(AppSettings settings, DownloadInfo info, String url, HttpConnection connection,
                                      boolean canceled, boolean paused, BaseException e, long bytes, long totalNanos,
                                      boolean monitor, long readNanos, long writeNanos, long syncNanos, JSONObject extra) {
        if (info == null) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            event.put("download_id", info.getId());
            event.put("url", url);
            event.put("canceled", canceled);
            event.put("paused", paused);
            event.put("bytes", bytes);
            event.put("total_ns", totalNanos);
            // Read, write and sync times are added only when monitor is true; total_ns is always
            // added.
            if (monitor) {
                event.put("read_ns", readNanos);
                event.put("write_ns", writeNanos);
                event.put("sync_ns", syncNanos);
            }
            if (e != null) {
                // Only the error code is kept here, unlike in dispatchError.
                event.put("error_code", e.getErrorCode());
            }
        } catch (JSONException ignored) {
        }
        // This event is only logged and is never passed to a Processor.
        DownloadLogger.d(TAG, "result " + event);
    }
}

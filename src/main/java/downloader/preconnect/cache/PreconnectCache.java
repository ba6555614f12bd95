/*
 * Keeps prefetched connections and stream entries keyed by URL and hands each one out at most
 * once. PreconnectWorker stores connections with putConnection and probes them with hasConnection.
 * A reader claims an entry with takeConnection or takeHeadInfo. These remove the entry under that
 * map's own lock, then, outside the lock, check the request headers, wait for an in-flight connect
 * and accept only a fresh 2xx entry. An entry that is removed but not returned is disconnected or
 * closed, so a rejected entry is never put back.
 */
package downloader.preconnect.cache;

import downloader.ipc.adapter.DownloadFileUtils;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PreconnectCache {

    /**
     * Class initialization runs once, on the first getInstance call, so every caller gets the same
     * instance without explicit locking.
     */
    private static final class InstanceHolder {
        private static final PreconnectCache INSTANCE = new PreconnectCache();
    }

    public static PreconnectCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final Map<String, PreconnectConnection> connections;
    private final Map<String, PreconnectStream> headInfos;

    private PreconnectCache() {
        connections = new HashMap<String, PreconnectConnection>();
        // Keeps insertion order; the 3 is only the starting capacity, not a limit on entries.
        headInfos = new LinkedHashMap<String, PreconnectStream>(3);
    }

    void setMaxCacheSize(int size) {
    }

    public PreconnectConnection takeConnection(String url, List<HttpHeader> httpHeaders) {
        PreconnectConnection connection;
        synchronized (connections) {
            // Removing instead of reading means two concurrent callers cannot both receive the
            // same connection; the one whose remove succeeds owns it.
            connection = connections.remove(url);
        }
        if (connection != null) {
            if (DownloadFileUtils.headersEqual(connection.getHttpHeaders(), httpHeaders)) {
                try {
                    connection.await();
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the freshness and status checks below then
                    // decide as if the wait had ended.
                    e.printStackTrace();
                }
                if (connection.isFresh() && connection.isResponseOk()) {
                    return connection;
                }
            }
            try {
                connection.disconnect();
            } catch (Throwable ignored) {}
        }
        return null;
    }

    void putConnection(String url, PreconnectConnection connection) {
        synchronized (connections) {
            this.connections.put(url, connection);
        }
    }

    public PreconnectStream takeHeadInfo(String url, List<HttpHeader> httpHeaders) {
        PreconnectStream headInfo;
        synchronized (headInfos) {
            headInfo = headInfos.remove(url);
        }
        if (headInfo != null) {
            if (DownloadFileUtils.headersEqual(headInfo.getHttpHeaders(), httpHeaders)) {
                try {
                    headInfo.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (headInfo.isFresh() && headInfo.isResponseOk()) {
                    return headInfo;
                }
            }
            try {
                headInfo.close();
            } catch (Throwable ignored) {}
        }
        return null;
    }

    public boolean hasConnection(String url) {
        // Reads under the lock, but the answer can be stale by the time takeConnection runs.
        PreconnectConnection connection;
        synchronized (connections) {
            connection = connections.get(url);
        }
        if (connection != null) {
            if (connection.isConnecting()) {
                return true;
            }
            return connection.isFresh() && connection.isResponseOk();
        }
        return false;
    }

}

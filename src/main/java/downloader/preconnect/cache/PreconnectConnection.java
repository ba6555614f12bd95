/*
 * Opens one header-only request for a URL through DownloadComponentManager.getHeadResponse and
 * keeps a snapshot of six response headers, the status code and the snapshot time. One thread runs
 * connect while others call await, which blocks on lock until connect's finally block clears
 * connecting and calls notifyAll. Afterwards the getters and isFresh answer from the stored
 * fields, with age measured against PreconnectWorker.headInfoOutdateTime.
 */
package downloader.preconnect.cache;

import app.network.monitor.HttpConnection;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreconnectConnection implements HttpConnection {

    /**
     * Each of these six names gets an entry in the snapshot, holding whatever getHeader returned
     * for it.
     */
    private static final ArrayList<String> HEADER_NAMES = new ArrayList<>(6);
    static {
        HEADER_NAMES.add("Content-Length");
        HEADER_NAMES.add("Content-Range");
        HEADER_NAMES.add("Transfer-Encoding");
        HEADER_NAMES.add("Accept-Ranges");
        HEADER_NAMES.add("Etag");
        HEADER_NAMES.add("Content-Disposition");
    }

    protected final String url;
    protected List<HttpHeader> httpHeaders;
    protected final Object lock = new Object();

    private HttpConnection connection;
    private boolean connecting;
    private boolean responseOk;
    private long timestamp;
    private Map<String, String> headers = null;
    private int responseCode;

    public PreconnectConnection(String url, List<HttpHeader> httpHeaders, long timestamp) {
        this.url = url;
        this.httpHeaders = httpHeaders;
    }

    private void copyHeaders(HttpConnection source, Map<String, String> map) {
        if (source == null || map == null) {
            return;
        }
        for (String name : HEADER_NAMES) {
            map.put(name, source.getHeader(name));
        }
    }

    public void connect() throws Exception {
        // A non-null snapshot means an earlier connect succeeded, so a second call does nothing;
        // after a failed open the snapshot stays null and connect may run again.
        if (headers != null) {
            return;
        }
        try {
            // Set before the blocking call so that await, run from another thread, knows to wait.
            connecting = true;
            connection = DownloadComponentManager.getHeadResponse(url, httpHeaders);
        } finally {
            // Snapshot the response headers and wake up any waiting readers.
            synchronized (lock) {
                // A failed open leaves connection null: headers stay null and responseOk false,
                // but waiters are still woken, also when reading the response throws.
                try {
                    if (connection != null) {
                        headers = new HashMap<>();
                        copyHeaders(connection, headers);
                        responseCode = connection.getResponseCode();
                        timestamp = System.currentTimeMillis();
                        responseOk = isSuccessCode(responseCode);
                    }
                } finally {
                    connecting = false;
                    lock.notifyAll();
                }
            }
        }
    }

    public boolean isSuccessCode(int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }

    public boolean isResponseOk() {
        return responseOk;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean isFresh() {
        // Strict comparison: with the 300000 ms default, a snapshot 299999 ms old is fresh and one
        // 300000 ms old is not; before connect sets timestamp it is 0, so this is false.
        return System.currentTimeMillis() - timestamp < PreconnectWorker.headInfoOutdateTime;
    }

    public List<HttpHeader> getHttpHeaders() {
        return httpHeaders;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getHeader(String name) {
        // The snapshot wins; the live connection is asked only between a successful open and the
        // snapshot being filled.
        if (headers != null) {
            return headers.get(name);
        } else if (connection != null) {
            return connection.getHeader(name);
        } else {
            return null;
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        // Stays 0 until connect has read a response.
        return responseCode;
    }

    @Override
    public void disconnect() {
        HttpConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    public void await() throws InterruptedException {
        synchronized (lock) {
            // Checked under the lock that connect holds while clearing connecting and notifying,
            // so the wakeup cannot slip between check and wait; returns at once if connect never
            // started or already ended.
            if (connecting && headers == null) {
                lock.wait();
            }
        }
    }

}

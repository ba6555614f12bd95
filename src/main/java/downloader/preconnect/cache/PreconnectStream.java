/*
 * Cache entry wrapping a StreamConnection, shaped like PreconnectConnection: await blocks on lock
 * while connecting is set and no connection exists, status and headers are delegated to the
 * wrapped connection, and isFresh measures age against PreconnectWorker.connectionOutdateTime.
 */
package downloader.preconnect.cache;

import app.network.monitor.HttpConnection;
import app.network.monitor.StreamConnection;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PreconnectStream implements StreamConnection {

    protected final Object lock = new Object();

    private StreamConnection connection;
    private List<HttpHeader> httpHeaders;
    private InputStream inputStream;
    private long timestamp;
    private boolean connecting;

    public void await() throws InterruptedException {
        synchronized (lock) {
            // Waits once; it returns immediately when not connecting or when a connection is
            // already present.
            if (connecting && connection == null) {
                lock.wait();
            }
        }
    }

    public List<HttpHeader> getHttpHeaders() {
        return httpHeaders;
    }

    public boolean isResponseOk() {
        try {
            // No connection, or an IOException while reading the status, counts as not OK.
            return connection != null ? isSuccessCode(connection.getResponseCode()) : false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isSuccessCode(int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }

    public boolean isFresh() {
        return System.currentTimeMillis() - timestamp < PreconnectWorker.connectionOutdateTime;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (inputStream != null) {
            return inputStream;
        }
        return null;
    }

    @Override
    public int getResponseCode() throws IOException {
        // 0 stands for no connection yet.
        return connection != null ? connection.getResponseCode() : 0;
    }

    @Override
    public void disconnect() {
        HttpConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    /**
     * PreconnectCache calls this, not disconnect, when it drops a rejected entry.
     */
    @Override
    public void close() {
        StreamConnection current = connection;
        if (current != null) {
            current.close();
        }
    }

    @Override
    public String getHeader(String name) {
        return connection != null ? connection.getHeader(name) : null;
    }

}

/*
 * Turns a url and header list into an OkHttp call that runs synchronously, and wraps the answer in
 * a connection that exposes its code, headers and body stream. Download requests and the
 * header-only requests of DefaultHeadConnectionFactory both go through execute, which differs only
 * in calling head() on the builder.
 */
package com.ss.android.socialbase.downloader.impls;

import app.network.monitor.BaseConnection;
import app.network.monitor.DownloadConnectionFactory;
import app.network.monitor.StreamConnection;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends download requests through the engine's OkHttp client.
 */
public class DefaultConnectionFactory implements DownloadConnectionFactory {

    @Override
    public StreamConnection downloadWithConnection(int downloadId, String url, List<HttpHeader> headers) throws IOException {
        return execute(url, headers, false);
    }

    static OkHttpConnection execute(String url, List<HttpHeader> headers, boolean head) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (HttpHeader header : headers) {
                // Null entries, and headers with a null name or value, are skipped, since OkHttp's
                // builder rejects null names and values.
                if (header != null && header.getName() != null && header.getValue() != null) {
                    builder.addHeader(header.getName(), header.getValue());
                }
            }
        }
        if (head) {
            builder.head();
        }
        // execute() blocks until the response headers arrive and throws IOException on a network
        // failure; the returned connection must be closed to free the response.
        return new OkHttpConnection(DownloadComponentManager.getOkHttpClient().newCall(builder.build()).execute());
    }

    /**
     * One answered request; closing it releases the connection.
     */
    static class OkHttpConnection extends BaseConnection {

        private final Response response;

        OkHttpConnection(Response response) {
            this.response = response;
        }

        @Override
        public int getResponseCode() {
            return response.code();
        }

        @Override
        public String getHeader(String name) {
            return response.header(name);
        }

        @Override
        public InputStream getInputStream() {
            ResponseBody body = response.body();
            // A response without a body gives null instead of a stream.
            return body == null ? null : body.byteStream();
        }

        @Override
        public void close() {
            response.close();
        }

        @Override
        public void disconnect() {
            // Disconnecting is the same as closing here.
            close();
        }
    }
}

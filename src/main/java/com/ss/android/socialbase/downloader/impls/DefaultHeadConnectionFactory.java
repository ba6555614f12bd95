package com.ss.android.socialbase.downloader.impls;

import app.network.monitor.ConnectionFactory;
import app.network.monitor.HttpConnection;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

/**
 * Sends HEAD requests through the engine's OkHttp client; the answer carries headers only.
 */
public class DefaultHeadConnectionFactory implements ConnectionFactory {

    @Override
    public HttpConnection openConnection(String url, List<HttpHeader> headers) throws IOException {
        // Headers are handled as for downloads. With HEAD the answer carries only its code and
        // headers, and the connection must still be closed.
        return DefaultConnectionFactory.execute(url, headers, true);
    }
}

/*
 * Contract for opening an HttpConnection to a URL with request headers, which may throw
 * IOException.
 */
package app.network.monitor;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

public interface ConnectionFactory {

    HttpConnection openConnection(String url, List<HttpHeader> headers) throws IOException;
}

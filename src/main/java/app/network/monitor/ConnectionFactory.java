package app.network.monitor;

import com.ss.android.socialbase.downloader.model.c;

import java.io.IOException;
import java.util.List;

/**
 * Opens an HTTP connection for a URL with the given request headers.
 */
public interface ConnectionFactory {

    HttpConnection openConnection(String url, List<c> headers) throws IOException;
}

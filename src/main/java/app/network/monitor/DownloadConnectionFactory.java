package app.network.monitor;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

/**
 * Contract for opening a readable StreamConnection for a download, identified by its id, URL and
 * request headers.
 */
public interface DownloadConnectionFactory {

    StreamConnection downloadWithConnection(int downloadId, String url, List<HttpHeader> headers) throws IOException;
}

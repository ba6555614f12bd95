package app.network.monitor;

import java.io.IOException;
import java.io.InputStream;

/**
 * HttpConnection that also exposes the response body as a stream and can be closed.
 */
public interface StreamConnection extends HttpConnection {
  InputStream getInputStream() throws IOException;

  void close();
}

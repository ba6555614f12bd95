package app.network.monitor;

import java.io.IOException;

/**
 * Minimal HTTP response view: status code, one header by name, disconnect.
 */
public interface HttpConnection {

  int getResponseCode() throws IOException;

  String getHeader(String name);

  void disconnect();
}

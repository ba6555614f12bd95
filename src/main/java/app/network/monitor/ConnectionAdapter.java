/*
 * Gives StreamConnection implementations default callbacks: empty tag and label strings, and
 * progress, error and response notifications that do nothing.
 */
package app.network.monitor;

import org.json.JSONObject;

public abstract class ConnectionAdapter implements StreamConnection {

  public String getTag() {
    return "";
  }

  public String getLabel() {
    return "";
  }

  public void onProgress(long bytes) {
    //Ignore
  }

  public void onError(Throwable t) {
    //Ignore
  }

  public void onResponse(JSONObject response, boolean fromCache) {
    //Ignore
  }
}

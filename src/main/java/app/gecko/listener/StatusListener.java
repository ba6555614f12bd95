/*
 * Listener contract for per-channel integer status updates plus an activity check.
 */
package app.gecko.listener;

public interface StatusListener {
    void onStatus(String channel, int status);

    boolean isActive();
}

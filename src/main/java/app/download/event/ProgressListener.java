package app.download.event;

/**
 * Marker for the progress listeners a host registers through ListenerRegistry.
 */
public interface ProgressListener {
}

package app.download.event;

/**
 * The ad's own handler for a click, used instead of a download when the model carries one.
 */
public interface EventHandler {
    /**
     * When this runs in place of the download, the click starts no download.
     */
    void handle();
}

package app.download.controller;

import com.ss.android.socialbase.downloader.handler.WeakHandler;

/**
 * Runs a controller's download actions on its main-thread handler. While a dispatch for a running
 * download is waiting for its result, queued starts are skipped; the next action clears that.
 */
class DownloadActionHandler {
    private final WeakHandler handler;
    private volatile boolean waiting;

    DownloadActionHandler(WeakHandler handler) {
        this.handler = handler;
    }

    /** An action for this model box starts now. */
    void sendModelBox(ModelBox box) {
        waiting = false;
    }

    boolean isWaiting() {
        return waiting;
    }

    void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }
}

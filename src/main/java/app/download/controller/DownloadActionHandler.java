package app.download.controller;

import com.ss.android.socialbase.downloader.handler.WeakHandler;

/**
 * Runs a controller's download actions on its main-thread handler. While a dispatch for a running
 * download is waiting for its result, queued starts are skipped; the next action clears that.
 */
class DownloadActionHandler {
    private final WeakHandler handler;
    /**
     * Volatile, so a flag set on one thread is seen by callbacks that run on another.
     */
    private volatile boolean waiting;

    DownloadActionHandler(WeakHandler handler) {
        this.handler = handler;
    }

    /** An action for this model box starts now. */
    void sendModelBox(ModelBox box) {
        waiting = false;
    }

    /** The callback runs on the handler once the queued messages before it are done. */
    void scheduleDelayed(int downloadId, long curBytes, long totalBytes, final DownloadController.Callback callback) {
        // The ids and sizes are not used; only the callback's place in the handler queue decides
        // when it runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onReady();
            }
        });
    }

    boolean isWaiting() {
        return waiting;
    }

    void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }
}

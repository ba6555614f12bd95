/*
 * Implements every DownloadEventListener callback as an empty method, so an instance satisfies any
 * listener parameter while reacting to nothing, and a subclass can override just the callbacks it
 * cares about.
 */
package app.download.callback;

import app.download.model.AdDownloadModel;
import app.download.model.DownloadControl;
import app.download.model.DownloadEventListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Listener with empty implementations. */
public class NoOpDownloadListener implements DownloadEventListener {

    @Override
    public void onIdle() {
    }

    @Override
    public void onDownloadStart(@NonNull AdDownloadModel model, @Nullable DownloadControl control) {
    }

    /**
     * Like the other state callbacks here, it never touches its state argument, so a null state is
     * not dereferenced.
     */
    @Override
    public void onDownloadFinished(app.download.event.DownloadStateListener state) {
    }

    @Override
    public void onDownloadActive(app.download.event.DownloadStateListener state, int progress) {
    }

    @Override
    public void onDownloadFailed(app.download.event.DownloadStateListener state) {
    }

    @Override
    public void onDownloadPaused(app.download.event.DownloadStateListener state, int progress) {
    }

    @Override
    public void onInstalled(app.download.event.DownloadStateListener state) {
    }

    @Override
    public void onBind(app.download.event.DownloadStateListener state) {
    }
}

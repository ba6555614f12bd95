package app.download.callback;

import app.download.model.AdDownloadModel;
import app.download.model.DownloadControl;
import app.download.model.DownloadEventListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Listener with empty implementations. */
public class NoOpDownloadListener implements DownloadEventListener {

    /**
     * Every callback is empty, so a subclass overrides only the events it needs and the rest are
     * silently ignored.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onPrepared(@NonNull AdDownloadModel inModel, @Nullable DownloadControl inSetting) {
    }

    @Override
    public void onCompleted(app.download.event.DownloadStateListener inNotify) {
    }

    @Override
    public void onCompletedWithCode(app.download.event.DownloadStateListener inNotify, int code) {
    }

    @Override
    public void onFailed(app.download.event.DownloadStateListener inNotify) {
    }

    @Override
    public void onFailedWithCode(app.download.event.DownloadStateListener inNotify, int code) {
    }

    @Override
    public void onCancel(app.download.event.DownloadStateListener inNotify) {
    }
}

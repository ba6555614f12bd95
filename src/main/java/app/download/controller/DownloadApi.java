package app.download.controller;

import app.download.callback.TaskLauncher;
import app.download.callback.Toggle;
import app.download.model.AdDownloadModel;
import app.download.model.DownloadConfig;
import app.download.model.DownloadControl;
import app.download.model.DownloadEventListener;

import android.content.Context;

/**
 * The downloader of one download URL as DownloadManager drives it: bind a model and listeners,
 * configure a click, act on it, and unbind.
 */
public interface DownloadApi {
    DownloadApi setListener(TaskLauncher listener);

    DownloadApi setButtonListener(Toggle listener);

    DownloadApi putListener(int id, DownloadEventListener listener);

    DownloadApi setEventHandler(DownloadControl control);

    DownloadApi setAdModel(AdDownloadModel model);

    DownloadApi setModelConfig(DownloadConfig config);

    DownloadApi setModelId(long modelId);

    DownloadApi bindContext(Context context);

    void onBind();

    void releaseModel();

    /**
     * Milliseconds of the last unbind; 0 until the controller has unbound once.
     */
    long getUnbindTime();

    boolean isBound();

    /** 1 checks the install first, 2 starts or resumes the download. */
    void handleAction(int type);

    /** Removes the listener (0 removes all); true when none is left and the downloader unbound. */
    boolean removeListener(int id);

    /**
     * Does nothing without a download record. True notifies the downloader's click callback and
     * cancels; false asks the handler service to delete.
     */
    void handleClick(boolean flag);
}

/*
 * Starts a download task from a model, its configuration and its control settings.
 */
package app.download.callback;

import app.download.model.AdDownloadModel;
import app.download.model.DownloadConfig;
import app.download.model.DownloadControl;

/** Launches download tasks. */
public interface TaskLauncher {
    void launch(AdDownloadModel model, DownloadConfig config, DownloadControl control);
}

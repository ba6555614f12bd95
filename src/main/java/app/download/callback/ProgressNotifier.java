/*
 * Reports one download's progress together with an optional context, model, control, config and
 * message.
 */
package app.download.callback;

import app.download.model.AdDownloadModel;
import app.download.model.DownloadConfig;
import app.download.model.DownloadControl;

import android.content.Context;

import androidx.annotation.Nullable;

/** Notifies download progress. */
public interface ProgressNotifier {
    /**
     * Every object argument is nullable, so implementations must cope with any of them being
     * absent.
     */
    void notifyProgress(@Nullable Context context, @Nullable AdDownloadModel model,
                        @Nullable DownloadControl control, @Nullable DownloadConfig config,
                        @Nullable String message, int progress);
}

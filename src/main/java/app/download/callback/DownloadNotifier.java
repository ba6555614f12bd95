package app.download.callback;

import app.download.model.AdDownloadModel;
import app.download.model.DownloadConfig;
import app.download.model.DownloadControl;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Reports download start and error events. */
public interface DownloadNotifier {
    /**
     * Only the model is non-null; context, control and config may be absent, so implementations
     * must check them first.
     */
    void notifyStarted(@Nullable Context context, @NonNull AdDownloadModel model,
                       @Nullable DownloadControl control, @Nullable DownloadConfig config);

    /**
     * Unlike message, tag is marked non-null and must always be supplied.
     */
    void notifyError(@Nullable Context context, @NonNull AdDownloadModel model,
                     @Nullable DownloadControl control, @Nullable DownloadConfig config, String message, @NonNull String tag);
}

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
    void notifyStarted(@Nullable Context inCtx, @NonNull AdDownloadModel inModel,
                       @Nullable DownloadControl inSetting, @Nullable DownloadConfig inInfo);

    /**
     * Unlike inMessage, tag is marked non-null and must always be supplied.
     */
    void notifyError(@Nullable Context inCtx, @NonNull AdDownloadModel inModel,
                     @Nullable DownloadControl inSetting, @Nullable DownloadConfig inInfo, String inMessage, @NonNull String tag);
}

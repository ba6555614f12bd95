package app.download.callback;

import app.download.model.AdDownloadModel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface DialogFactory {
    
    /**
     * context and model are nullable, so implementations must handle a call with neither present.
     */
    void showDialog(int status, @Nullable Context context, @Nullable AdDownloadModel model, String message, Drawable icon, int dialogType);

    Dialog createDialog(@NonNull app.download.core.api.config.ui.DownloadDialogHost host);

}

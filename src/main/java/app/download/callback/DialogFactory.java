package app.download.callback;

import app.download.model.AdDownloadModel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface DialogFactory {
    
    /**
     * inCtx and inModel are nullable, so implementations must handle a call with neither present.
     */
    void showDialog(int inCase, @Nullable Context inCtx, @Nullable AdDownloadModel inModel, String inMessage, Drawable inIcon, int tag);

    Dialog createDialog(@NonNull app.download.core.api.config.ui.DownloadDialogHost inCase);

}

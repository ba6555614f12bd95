package app.download.core.api.config.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

/**
 * What a dialog factory needs to build a two-button dialog, and where its clicks go.
 */
public class DownloadDialogHost {
    public Context context;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public boolean cancelable;
    public Drawable icon;
    public DialogListener listener;

    /**
     * One callback for each way the dialog closes: either button, or cancel.
     */
    public interface DialogListener {
        void onPositive(DialogInterface dialog);

        void onNegative(DialogInterface dialog);

        void onCancel(DialogInterface dialog);
    }
}

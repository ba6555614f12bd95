/*
 * Supplies the default download prompts. createDialog turns a DownloadDialogHost into an
 * AlertDialog whose two buttons and cancel event go to the host's listener. showDialog skips
 * dialogs entirely and shows only a short toast.
 */
package app.download.core.api.config.impl;

import app.download.callback.DialogFactory;
import app.download.controller.ExceptionReporter;
import app.download.model.AdDownloadModel;
import app.download.core.api.config.ui.DownloadDialogHost;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 弹窗工厂创建默认弹窗
 */

public class DefaultDialogFactory implements DialogFactory {

    /**
     * A null host yields null rather than a dialog, and createDialog passes that null back to its
     * caller.
     */
    private static Dialog buildDialog(final DownloadDialogHost host) {
        if (host == null) {
            return null;
        }
        // Builder.show() both creates and displays the dialog, so every setting after this chain
        // is applied to a dialog already on screen.
        AlertDialog dialog = new AlertDialog.Builder(host.context)
                .setTitle(host.title)
                .setMessage(host.message)
                .setPositiveButton(host.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is read when the button is clicked, not when the dialog is
                        // built; with no listener the click only closes the dialog.
                        if (host.listener != null) {
                            host.listener.onPositive(dialog);
                        }
                    }
                })
                .setNegativeButton(host.negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (host.listener != null) {
                            host.listener.onNegative(dialog);
                        }
                    }
                })
                .show();
        // cancelable governs only taps outside the dialog; the back key can still cancel it, and
        // that also reaches onCancel below.
        dialog.setCanceledOnTouchOutside(host.cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (host.listener != null) {
                    host.listener.onCancel(dialog);
                }
            }
        });
        // The icon is optional; without one the title shows alone.
        if (host.icon != null) {
            dialog.setIcon(host.icon);
        }
        return dialog;
    }

    /**
     * status, model, icon and dialogType are ignored. message is shown as a short toast, through
     * the app context when no context is given.
     */
    @Override
    public void showDialog(int status, @Nullable Context context, AdDownloadModel model, String message, Drawable icon, int dialogType) {
        Toast.makeText(context != null ? context : ExceptionReporter.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public Dialog createDialog(@NonNull DownloadDialogHost host) {
        // The dialog returned here is already showing, so callers need not call show() on it.
        return buildDialog(host);
    }
}

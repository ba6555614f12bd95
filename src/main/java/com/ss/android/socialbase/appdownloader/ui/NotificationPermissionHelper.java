/*
 * Checks whether the app's notifications are enabled and shows a dialog that sends the user to the
 * notification settings, reporting the choice through a callback. The positive button opens
 * settings and then calls onGranted. The Cancel button and a dismissal both call onDenied, so each
 * dialog shown gives the callback one answer.
 */
package com.ss.android.socialbase.appdownloader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.fdsed.tizdzz.R;
import com.ss.android.socialbase.appdownloader.AppDownloadInterfaces.NotificationPermissionCallback;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

public class NotificationPermissionHelper {

    public static boolean areNotificationsEnabled() {
        // This reads from the application context, so it needs no activity.
        return NotificationManagerCompat.from(DownloadComponentManager.getAppContext()).areNotificationsEnabled();
    }

    /**
     * Asks the user to turn the app's notifications on and opens their setting on consent.
     */
    public static void showPermissionDialog(final Activity activity, final NotificationPermissionCallback callback) {
        // The dialog is attached to the given activity, so this must run on the UI thread while
        // that activity is alive.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.appdl_notification_permission_message)
                .setPositiveButton(R.string.appdl_notification_permission_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // From API 26 a per-app notification settings page can be opened by
                        // package name. Older systems get the app details page instead, addressed
                        // by a package: URI.
                        if (Build.VERSION.SDK_INT >= 26) {
                            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        } else {
                            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + activity.getPackageName()));
                        }
                        // If no settings screen can be opened, the error is only printed and the
                        // flow carries on.
                        try {
                            activity.startActivity(intent);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // onGranted fires once the user agrees and settings are launched, before
                        // anything is changed there. It does not prove notifications are now on;
                        // areNotificationsEnabled tells that.
                        callback.onGranted();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onDenied();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or an outside touch counts as a refusal, the same as Cancel.
                        callback.onDenied();
                    }
                })
                .show();
    }
}

package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The hooks an app hands to AppDownloader and its tasks.
 */
public interface AppDownloadInterfaces {

    /**
     * The host's downloader configuration.
     */
    interface Config {
    }

    interface DownloadListener {
    }

    interface TaskHandler {
    }

    interface StatusListener {
    }

    interface DownloadInterceptor {
    }

    /**
     * Told when the user acts on a task from a dialog or its notification, before the action runs.
     */
    interface DownloadStatusCallback {
        /**
         * Runs only for a non-null task whose config does not take the click over, and before the
         * status action starts.
         */
        void onClick(DownloadInfo info);
    }

    /**
     * A task's notification events, as AppDownloader routes them by status.
     */
    interface NotificationEventHandler {
        void onNotificationEvent(int status, String apkPath, String packageName, String appName);

        void onDownloadEvent(int status, int downloadId, String apkPath, String packageName);

        void handleEvent(Context context, String apkPath);

        void handleEvent(DownloadInfo info);

        boolean shouldHandle(boolean notificationEnabled);

        String getTag();
    }

    /**
     * onGranted runs once the user agrees and the settings screen has been asked to open, even if
     * opening it failed, so notifications may still be off. onDenied runs on the cancel button or
     * when the dialog is dismissed.
     */
    interface NotificationPermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Runs the install once every install handler has had its turn.
     */
    interface InstallCallback {
        void run();
    }

    /**
     * Prepares an install and calls back when it may go on; a handler that never calls back stops it.
     */
    interface InstallHandler {
        void handleInstall(DownloadInfo info, InstallCallback callback);
    }

    interface DialogBuilderFactory {
    }

    interface InstallDialogBuilder extends DialogBuilderFactory {
        boolean shouldShowDialog();
    }

    /**
     * Gives the content URI of a downloaded file when the task has no provider of its own.
     */
    interface UriProvider {
        Uri getUri(int downloadId, String authority, String path);
    }

    interface InstallListener {
        void onInstallStart(DownloadInfo info, String extra);
    }

    interface InstallResultListener {
        void onInstallResult(DownloadInfo info, BaseException e, int result);
    }

    /**
     * May start an install intent itself; true when it did.
     */
    interface IntentHandler {
        boolean tryHandle(Intent intent);
    }
}

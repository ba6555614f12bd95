/*
 * A transparent activity that serves the download layer in three modes, chosen by the "type"
 * extra. The static entry points fill an intent and start it from the application context.
 * onCreate dispatches the request to a permission request, an install prompt or an app-info
 * dialog. Install-prompt callbacks cannot travel in an intent, so they wait in a static map under
 * a generated key that the intent carries.
 */
package com.ss.android.downloadlib.activity;

import adsdk.download.lib.ad.api.model.NativeDownloadModel;
import app.download.callback.DialogFactory;
import app.download.callback.PermissionCallback;
import app.download.callback.PermissionHelper;
import app.download.controller.ExceptionReporter;
import app.download.core.PermissionUtils;
import app.download.core.api.config.ui.DownloadDialogHost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.ss.android.downloadlib.addownload.compliance.AppInfoDialog;
import com.ss.android.downloadlib.guide.install.InstallProceedCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A transparent activity through which the ad download layer asks for runtime permissions and
 * shows its install prompt and app information; it finishes once the user has answered.
 */
public class TTDelegateActivity extends Activity {
    private static final int TYPE_PERMISSIONS = 1;
    private static final int TYPE_INSTALL_PROMPT = 2;
    private static final int TYPE_APP_INFO = 3;
    /**
     * Holds each pending install callback from startInstallPrompt until showInstallPrompt removes
     * it.
     */
    private static final Map<String, InstallProceedCallback> promptCallbacks = new ConcurrentHashMap<>();

    private String key;

    /** Requests the permissions; the answer goes to PermissionUtils under the key. */
    public static void startPermissionRequest(String key, String[] permissions) {
        start(new Intent().putExtra("type", TYPE_PERMISSIONS).putExtra("key", key).putExtra("permissions", permissions));
    }

    /** Asks whether to install the record's app; the callback runs only when the user agrees. */
    public static void startInstallPrompt(NativeDownloadModel model, InstallProceedCallback callback) {
        // The key is the nanosecond clock as a string. It only has to match this one intent to its
        // callback.
        String key = String.valueOf(System.nanoTime());
        promptCallbacks.put(key, callback);
        start(new Intent().putExtra("type", TYPE_INSTALL_PROMPT).putExtra("key", key).putExtra("app_name", model.getAppName()));
    }

    /** Shows the app information of an ad before its download; the dialog finishes this activity. */
    public static void showAppInfo(long infoId) {
        start(new Intent().putExtra("type", TYPE_APP_INFO).putExtra("app_info_id", infoId));
    }

    private static void start(Intent intent) {
        // The activity is started from the application context, not from a screen, which is why
        // start adds FLAG_ACTIVITY_NEW_TASK.
        Context context = ExceptionReporter.getAppContext();
        intent.setClass(context, TTDelegateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the permission and install-prompt modes use the key; for app info it is null.
        key = getIntent().getStringExtra("key");
        switch (getIntent().getIntExtra("type", 0)) {
            case TYPE_PERMISSIONS:
                askPermissions(getIntent().getStringArrayExtra("permissions"));
                break;
            case TYPE_INSTALL_PROMPT:
                showInstallPrompt(getIntent().getStringExtra("app_name"));
                break;
            case TYPE_APP_INFO:
                new AppInfoDialog(this, getIntent().getLongExtra("app_info_id", 0)).show();
                break;
            default:
                // Unknown or missing types close the screen straight away.
                finish();
        }
    }

    private void askPermissions(String[] permissions) {
        PermissionHelper helper = ExceptionReporter.getPermissionHelper();
        // Without a helper or a permission list, the request is answered at once: the first
        // permission is reported as the unmet one, or null when the list is null or empty.
        if (helper == null || permissions == null) {
            PermissionUtils.notifyWithData(key, permissions == null || permissions.length == 0 ? null : permissions[0]);
            finish();
            return;
        }
        // Both outcomes notify PermissionUtils under the key and then finish, so the waiting
        // caller hears exactly once from each callback.
        helper.requestPermissions(this, permissions, new PermissionCallback() {
            @Override
            public void onGranted() {
                PermissionUtils.notifyComplete(key);
                finish();
            }

            @Override
            public void onDenied(String permission) {
                PermissionUtils.notifyWithData(key, permission);
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper helper = ExceptionReporter.getPermissionHelper();
        if (helper != null) {
            // The helper gets the system's result forwarded so it can call the PermissionCallback
            // given in askPermissions.
            helper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /** Without a dialog factory the install goes on unasked. */
    private void showInstallPrompt(String appName) {
        // The callback is removed when it is read, so each key yields its callback at most once. A
        // recreated activity with the same key gets null and proceeds with nothing.
        final InstallProceedCallback callback = promptCallbacks.remove(key);
        DownloadDialogHost host = new DownloadDialogHost();
        host.context = this;
        host.title = "安装提示";
        // A null app name becomes an empty string, so the message never shows "null".
        host.message = (appName == null ? "" : appName) + " 已下载完成，是否立即安装？";
        host.positiveText = "立即安装";
        host.negativeText = "暂不安装";
        host.cancelable = true;
        host.listener = new DownloadDialogHost.DialogListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                // Only a positive answer runs the callback. Negative answers and cancels just
                // close the screen, so the install does not go on.
                dialog.dismiss();
                finish();
                if (callback != null) {
                    callback.proceed();
                }
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };
        DialogFactory factory = ExceptionReporter.getDialogFactory();
        Dialog dialog = factory == null ? null : factory.createDialog(host);
        // When there is no factory, or it returns no dialog, nobody can answer. The screen closes
        // and the install goes on as if the user had agreed.
        if (dialog == null) {
            finish();
            if (callback != null) {
                callback.proceed();
            }
        }
    }
}

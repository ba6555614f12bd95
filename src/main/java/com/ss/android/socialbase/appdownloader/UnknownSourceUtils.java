package com.ss.android.socialbase.appdownloader;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.ss.android.socialbase.appdownloader.view.JumpUnknownSourceActivity;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class UnknownSourceUtils {

    /**
     * Whether the app may install packages from outside an app store.
     */
    @SuppressWarnings("deprecation")
    public static boolean isUnknownSourceAllowed() {
        // The app context must already be set, since it is used without a check.
        Context context = DownloadComponentManager.getAppContext();
        // From API 26 the per-app install permission decides. Before that, the global setting
        // decides, and it reads as off when unset.
        if (Build.VERSION.SDK_INT >= 26) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
    }

    /**
     * While such installs are not allowed, shows the guide that asks the user to allow them and then
     * starts the install intent; true when the guide took the install over.
     */
    public static boolean interceptUnknownSource(Context context, DownloadInfo info, Intent installIntent, boolean byUser) {
        // info and byUser do not change the outcome.
        if (isUnknownSourceAllowed()) {
            return false;
        }
        Intent intent = new Intent(context, JumpUnknownSourceActivity.class);
        intent.putExtra(JumpUnknownSourceActivity.EXTRA_INSTALL_INTENT, installIntent);
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            // false tells the caller the guide did not take the install over.
            return false;
        }
    }
}

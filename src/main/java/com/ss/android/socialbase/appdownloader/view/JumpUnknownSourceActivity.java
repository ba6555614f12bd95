/*
 * Holds an install intent passed in an extra, asks the user in a dialog to allow installs from
 * this app, and sends them to the system setting. The sentToSettings flag links the dialog to
 * onResume. Only after the settings screen was opened does the next resume check the permission,
 * start the held intent if allowed, and close the activity.
 */
package com.ss.android.socialbase.appdownloader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.fdsed.tizdzz.R;
import com.ss.android.socialbase.appdownloader.ActivityStackHelper;
import com.ss.android.socialbase.appdownloader.AppInstallUtils;
import com.ss.android.socialbase.appdownloader.UnknownSourceUtils;

/**
 * Asks the user to allow installs from this app, opens the system setting for it, and starts the
 * held install intent once the user comes back with it allowed.
 */
public class JumpUnknownSourceActivity extends Activity {

    public static final String EXTRA_INSTALL_INTENT = "extra_install_intent";

    private Intent installIntent;
    /**
     * Set when the settings screen is opened and cleared on the next resume.
     */
    private boolean sentToSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a held intent there is nothing to install, so the activity closes at once and no
        // dialog is shown.
        installIntent = getIntent().getParcelableExtra(EXTRA_INSTALL_INTENT);
        if (installIntent == null) {
            finish();
            return;
        }
        ActivityStackHelper.getInstance().setActivity(this);
        new AlertDialog.Builder(this)
                .setMessage(R.string.appdl_unknown_source_message)
                .setPositiveButton(R.string.appdl_unknown_source_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before settings start, so the resume that follows the
                        // user's return sees it.
                        sentToSettings = true;
                        startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + getPackageName())));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first onResume after onCreate finds the flag false and does nothing, so the dialog
        // stays up.
        if (sentToSettings) {
            // The flag is cleared first so that later resumes do nothing more.
            sentToSettings = false;
            if (UnknownSourceUtils.isUnknownSourceAllowed()) {
                AppInstallUtils.startIntentActivity(this, installIntent);
            }
            // The activity closes whether or not installs were allowed. A refusal in settings
            // drops the held install.
            finish();
        }
    }
}

package app.download.core.api.config.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.download.callback.PermissionCallback;
import app.download.core.api.config.ui.DownloadDialogHost;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DefaultHostUiTest {

    @Test
    public void defaultDialogShowsTheHostAndRoutesItsButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        DownloadDialogHost host = new DownloadDialogHost();
        host.context = activity;
        host.title = "Install";
        host.message = "Install the app now?";
        host.positiveText = "Yes";
        host.negativeText = "No";
        host.listener = new DownloadDialogHost.DialogListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                clicks.add("positive");
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                clicks.add("negative");
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                clicks.add("cancel");
            }
        };
        DefaultDialogFactory factory = new DefaultDialogFactory();

        AlertDialog dialog = (AlertDialog) factory.createDialog(host);
        assertTrue(dialog.isShowing());
        assertEquals("Install the app now?", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog second = (AlertDialog) factory.createDialog(host);
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog third = (AlertDialog) factory.createDialog(host);
        third.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("positive", "negative", "cancel"), clicks);
        assertNull(factory.createDialog(null));

        factory.showDialog(1, activity, null, "storage permission denied", null, 1);
        assertEquals("storage permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultPermissionHelperRequestsAndReportsTheResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        List<String> results = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onDenied(String denied) {
                results.add("denied " + denied);
            }

            @Override
            public void onGranted() {
                results.add("granted");
            }
        };
        DefaultPermissionHelper helper = new DefaultPermissionHelper();

        assertFalse(helper.hasPermission(activity, permission));
        assertFalse(helper.hasPermission(null, permission));
        helper.requestPermissions(activity, new String[]{permission}, callback);
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        helper.onRequestPermissionsResult(activity, 1, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        helper.onRequestPermissionsResult(activity, 1, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        // an interrupted request carries no result and calls nothing
        helper.onRequestPermissionsResult(activity, 1, new String[]{permission}, new int[0]);
        assertEquals(List.of("denied " + permission, "granted"), results);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        assertTrue(helper.hasPermission(activity, permission));
    }
}

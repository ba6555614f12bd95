/*
 * Tests the permission request path. requestPermissions starts TTDelegateActivity with a key
 * extra, the activity asks for the permission, and its result reaches the callback given to the
 * request. A denial calls onCompleteWithData with the permission and finishes the activity; a
 * grant calls onComplete. A later notifyComplete on a used key and an empty result array both call
 * nothing, so the list holds exactly one entry per request.
 */
package app.download.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.download.controller.ExceptionReporter;
import app.download.core.api.config.impl.DefaultPermissionHelper;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ss.android.downloadlib.activity.TTDelegateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    private static final String PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Test
    public void aRequestGoesThroughTheDelegateActivityAndIsAnsweredOnce() {
        Application app = RuntimeEnvironment.getApplication();
        ExceptionReporter.setAppContext(app);
        // The default helper is the one whose requests go through the delegate activity.
        ExceptionReporter.setPermissionHelper(new DefaultPermissionHelper());
        List<String> results = new ArrayList<>();

        Intent denied = request(app, results);
        TTDelegateActivity activity = Robolectric.buildActivity(TTDelegateActivity.class, denied).create().get();
        assertEquals(PERMISSION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denied answer reaches onCompleteWithData with that permission's name, and the activity
        // finishes.
        activity.onRequestPermissionsResult(1, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        // a late answer under the same key finds no callback
        PermissionUtils.notifyComplete(denied.getStringExtra("key"));

        Intent granted = request(app, results);
        activity = Robolectric.buildActivity(TTDelegateActivity.class, granted).create().get();
        // an interrupted request carries no result and calls nothing
        activity.onRequestPermissionsResult(1, new String[]{PERMISSION}, new int[0]);
        // Only this real answer, after the empty one, reaches the callback, as the single granted
        // entry.
        activity.onRequestPermissionsResult(1, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("denied " + PERMISSION, "granted"), results);
    }

    /**
     * Makes a request, checks that it launched TTDelegateActivity, and returns that intent so a
     * test can build the activity from it; both callbacks append to the shared results list.
     */
    private static Intent request(Application app, List<String> results) {
        PermissionUtils.requestPermissions(new String[]{PERMISSION}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onComplete() {
                results.add("granted");
            }

            @Override
            public void onCompleteWithData(String permission) {
                results.add("denied " + permission);
            }
        });
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TTDelegateActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }
}

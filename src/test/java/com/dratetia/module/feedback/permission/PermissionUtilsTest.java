/*
 * Checks PermissionUtils. hasPermissions is true only when every named permission is granted, and
 * false when none is named. requestPermissions passes the request code and the permissions on to
 * the activity, and records nothing when no permission is named.
 */
package com.dratetia.module.feedback.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Test
    public void grantsOnlyWhenEveryAskedPermissionIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Only CAMERA is granted, so any check that includes another permission must fail.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        assertTrue(PermissionUtils.hasPermissions(app, Manifest.permission.CAMERA));
        assertFalse(PermissionUtils.hasPermissions(app, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO));
        // An empty list gives false, not a vacuous true.
        assertFalse(PermissionUtils.hasPermissions(app));
    }

    @Test
    public void requestsThePermissionsWithTheCodeAndNothingWhenNoneIsNamed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        PermissionUtils.requestPermissions(activity, 7);
        // With no permission named, the shadow has no request recorded.
        assertNull(shadow.getLastRequestedPermission());

        PermissionUtils.requestPermissions(activity, 7, Manifest.permission.CAMERA);
        // The request code 7 reaches the activity unchanged, together with exactly the one
        // permission asked for.
        assertEquals(7, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
    }
}
